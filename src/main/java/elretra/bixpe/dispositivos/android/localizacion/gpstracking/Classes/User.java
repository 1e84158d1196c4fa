package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

/**
 * A logged business user. MaintainSession keeps the login across starts of the app.
 */
public class User
{
	public String Name = "";
	public boolean MaintainSession;
}
