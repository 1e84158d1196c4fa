package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

/**
 * Movement of a device at a position, from stopped up to the fastest speed interval.
 */
public enum EMovementStatus
{
	STOPPED,
	STEADY,
	FIRST_INTERVAL,
	SECOND_INTERVAL,
	THIRD_INTERVAL
}
