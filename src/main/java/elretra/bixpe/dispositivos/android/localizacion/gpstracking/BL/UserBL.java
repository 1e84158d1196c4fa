package elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL;

import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.User;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.Vector;

/**
 * BL of the business user: login, logout and the user's devices.
 */
public class UserBL {

	/**
	 * Logs the user in against the web API. Its behaviour comes with the login issue; until then
	 * no user is returned.
	 */
	public User Login(String Email, String Password, boolean Mantener, BixpeAPIClient Client)
	{
		return null;
	}

	/**
	 * Ends the session of the logged user. Its behaviour comes with the login issue.
	 */
	public void Logout(Tracker pTracker)
	{

	}

	/**
	 * The devices of the logged user, each with its last position. Runs network calls, so it must
	 * not run on the UI thread. Empty when nobody is logged or the request fails.
	 */
	public Vector<Device> GetDevicesWithLastPosition(Context pContext)
	{
		BixpeAPIClient vClient = new BixpeAPIClient();
		Vector<Device> vDevices = vClient.GetDevices();

		for (Device vDevice : vDevices)
		{
			vDevice.LastPosition = vClient.GetLastPosition(vDevice.Id);
		}
		return vDevices;
	}
}
