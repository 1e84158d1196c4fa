/*
 * Keeps process-wide session state shared by the service and the receivers: credentials,
 * registration and subscription status, the TCP client, the database helper, the last position and
 * the running service. A single static instance is reached through getInstance, which returns only
 * what a factory method has already created. getInstanceContext creates that instance lazily when
 * it is absent. getInstanceWithInit always replaces it with a fresh one tied to a BixpeService.
 * Both paths build a new ClienteTCP and BixpeDB and run CheckBBDDActual.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Token;

import android.content.Context;

import java.util.Date;
import java.util.Vector;

public class CVariablesGlobales

{
    // ================================
    // =  VARIABLES ESTATICAS ......  =
    // ================================
    public static String VERSION = "2.4.1";
    /**
     * Database file name. This is the only final static here; the other static strings can be
     * reassigned.
     */
    public  static final String NOMBRE_DB = "bixpeDynamics.db";
    public static String ROOT_PRODUCTO_XML = "BIXPE_DYNAMICS";
    public static String OPERACION_INSERTAR = "INSERTAR";
    public static String OPERACION_ACTUALIZAR = "ACTUALIZAR";
    public static String NOMBRE_PRODUCTO = "LOCALIZACION";
    public static String PAQUETE = "elretra.bixpe.dispositivos.android.localizacion";

    // ======================
    // =  OTRAS VARIABLES  =
    // ======================
    public String Usuario;
    public String Password;
    public int ErrorRegistro;
    public Estado Estado;
    public ClienteTCP ClienteTCP;
    public Date FechaUltimoEnvio;
    public long DiferenciaRelojTelefonoGPS;
    /**
     * Set by getInstanceWithInit, and cleared by the reinstall receiver's disconnect callback.
     */
    public BixpeService BService;
    public boolean Registrado;
    public BixpeDB DB;
    public Token BixpeClientToken;
    public Vector<Device> DispositivosCliente;
    public String ClaveRegistroDispositivo;
    public boolean ForzarRecargarListaDispositivos;
    public Date FechaUltimoCheckSuscripcion;
    /**
     * BixpeServiceReinstall reads this flag to skip the localization restart. getInstanceWithInit
     * resets it to false.
     */
    public boolean TerminandoAplicacion;

    /**
     * Null until one of the two factory methods runs.
     */
    private static CVariablesGlobales m_Instance;

    public boolean Validado;
    public boolean NecesariaPosicion;

    /**
     * Never creates an instance, so it returns null before either factory has run.
     */
    public static CVariablesGlobales getInstance()
    {
        return m_Instance;
    }




    public CPosicion UltimaPosicion;


    /**
     * Builds the instance only when it is absent. That instance leaves Estado, BService and the
     * other fields at Java defaults, unlike getInstanceWithInit.
     */
    public static CVariablesGlobales getInstanceContext(Context pContext)
    {
        if (m_Instance == null)
        {
            m_Instance = new CVariablesGlobales();
            m_Instance.ClienteTCP = new ClienteTCP();
            m_Instance.DB = new BixpeDB(pContext);
            m_Instance.DB.CheckBBDDActual();
        }

        return m_Instance;
    }

    /**
     * Always discards any existing instance, so references taken earlier through getInstance keep
     * pointing at the old object.
     */
    public static CVariablesGlobales getInstanceWithInit(BixpeService pService)
    {
        m_Instance = new CVariablesGlobales();
        m_Instance.BService = pService;
        m_Instance.Estado = new Estado();
        // The GPS and network availability flags are captured once, when the instance is created.
        m_Instance.Estado.GPSActivado = Utiles.EstaGPSHabilitado(pService);
        m_Instance.Estado.NetworkActivado = Utiles.EstaNetworkHabilitado(pService);


        m_Instance.ClienteTCP = new ClienteTCP();
        m_Instance.DB = new BixpeDB(pService);
        m_Instance.TerminandoAplicacion = false;
        m_Instance.ErrorRegistro = Constantes.ERROR_NODEFINIDO;
        m_Instance.FechaUltimoEnvio = null;
        m_Instance.DiferenciaRelojTelefonoGPS = 0;
        m_Instance.BixpeClientToken = null;
        m_Instance.DispositivosCliente = null;
        m_Instance.ClaveRegistroDispositivo = "";
        m_Instance.ForzarRecargarListaDispositivos = false;
        m_Instance.FechaUltimoCheckSuscripcion = null;
        // The database check runs last, after every field is set.
        m_Instance.DB.CheckBBDDActual();
        return m_Instance;
    }

}
