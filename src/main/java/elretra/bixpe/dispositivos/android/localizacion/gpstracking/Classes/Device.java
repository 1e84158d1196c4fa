package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

import java.io.Serializable;

/**
 * A device of the logged customer, as the web API lists it, with its last position. It travels
 * as an intent extra, so it stays Serializable.
 */
public class Device implements Serializable
{
	public int Id;
	public String Name;
	public boolean UpdatedInfo;
	public EDevicePositionStatus PositionStatus;
	/**
	 * Starts as an empty position (0,0) until the last one is fetched.
	 */
	public Position LastPosition = new Position();

	/**
	 * Selection of the device in the lists; it is not sent anywhere.
	 */
	private boolean selectStatus;

	public Device(int Id, String Name, boolean UpdatedInfo, EDevicePositionStatus PositionStatus)
	{
		this.Id = Id;
		this.Name = Name;
		this.UpdatedInfo = UpdatedInfo;
		this.PositionStatus = PositionStatus;
	}

	public boolean isSelectStatus()
	{
		return selectStatus;
	}

	public void setSelectStatus(boolean selectStatus)
	{
		this.selectStatus = selectStatus;
	}
}
