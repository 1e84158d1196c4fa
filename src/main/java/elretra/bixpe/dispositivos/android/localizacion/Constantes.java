/*
 * Holds the shared numeric codes, timing values and string keys that the rest of the app reads.
 * These are result codes, where 0 means success and negatives mean failure, together with limits
 * and intervals for location work and operation names placed in the XML message header. The rest
 * are labels for fragments, preferences and analytics. Every member is public static and not
 * final, so each is an ordinary class field set when the class loads; Estado, for example, reads
 * OPERACION_ESTADO when it builds its status message.
 */
package elretra.bixpe.dispositivos.android.localizacion;

public class Constantes 
{
	/**
	 * General result codes: zero is success and each failure has its own negative value, with -999
	 * kept for an undefined error.
	 */
	public static int CORRECTO = 0;
	public static int ERROR_NOHAYINTERNET = -1;
	public static int ERROR_SERVIDOR = -2;
	public static int ERROR_DISPOSITIVONOREGISTRADO = -3;
	public static int ERROR_CONTENIDO_VACIO = -4;
	public static int ERROR_NODEFINIDO = -999;
	
	public static int NUM_INTENTOS_ENVIO_FICHERO = 5;
	public static int METROS_LOCATIONUPDATES = 0; 
	/**
	 * TIEMPO_LOCATIONUPDATES and METROS_LOCATIONUPDATES are plain numbers here; their units depend
	 * on the code that passes them on.
	 */
	public static int TIEMPO_LOCATIONUPDATES = 1000;
	public static int NUM_SEGUNDOS_COMPROBACIONES = 30;
	public static int NUM_MINUTOS_PING_ESTADO = 15;
	/**
	 * Evaluates to 1000 * 60 * 5 = 300000, five minutes when counted in milliseconds; the network
	 * timeout below is 120000, two minutes on the same scale.
	 */
	public static int TIMEOUT_POSICION_GPS = 1000 * 60 * 5;
	public static int TIMEOUT_POSICION_NETWORK = 1000 * 60 * 2;
	
	/**
	 * Position-reader codes form their own group and reuse numbers from the general codes:
	 * PROVIDER_DESHABILITADO is -1 like ERROR_NOHAYINTERNET, so compare a code only against
	 * constants of its own group.
	 */
	public static int LECTORPOSICION_OK = 0;
	/**
	 * Copies the value of ERROR_NODEFINIDO (-999) at class initialization; reassigning
	 * ERROR_NODEFINIDO later does not change this field.
	 */
	public static int LECTORPOSICION_ERROR_NODEF = Constantes.ERROR_NODEFINIDO;
	public static int LECTORPOSICION_PROVIDER_DESHABILITADO = -1;
		
	/**
	 * Operation names for the message header; Estado passes OPERACION_ESTADO as the first argument
	 * of Utiles.ObtenerCabeceraXML.
	 */
	public static String OPERACION_POSICION = "POSICION";
	public static String OPERACION_IGEOCODING = "IGEOCODING";
	public static String OPERACION_ESTADO = "ESTADO";
	public static String OPERACION_CONFIRMAR_COMANDO = "CONFIRMAR_COMANDO";
	public static String OPERACION_OBTENER_TIMEZONE_WINDOWS = "OBTENERTIMEZONEWINDOWS";
	public static String OPERACION_FORMULARIO = "FORMULARIO";

	public static String OPERACION_OBTENER_HA_ACEPTADO_CONDICIONES = "HA_ACEPTADO_CONDICIONES";
	public static String URL_CONDICIONES_LEGALES = "http://www.producto.example/condicioneslegales/movil.html";
	public static String URL_CONDICIONES_LEGALES_DEMO = "http://www.empresa.example/legal/esp/Clausula_formulariopruebagratuita.html";
	
	
	
