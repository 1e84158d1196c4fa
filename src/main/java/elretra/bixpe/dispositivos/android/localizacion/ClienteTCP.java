package elretra.bixpe.dispositivos.android.localizacion;

/**
 * XML client of the app's server at Configuracion.Url. Its behaviour comes with the server
 * issue; until then every call answers ERROR_NODEFINIDO and sends nothing.
 */
public class ClienteTCP
{
    public ClienteTCP()
    {

    }

    /**
     * Sends one XML message and returns a Constantes code.
     */
    public int EnviarLinea(String pLinea)
    {
        return Constantes.ERROR_NODEFINIDO;
    }

    /**
     * Sends the queued messages of BixpeDB, oldest first.
     */
    public void EnviarInformacion()
    {

    }

    public void ObtenerNombreDispositivo()
    {

    }

    public void ObtenerTimezoneWindows(String pIdTimezone)
    {

    }

    /**
     * 0 when the email was sent.
     */
    public int EnviarEmail_RecuperarContrasenia(String pEmail)
    {
        return Constantes.ERROR_NODEFINIDO;
    }

    /**
     * 0 when the email was sent.
     */
    public int EnviarEmailInstruccionesActivacion(String pEmail, String pNombreTfno)
    {
        return Constantes.ERROR_NODEFINIDO;
    }
}
