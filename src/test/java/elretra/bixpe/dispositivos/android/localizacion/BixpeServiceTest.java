package elretra.bixpe.dispositivos.android.localizacion;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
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
        config.Id = "";
        config.Password = "";
        config.Url = "https://localhost:8443/xml";
        config.MetodoLocalizacion = EMetodoLocalizacion.AMBOS;
        config.SegundosGPS = 0;
    }

    @After
    public void Limpiar()
    {
        Anfitrion.PararServicio();
        config.Id = "";
        config.SegundosGPS = 30;
    }

    private int fijos;

    /** A fix two seconds after the one before, so the 1 s interval of the request lets it through. */
    private Location Fijar(String proveedor, double latitud, double longitud)
    {
        Location fijo = new Location(proveedor);
        fijo.setLatitude(latitud);
        fijo.setLongitude(longitud);
        fijo.setAccuracy(10);
        fijo.setTime(System.currentTimeMillis());
        fijo.setElapsedRealtimeNanos(++fijos * 2000000000L);
        return fijo;
    }

    @Test
    public void registraLocalizaYEnviaSuPosicion() throws Exception
    {
        ServidorPruebas servidor = ServidorPruebas.arrancar();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        BixpeService servicio = Anfitrion.ArrancarServicio();
        CVariablesGlobales vg = CVariablesGlobales.getInstance();
        assertSame(servicio, vg.BService);
        assertNotNull(shadowOf(servicio).getLastForegroundNotification());

        String email = "servicio" + System.nanoTime() + "@empresa.example";
        new BixpeAPIClient().RegisterDemo(email, "clave", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600", "es");
        servicio.RealizarRegistroPorPassword("CLAVEMALA", "Tfno de Ana", "600");
        assertEquals("", config.Id);
        servicio.RealizarRegistroPorPassword(servidor.BuscarCuenta(email).Clave, "Tfno de Ana", "600");
        ServidorPruebas.Dispositivo dispositivo = servidor.BuscarDispositivo(Integer.parseInt(config.Id));
        assertEquals(dispositivo.Password, config.Password);
        config.Id = "";
        vg.DB.LeerConfiguracion();
        assertEquals(String.valueOf(dispositivo.Id), config.Id);
        assertEquals("Tfno de Ana", config.NombreDispositivo);

        // Two fixes, both queued (SegundosGPS 0), sent oldest first
        LocationManager localizacion = app.getSystemService(LocationManager.class);
        shadowOf(localizacion).simulateLocation(Fijar(LocationManager.GPS_PROVIDER, 40.4168, -3.7038));
        shadowOf(localizacion).simulateLocation(Fijar(LocationManager.NETWORK_PROVIDER, 40.4172, -3.7041));
        ShadowLooper.idleMainLooper();
        assertTrue(vg.Estado.GPSFijado && vg.Estado.NetworkFijado);
        new TareaEnvio().run();
        assertEquals("40.4172", dispositivo.UltimaPosicion.get("Latitud"));
        assertEquals("-3.7041", dispositivo.UltimaPosicion.get("Longitud"));
        assertNull(vg.DB.ObtenerSiguienteMensaje());

        // Within SegundosGPS of the last queued one, a fix updates the position but queues nothing
        config.SegundosGPS = 3600;
        shadowOf(localizacion).simulateLocation(Fijar(LocationManager.GPS_PROVIDER, 42.0, -5.0));
        ShadowLooper.idleMainLooper();
        assertEquals(42.0, servicio.getLastLocation().getLatitude(), 0);
        assertEquals(42.0, vg.UltimaPosicion.Latitud, 0);
        assertNull(vg.DB.ObtenerSiguienteMensaje());

        // One round of checks: PING, and the notice while location is not granted
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TareaComprobaciones comprobaciones = new TareaComprobaciones(servicio);
        Thread.sleep(5);
        comprobaciones.run();
        assertEquals("PING", dispositivo.Motivo);
        assertTrue(dispositivo.UltimoContacto > 0 && !dispositivo.LocalizacionAutorizada);
        Notification aviso = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(75130005);
        assertEquals(app.getString(R.string.AppNecesitaLocalizacionTitulo), shadowOf(aviso).getContentTitle());

        servicio.CerrarServicio();
        assertTrue(shadowOf(servicio).isStoppedBySelf());
        assertTrue(shadowOf(localizacion).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void arranqueDesdeEmpresaYReinicioSiAndroidLoPara() throws Exception
    {
        ServidorPruebas servidor = ServidorPruebas.arrancar();
        ServiceController<BixpeService> controlador = Robolectric.buildService(BixpeService.class).create();
        BixpeService servicio = controlador.get();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        String email = "empresa" + System.nanoTime() + "@empresa.example";
        new BixpeAPIClient().RegisterDemo(email, "clave", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600", "es");
        servicio.RealizarRegistroPorPassword(servidor.BuscarCuenta(email).Clave, "Tfno de Luis", "");
        ServidorPruebas.Dispositivo dispositivo = servidor.BuscarDispositivo(Integer.parseInt(config.Id));
        servicio.RealizarTareasArranqueRegistradoDesdeEmpresa();
        for (int i = 0; i < 100 && dispositivo.Motivo == null; i++)
            Thread.sleep(100);
        assertEquals("INICIO EMPRESA", dispositivo.Motivo);

        // Stopped by Android, not by the app: BixpeServiceReinstall starts it again
        controlador.destroy();
        ShadowLooper.idleMainLooper();
        Intent arranque = shadowOf(app).getNextStartedService();
        assertEquals(BixpeService.class.getName(), arranque.getComponent().getClassName());
    }
}
