package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

/**
 * Location state of a device: location not authorized, authorized but without signal, or fixed.
 */
public enum EDevicePositionStatus
{
	POSITION_DISABLED,
	POSITION_SEARCHING,
	POSITION_FIXED
}
