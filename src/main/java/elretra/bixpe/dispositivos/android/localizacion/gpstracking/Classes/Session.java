package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;

import android.content.Context;

/**
 * The business user's session, one per process. A login kept with "maintain login"
 * (Configuracion.GuardarDatosLogin and UsuarioLogin, saved by BixpeDB) is restored when the
 * session is first created, so the user comes back logged in.
 */
public class Session
{
	private static Session m_Instance;

	private User m_LoggedUser;

	public static synchronized void initInstance(Context pContext)
	{
		if (m_Instance == null)
		{
			m_Instance = new Session();

			// The stored configuration is read here because callers create the session before
			// they reload it.
			CVariablesGlobales.getInstanceContext(pContext.getApplicationContext()).DB.LeerConfiguracion();
			Configuracion vConfiguracion = Configuracion.getInstance();
			if (vConfiguracion.GuardarDatosLogin && !vConfiguracion.UsuarioLogin.isEmpty())
			{
				User vUser = new User();
				vUser.Name = vConfiguracion.UsuarioLogin;
				vUser.MaintainSession = true;
				m_Instance.m_LoggedUser = vUser;
			}
		}
	}

	public static Session getInstance()
	{
		return m_Instance;
	}

	public User getLoggedUser()
	{
		return m_LoggedUser;
	}

	/**
	 * Null closes the session.
	 */
	public void setLoggedUser(User pUser)
	{
		m_LoggedUser = pUser;
	}
}
