/*
 * Drives BixpeService under Robolectric against ServidorPruebas, a local HTTPS server: one test
 * registers the phone, feeds location fixes, sends the queue and runs one round of checks; one
 * registers from a business account and has the service destroyed to see it come back; one loads a
 * configuration table with older columns. Preparar puts the Configuracion singleton in a known
 * state before each test, and Limpiar stops any service Anfitrion created and undoes the id and
 * SegundosGPS changes, so nothing runs on into the next test.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import servidorpruebas.ServidorPruebas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracking service as Android runs it, against the server stand-in: registration, fixes
 * queued and sent, the periodic checks, and its restart.
 */
@RunWith(RobolectricTestRunner.class)
public class BixpeServiceTest
{
    private Application app;
    private Configuracion config;

    @Before
    public void Preparar()
    {
        app = RuntimeEnvironment.getApplication();
        config = Configuracion.getInstance();
        // Empty Id and Password make each test begin with a phone that holds no device
        // credentials.
        config.Id = "";
        config.Password = "";
        config.Url = "https://localhost:8443/xml";
        config.MetodoLocalizacion = EMetodoLocalizacion.AMBOS;
        // With 0 seconds between fixes every fix is queued; the first test later raises it to
        // check throttling.
        config.SegundosGPS = 0;
    }

    @After
    public void Limpiar()
    {
        Anfitrion.PararServicio();
        config.Id = "";
        // Puts back 30, undoing Preparar's 0 and the first test's 3600.
        config.SegundosGPS = 30;
    }

    /**
     * Counts fixes so each one gets a later elapsed-realtime stamp than the one before.
     */
    private int fijos;

    /** A fix two seconds after the one before, so the 1 s interval of the request lets it through. */
    private Location Fijar(String proveedor, double latitud, double longitud)
    {
        Location fijo = new Location(proveedor);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        fijo.setAccuracy(10);
        fijo.setTime(System.currentTimeMillis());
        // Worked: the first fix is stamped 2,000,000,000 ns (2 s), the second 4 s, the third 6 s;
        // the long literal keeps the product from overflowing int.
        fijo.setElapsedRealtimeNanos(++fijos * 2000000000L);
        return fijo;
    }