	public static String OPERACION_OBTENERINSTALACIONESAUTORIZADA = "ObtenerInstalacionAutorizada";
	public static String OPERACION_OBTENERINSTALACIONESAUTORIZADAPASSWORD = "ObtenerInstalacionAutorizadaPassword";
	public static String OPERACION_OBTENER_NOMBRE_DISPOSITIVO = "OBTENERNOMBREDISPOSITIVO";
	public static String OPERACION_ENVIAR_EMAIL_INSTRUCCIONES_ACTIVACION = "MANDARINSTRUCCIONESACTIVACION";
	public static String OPERACION_ENVIAR_EMAIL_RECUPERAR_PASS = "MANDARRECUPERAREMAIL";
	
	
	public static String PREFIJO_ERROR_FOTO = "Error_";
	
	public static TipoRegistro TIPO_REGISTRO_APLICAR = TipoRegistro.PASSWORD;

	public static String BUNDLE_FRAGMENT_KEY = "Fragment";
	
	public static String FRAGMENT_LOGIN = "FragmentLogin";
	public static String FRAGMENT_MAPA = "FragmentMapa";
	public static String FRAGMENT_EXPLICACION_EMPLEADO = "FragmentExplicacionEmpleado";
	public static String FRAGMENT_ESTADO = "FragmentEstado";
	public static String FRAGMENT_ACTIVACION_TELEFONO_SELECCION = "FragmentSeleccionTelefono";
	
	public static String OTROS_TELEFONOS_TIPO_TERMINAL = "TipoTerminal";

	public static String SHARED_PREFERENCE_TIMEZONE = "SHARED_PREFERENCE_TIMEZONE";
	
	/**
	 * Analytics category and action texts are free-form Spanish strings; editing their wording
	 * changes the exact text wherever they are used.
	 */
	public static String ANALYTICS_CATEGORIA_USO = "Loc Uso";
	public static String ANALYTICS_CATEGORIA_ALTA_DEMO = "Loc Proceso alta demo";
	
	public static String ANALYTICS_ACCION_ULT_POSICIONES_MAPA = "Muestra últimas posiciones en mapa";
	public static String ANALYTICS_ACCION_CLICK_MIS_TFNOS = "Pincha en mis teléfonos";
	public static String ANALYTICS_ACCION_CLICK_ANIADIR_TFNOS = "Pincha en añadir dispositivos";
	public static String ANALYTICS_ACCION_CLICK_ENVIAR_INSTRUCCIONES = "Pincha en enviar instrucciones de activación";
	public static String ANALYTICS_ACCION_INSTRUCCIONES_ENVIADAS = "Se envían instrucciones de activación";
	public static String ANALYTICS_ACCION_APP_EN_PRIMER_PLANO = "App en primer plano";
	public static String ANALYTICS_ACCION_CLICK_REGISTRAR_ESTE_TFNO = "Pincha en registrar este teléfono";
	public static String ANALYTICS_ACCION_ESTE_TFNO_REGISTRADO = "Registra su dispositivo para localizar";
	public static String ANALYTICS_ACCION_SOY_EMPLEADO1 = "Soy empleado menú 1 Loc";
	public static String ANALYTICS_ACCION_SOY_EMPLEADO2 = "Soy empleado menú 2 Loc";
	public static String ANALYTICS_ACCION_REGISTRO_COMO_EMPLEADO = "Registro de dispositivo como empleado";
	public static String ANALYTICS_ACCION_LOGIN_OK = "Login correcto Loc";
	public static String ANALYTICS_ACCION_LOGIN_FALLIDO = "Login incorrecto Loc";
	public static String ANALYTICS_ACCION_SOY_EMPRESA1 = "Soy empresa menú 1 Loc";
	public static String ANALYTICS_ACCION_SOY_EMPRESA2 = "Soy empresa menú 2 Loc";
	public static String ANALYTICS_ACCION_INICIO_REGISTRO_DEMO = "Inicia registro demo Loc";
	public static String ANALYTICS_ACCION_FIN_REGISTRO_DEMO = "Finaliza registro demo Loc";
	

}
