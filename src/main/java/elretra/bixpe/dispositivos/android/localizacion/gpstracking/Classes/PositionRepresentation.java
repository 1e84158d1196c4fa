package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

import java.io.Serializable;

/**
 * How a position is drawn: its movement status and whether it carries an alert.
 */
public class PositionRepresentation implements Serializable
{
	public boolean HasAlert;
	public EMovementStatus MovementStatus = EMovementStatus.STOPPED;
}
