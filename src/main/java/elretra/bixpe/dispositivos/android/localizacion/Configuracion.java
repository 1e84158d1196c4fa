package elretra.bixpe.dispositivos.android.localizacion;

/**
 * Process-wide settings of the app. BixpeDB.LeerConfiguracion loads them from the single
 * configuration row and GrabarConfiguracion stores them back. Texts never start null.
 */
public class Configuracion
{
    private static Configuracion m_Instance;

    // Servidor
    public String Url = "https://localhost:8443/xml";
    public String UrlEnvioFicheros = "https://localhost:8443/ficheros";
    public String UrlWebAPI = "https://localhost:8443/api/";
    public String UrlSuscripciones = "https://localhost:8443/suscripciones";

    // Registro del dispositivo
    public String Id = "";
    public String Password = "";
    public String NombreDispositivo = "";

    // Localización y envío
    public int SegundosGPS = 30;
    public int SegundosEnvio = 60;
    public int PrecisionGPS = 50;
    public int NumMinutosAjuste = 0;
    public EMetodoLocalizacion MetodoLocalizacion = EMetodoLocalizacion.AMBOS;
    public int NumeroValidasGPSAntesFijar = 1;
    public int PrecisionCelda = 1000;
    public boolean ActivarGPSRemotamente = false;
    public boolean ActivarWifiAutomaticamente = false;

    // Horario
    public boolean RestringirHorario = false;
    public String HoraInicio = "00:00";
    public String HoraFin = "23:59";

    // Pantallas
    public boolean PosibleCerrar = false;
    public boolean PantallaSinDatos = false;
    public boolean MostrarSoloPantallaEstado = false;
    public boolean MostrarBotonConfigurar = false;
    public boolean MostrarSlideInicial = true;
    public boolean MostrarAdvertenciaMapa = true;
    public boolean Log = false;

    // Login de empresa
    public boolean GuardarDatosLogin = false;
    public String UsuarioLogin = "";
    public String PasswordLogin = "";

    /**
     * True until a stored configuration row has been read.
     */
    public boolean PrimeraVez = true;

    public static synchronized Configuracion getInstance()
    {
        if (m_Instance == null)
        {
            m_Instance = new Configuracion();
        }
        return m_Instance;
    }
}
