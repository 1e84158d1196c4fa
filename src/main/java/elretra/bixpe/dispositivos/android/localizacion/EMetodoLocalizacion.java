/*
 * Three choices of location source: cell only, GPS only, or both.
 */
package elretra.bixpe.dispositivos.android.localizacion;

public enum EMetodoLocalizacion
{
	SOLO_CELDA,
	SOLO_GPS,
	AMBOS
}
