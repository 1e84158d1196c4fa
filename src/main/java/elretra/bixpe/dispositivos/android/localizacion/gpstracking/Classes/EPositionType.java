package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

/**
 * Source of a position as the web API names it ("GPS", "NETWORK"); anything else is NOT_DEFINED.
 */
public enum EPositionType
{
	NOT_DEFINED,
	GPS,
	NETWORK
}
