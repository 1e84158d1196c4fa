package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

/**
 * Listener of PositionBL's events.
 */
public interface IHandlerPositionEvents
{
	void onPositionReceived(int IdDevice, Position Pos);
}