    @Test
    public void registraLocalizaYEnviaSuPosicion() throws Exception
    {
        ServidorPruebas servidor = ServidorPruebas.arrancar();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Permissions are granted first because the service is created here, and the end of the
        // test expects its location listeners to be gone after closing.
        BixpeService servicio = Anfitrion.ArrancarServicio();
        CVariablesGlobales vg = CVariablesGlobales.getInstance();
        // The same instance must be in the globals, since later steps reach the service's state
        // through vg.
        assertSame(servicio, vg.BService);
        assertNotNull(shadowOf(servicio).getLastForegroundNotification());

        // A phone that gives no device id is not registered by IMEI
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted so the empty result comes from the missing id, not from a
        // refused permission.
        assertEquals("", Utiles.ObtenerImei(servicio));

        // nanoTime keeps the address unique, so accounts from other runs on the same server do not
        // clash.
        String email = "servicio" + System.nanoTime() + "@empresa.example";
        new BixpeAPIClient().RegisterDemo(email, "clave", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600", "es");
        // A wrong key must leave config.Id empty, showing a failed registration stores nothing.
        servicio.RealizarRegistroPorPassword("CLAVEMALA", "Tfno de Ana", "600");
        assertEquals("", config.Id);
        servicio.RealizarRegistroPorPassword(servidor.BuscarCuenta(email).Clave, "Tfno de Ana", "600");
        ServidorPruebas.Dispositivo dispositivo = servidor.BuscarDispositivo(Integer.parseInt(config.Id));
        assertEquals(dispositivo.Password, config.Password);
        // Clearing Id and reloading from the database proves the registration was written to
        // storage, not only to the singleton.
        config.Id = "";
        vg.DB.LeerConfiguracion();
        assertEquals(String.valueOf(dispositivo.Id), config.Id);
        assertEquals("Tfno de Ana", config.NombreDispositivo);

        // Two fixes, both queued (SegundosGPS 0), sent oldest first
        LocationManager localizacion = app.getSystemService(LocationManager.class);
        shadowOf(localizacion).simulateLocation(Fijar(LocationManager.GPS_PROVIDER, 40.4168, -3.7038));
        shadowOf(localizacion).simulateLocation(Fijar(LocationManager.NETWORK_PROVIDER, 40.4172, -3.7041));
        // Runs the posted callbacks so both providers are marked as fixed before sending.
        ShadowLooper.idleMainLooper();
        assertTrue(vg.Estado.GPSFijado && vg.Estado.NetworkFijado);
        // TareaEnvio runs on the test thread instead of waiting for the service's timer.
        new TareaEnvio().run();
        // 40.4172/-3.7041 is the second fix, so the server's last position shows it arrived last,
        // and a null next message shows the queue is empty.
        assertEquals("40.4172", dispositivo.UltimaPosicion.get("Latitud"));
        assertEquals("-3.7041", dispositivo.UltimaPosicion.get("Longitud"));
        assertNull(vg.DB.ObtenerSiguienteMensaje());

        // Within SegundosGPS of the last queued one, a fix updates the position but queues nothing
        config.SegundosGPS = 3600;
        // This fix comes about 2 s after the last queued one, far inside 3600 s.
        shadowOf(localizacion).simulateLocation(Fijar(LocationManager.GPS_PROVIDER, 42.0, -5.0));
        ShadowLooper.idleMainLooper();
        // Both the service's last location and the shared UltimaPosicion take the new latitude
        // even though nothing is queued.
        assertEquals(42.0, servicio.getLastLocation().getLatitude(), 0);
        assertEquals(42.0, vg.UltimaPosicion.Latitud, 0);
        assertNull(vg.DB.ObtenerSiguienteMensaje());

        // One round of checks: PING, and the notice while location is not granted
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TareaComprobaciones comprobaciones = new TareaComprobaciones(servicio);
        Thread.sleep(5);
        // run is called directly, so exactly one round of checks executes synchronously.
        comprobaciones.run();
        assertEquals("PING", dispositivo.Motivo);
        assertTrue(dispositivo.UltimoContacto > 0 && !dispositivo.LocalizacionAutorizada);
        // The notice is looked up by the id the service posts it under, and must carry the
        // location-needed title.
        Notification aviso = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(75130005);
        assertEquals(app.getString(R.string.AppNecesitaLocalizacionTitulo), shadowOf(aviso).getContentTitle());

        // Closing must stop the service by itself and remove every location listener it
        // registered.
        servicio.CerrarServicio();
        assertTrue(shadowOf(servicio).isStoppedBySelf());
        assertTrue(shadowOf(localizacion).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void arranqueDesdeEmpresaYReinicioSiAndroidLoPara() throws Exception
    {
        ServidorPruebas servidor = ServidorPruebas.arrancar();
        // Built directly instead of through Anfitrion, because this test destroys the controller
        // itself to mimic Android stopping it.
        ServiceController<BixpeService> controlador = Robolectric.buildService(BixpeService.class).create();
        BixpeService servicio = controlador.get();
        // Creating the service schedules an alarm whose PendingIntent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        String email = "empresa" + System.nanoTime() + "@empresa.example";
        new BixpeAPIClient().RegisterDemo(email, "clave", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600", "es");
        servicio.RealizarRegistroPorPassword(servidor.BuscarCuenta(email).Clave, "Tfno de Luis", "");
        ServidorPruebas.Dispositivo dispositivo = servidor.BuscarDispositivo(Integer.parseInt(config.Id));
        servicio.RealizarTareasArranqueRegistradoDesdeEmpresa();
        // The start-up tasks finish in the background, so the loop polls up to 100 × 100 ms = 10 s
        // for the server to record a reason.
        for (int i = 0; i < 100 && dispositivo.Motivo == null; i++)
            Thread.sleep(100);
        assertEquals("INICIO EMPRESA", dispositivo.Motivo);

        // Stopped by Android, not by the app: BixpeServiceReinstall starts it again, and bound to
        // the new one it keeps the service open
        CVariablesGlobales.getInstance().DB.CambiarEstadoMantenerAbiertoServicio(0);
        ServiceController<BixpeService> nuevo = Robolectric.buildService(BixpeService.class).create();
        // The new service's binder is handed out before the old one is destroyed, so the restart
        // can bind to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BixpeService.class), nuevo.get().onBind(null));
        controlador.destroy();
        // Idling the main looper runs what the destroyed service posted, including the start
        // request read next.
        ShadowLooper.idleMainLooper();
        Intent arranque = shadowOf(app).getNextStartedService();
        assertEquals(BixpeService.class.getName(), arranque.getComponent().getClassName());
        assertTrue(CVariablesGlobales.getInstance().DB.ObtenerMantenerAbiertoServicio());
        // Anfitrion does not know this controller, so the test closes and destroys it itself.
        nuevo.get().CerrarServicio();
        nuevo.destroy();
    }

    @Test
    public void arrancaConLaConfiguracionDeUnaVersionAnterior()
    {
        // A configuration row saved before the login, slide and device name columns existed
        SQLiteDatabase bd = new BixpeDB(app).getWritableDatabase();
        // The table is dropped and recreated with only the 22 older columns, and the row below
        // fills each of them.
        bd.execSQL("drop table Configuracion");
        bd.execSQL("create table Configuracion (id_configuracion integer primary key, Url text, Url_Envio_Ficheros text,"
                + " id_dispositivo text, password text, segundos_gps integer, segundos_envio integer, posible_cerrar integer,"
                + " precision_gps integer, restringir_horario integer, hora_inicio string, hora_fin string,"
                + " pantalla_sin_datos integer, log integer, activar_gps_remoto integer, num_minutos_ajuste integer,"
                + " metodo_localizacion integer, num_validasGPS_antes_fijar integer, precision_celda integer,"
                + " mostrar_solo_pantalla_estado integer, activar_wifi_automaticamente integer, mostrar_boton_configurar integer)");
        bd.execSQL("insert into Configuracion values (1, 'http://localhost:8443/xml', 'http://localhost:8443/ficheros', '7',"
                + " 'clave7', 30, 60, 0, 50, 0, '00:00', '23:59', 0, 0, 0, 0, 2, 1, 1000, 0, 0, 0)");
        bd.close();
        // A login name set in memory must be replaced on load, since the old row has no login
        // column.
        config.UsuarioLogin = "otra@empresa.example";

        Anfitrion.ArrancarServicio();
        // Id 7 shows the old row was read; the newer columns come back as empty texts and the
        // slide and map notice flags as true.
        assertEquals("7", config.Id);
        assertEquals("https://localhost:8443/xml", config.Url);
        assertEquals("", config.UsuarioLogin);
        assertEquals("", config.NombreDispositivo);
        assertTrue(config.MostrarSlideInicial && config.MostrarAdvertenciaMapa);
    }
}
