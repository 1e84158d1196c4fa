package elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.User;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.Vector;

/**
 * BL of the business user: login, logout and the user's devices.
 */
public class UserBL {

	/**
	 * Logs the user in against the web API (token login through Client) and opens the session.
	 * Null when the server refuses the login. The credentials stay in Configuracion for renewing
	 * the token; with Mantener they are saved to be restored at the next start. Runs network
	 * calls, so it must not run on the UI thread.
	 */
	public User Login(String Email, String Password, boolean Mantener, BixpeAPIClient Client)
	{
		if (!Client.GetToken(Email, Password))
		{
			return null;
		}

		User vUser = new User();
		vUser.Name = Email;
		vUser.MaintainSession = Mantener;
		Session.getInstance().setLoggedUser(vUser);

		Configuracion vConfiguracion = Configuracion.getInstance();
		vConfiguracion.UsuarioLogin = Email;
		vConfiguracion.PasswordLogin = Password;
		vConfiguracion.GuardarDatosLogin = Mantener;
		CVariablesGlobales.getInstance().DB.GrabarConfiguracion();

		return vUser;
	}

	/**
	 * Ends the session of the logged user: drops the token, forgets the saved login and clears
	 * the user set on the tracker at login.
	 */
	public void Logout(Tracker pTracker)
	{
		Session.getInstance().setLoggedUser(null);

		CVariablesGlobales vg = CVariablesGlobales.getInstance();
		vg.BixpeClientToken = null;

		Configuracion vConfiguracion = Configuracion.getInstance();
		vConfiguracion.GuardarDatosLogin = false;
		vConfiguracion.UsuarioLogin = "";
		vConfiguracion.PasswordLogin = "";
		vg.DB.GrabarConfiguracion();

		pTracker.set("&uid", null);
		pTracker.set("&cd1", null);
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
