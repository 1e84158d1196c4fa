package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

import java.io.Serializable;
import java.util.Date;

/**
 * One position of a device. Speed is in km/h and Course in degrees, 0 being north. A new
 * position lies at 0,0, which the lists take as no position.
 */
public class Position implements Serializable
{
	public int Id;
	public double Latitude;
	public double Longitude;
	public double Speed;
	public int Course;
	public Date DateTime;
	public String Address;
	public int BatteryLevel;
	public EPositionType PositionType = EPositionType.NOT_DEFINED;
	public PositionRepresentation Representation;
}
