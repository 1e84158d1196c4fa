package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

import android.content.Context;

/**
 * The business user's session. Restoring a kept login belongs to a later issue; for now the
 * session only holds the logged user.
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
}
