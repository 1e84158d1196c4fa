/*
 * Runs the phone-registration screens against ServidorPruebas, a test server started in Preparar,
 * together with the BixpeService returned by Anfitrion.ArrancarServicio. Each test gets a new demo
 * account under a unique email, registers this phone through a screen or directly through the
 * service, then checks the server's records through Registrado and the next screen through
 * Anfitrion.Siguiente. Registration runs off the main thread, so the tests poll with Esperar until
 * a toast, a text or a server flag appears. The Session and Configuracion singletons are cleared
 * by reflection before the service starts, so no Id or password from an earlier test carries over.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import elretra.bixpe.dispositivos.android.localizacion.Anfitrion;
import elretra.bixpe.dispositivos.android.localizacion.BixpeService;
import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.DeviceBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.Result;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import servidorpruebas.ServidorPruebas;

import static elretra.bixpe.dispositivos.android.localizacion.Anfitrion.Esperar;
import static elretra.bixpe.dispositivos.android.localizacion.Anfitrion.Siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the phone in hand, as an employee or from the company's session, giving the code to
 * employees, and the phone's status screen, against the server stand-in and the real service.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistroTelefonoTest
{
    /**
     * The account's login password, given to RegisterDemo and later to UserBL.Login; it is not the
     * registration code, which is read from the server as BuscarCuenta(email).Clave.
     */
    private static final String CLAVE = "secreta1";
    private Application app;
    private ServidorPruebas servidor;
    private BixpeService servicio;
    private Configuracion config;
    /**
     * Unique for each test, so every run creates a new account with no devices yet.
     */
    private String email;

    @Before
    public void Preparar() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        servidor = ServidorPruebas.arrancar();
        // Nulling the instance fields makes initInstance and getInstance build new objects. This
        // has to happen before ArrancarServicio and getInstance below, or they would pick up the
        // old ones.
        ReflectionHelpers.setStaticField(Session.class, "m_Instance", null);
        ReflectionHelpers.setStaticField(Configuracion.class, "m_Instance", null);
        servicio = Anfitrion.ArrancarServicio();
        config = Configuracion.getInstance();
        Session.initInstance(app);
        email = "tfno" + System.nanoTime() + "@empresa.example";
        // Setup fails right here if the server refuses to create the demo account.
        assertFalse(new BixpeAPIClient().RegisterDemo(email, CLAVE, 1, "Romance Standard Time").HasErrors);
    }

    @After
    public void Limpiar()
    {
        Anfitrion.PararServicio();
    }

    private static String Texto(Activity actividad, int id)
    {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    private void EsperarToast(int texto)
    {
        // Polls until the latest toast shows the given string.
        Esperar(() -> app.getString(texto).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast means that when the same text is expected twice in a row, the second
        // wait needs a new toast.
        ShadowToast.reset();
    }

    /** Fills the form and taps register; with the terms accepted through the terms screen's result. */
    private static void Registrar(Activity alta, String codigo, String nombre, boolean condiciones)
    {
        // Without the terms step the form is sent unaccepted, which is how
        // CondicionesPrivacidadError is reached.
        if (condiciones)
        {
            alta.findViewById(R.id.accept_terms_use_emp_device_tv).performClick();
            Intent terminos = Siguiente(alta, TermsOfUseActivity.class);
            // The registration form asks for terms of type 2.
            assertEquals(2, terminos.getIntExtra("TipoCondicion", -1));
            // Returns "2", the value TermsOfUseActivity sends back for accept.
            shadowOf(alta).receiveResult(terminos, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
        }
        ((TextView) alta.findViewById(R.id.code_et)).setText(codigo);
        ((TextView) alta.findViewById(R.id.name_et)).setText(nombre);
        ((TextView) alta.findViewById(R.id.phone_no_et)).setText("600111222");
        alta.findViewById(R.id.register_device_bt).performClick();
    }

    /**
     * Registers with a second tap before the first tap's thread has run: holding the main queue
     * keeps that thread at its first post to the screen.
     */
    private static void RegistrarConDobleToque(Activity alta, String codigo, String nombre)
    {
        // The lock is released only after both taps, so the first tap's thread can post nothing to
        // the screen until the second tap has happened. The single-device counts checked later
        // would catch a second registration.
        synchronized (Looper.getMainLooper().getQueue())
        {
            Registrar(alta, codigo, nombre, true);
            alta.findViewById(R.id.register_device_bt).performClick();
        }
    }

    /** The device the stand-in lists under the account, registered with Configuracion's Id. */
    private ServidorPruebas.Dispositivo Registrado(String nombre)
    {
        // An empty Id would make parseInt throw, so this fails first with a clearer assertion.
        assertTrue(config.Id.length() > 0);
        ServidorPruebas.Dispositivo dispositivo = servidor.BuscarDispositivo(Integer.parseInt(config.Id));
        assertTrue(servidor.BuscarCuenta(email).Dispositivos.contains(dispositivo));
        assertEquals(nombre, dispositivo.Nombre);
        // The password the phone saved must match the one the server holds for the device.
        assertEquals(dispositivo.Password, config.Password);
        return dispositivo;
    }

    @Test
    public void empleadoRegistraSuTelefonoYVaAlEstado()
    {
        // The account's registration code, which employees type into the form.
        String clave = servidor.BuscarCuenta(email).Clave;
        EmployeeSignupActivity alta = Robolectric.buildActivity(EmployeeSignupActivity.class).setup().get();
        // Missing code, missing name and unaccepted terms each give their own toast, checked in
        // that order, and none of them registers anything.
        Registrar(alta, "", "Tfno de Ana", false);
        EsperarToast(R.string.RegistroPasswordIntroduzcaPassword);
        Registrar(alta, clave, "", false);
        EsperarToast(R.string.RegistroPasswordIntroduzcaNombre);
        Registrar(alta, clave, "Tfno de Ana", false);
        EsperarToast(R.string.CondicionesPrivacidadError);
        assertEquals("", config.Id);

        RegistrarConDobleToque(alta, clave, "Tfno de Ana");
        // The double tap still leads to a single confirmation screen.
        Intent aceptar = Siguiente(alta, EmployeeAcceptActivity.class);
        ServidorPruebas.Dispositivo dispositivo = Registrado("Tfno de Ana");
        // The signed terms reach the server after the screen changes, so this waits for the flag.
        Esperar(() -> dispositivo.CondicionesFirmadas);
        EmployeeAcceptActivity confirmacion = Robolectric.buildActivity(EmployeeAcceptActivity.class, aceptar).setup().get();
        confirmacion.findViewById(R.id.accept_bt).performClick();
        Siguiente(confirmacion, BusinessDeviceDataActivity.class);

        alta = Robolectric.buildActivity(EmployeeSignupActivity.class).setup().get();
        Registrar(alta, "CLAVEMALA", "Tfno de Ana", true);
        // A wrong code is refused and leaves Id empty on a fresh signup screen.
        EsperarToast(R.string.RegistroPasswordError);
        assertEquals("", config.Id);

        // The code received by SMS, not the phone number, confirms a device
        assertEquals(Result.OP_OK, new DeviceBL().Register("600111222", "", "codeok").ErrorCode);
        // With the values swapped, "1234" is not taken as a valid code.
        assertEquals(Result.OP_REGISTER_CODE_INVALID, new DeviceBL().Register("codeok", "", "1234").ErrorCode);
        // Neither the refused attempts nor the DeviceBL calls added a device, so the account still
        // holds only the first one.
        assertEquals(1, servidor.BuscarCuenta(email).Dispositivos.size());
    }

    @Test
    public void telefonoSinCondicionesFirmadasLasPideAlArrancarYLuegoVaAlEstado()
    {
        // Registering through the service, without the form, leaves the terms unsigned.
        servicio.RealizarRegistroPorPassword(servidor.BuscarCuenta(email).Clave, "Tfno de Eva", "");
        ServidorPruebas.Dispositivo dispositivo = Registrado("Tfno de Eva");
        // The exemption keeps the slider from opening the battery screen first.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);

        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
        // The slider asks for the missing terms in a dialog; its positive button opens the terms
        // screen.
        Esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent terminos = Siguiente(slider, TermsOfUseActivity.class);
        assertEquals(2, terminos.getIntExtra("TipoCondicion", -1));
        shadowOf(slider).receiveResult(terminos, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
        Siguiente(slider, BusinessDeviceDataActivity.class);
        // The server marks the terms as signed once the slider has moved on to the status screen.
        Esperar(() -> dispositivo.CondicionesFirmadas);

        ShadowDialog.reset();
        // Once the terms are signed, a new slider goes straight to the status screen without
        // showing any dialog.
        Siguiente(Robolectric.buildActivity(SliderActivity.class).setup().get(), BusinessDeviceDataActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void empresaRegistraEsteTelefonoYDaElCodigoASusEmpleados()
    {
        String clave = servidor.BuscarCuenta(email).Clave;
        // The business session lets the signup screen fill in the code by itself, as the wait
        // below checks.
        assertNotNull(new UserBL().Login(email, CLAVE, false, new BixpeAPIClient()));

        BusinessDeviceSignupActivity alta = Robolectric.buildActivity(BusinessDeviceSignupActivity.class).setup().get();
        Esperar(() -> clave.equals(Texto(alta, R.id.code_et)));
        RegistrarConDobleToque(alta, clave, "Tfno de la oficina");
        Siguiente(alta, BusinessDeviceSignupAcceptActivity.class);
        // The signup screen finishes itself after sending the user on.
        assertTrue(alta.isFinishing());
        Registrado("Tfno de la oficina");

        // Cleared so that the label checked below has to show the account's code with this global
        // emptied.
        CVariablesGlobales.getInstance().ClaveRegistroDispositivo = "";
        AddDevicesActvity anadir = Robolectric.buildActivity(AddDevicesActvity.class).setup().get();
        String etiqueta = app.getString(R.string.add_devices_activation_code) + " " + clave;
        Esperar(() -> etiqueta.equals(Texto(anadir, R.id.activationcode_tv)));
        anadir.findViewById(R.id.SendActivationInstructions_bt).performClick();
        Siguiente(anadir, AddDevicesSettingActvity.class);

        AddDevicesSettingActvity instrucciones = Robolectric.buildActivity(AddDevicesSettingActvity.class).setup().get();
        ((TextView) instrucciones.findViewById(R.id.ads_phone_name)).setText("Tfno de Luis");
        ((TextView) instrucciones.findViewById(R.id.ads_user_email_et)).setText("luis@empresa");
        instrucciones.findViewById(R.id.SendActivationInstructions_bt).performClick();
        // An address without a dot in its domain is refused, and the screen stays open.
        EsperarToast(R.string.EmailIncorrectoError);
        assertFalse(instrucciones.isFinishing());
        ((TextView) instrucciones.findViewById(R.id.ads_user_email_et)).setText("luis@empresa.example");
        instrucciones.findViewById(R.id.SendActivationInstructions_bt).performClick();
        EsperarToast(R.string.EstadoInformacionEnviada);
        assertTrue(instrucciones.isFinishing());
        // The most recent mail the server recorded: index 1 is the recipient and index 2 the
        // phone's name.
        String[] correo = servidor.Correos.get(servidor.Correos.size() - 1);
        assertEquals("luis@empresa.example", correo[1]);
        assertEquals("Tfno de Luis", correo[2]);
        // Sending instructions creates no device; only this phone is listed.
        assertEquals(1, servidor.BuscarCuenta(email).Dispositivos.size());
    }

    @Test
    public void estadoMuestraNombreDelServidorYUltimaPosicionYEnvio() throws Exception
    {
        servicio.RealizarRegistroPorPassword(servidor.BuscarCuenta(email).Clave, "Tfno de Eva", "");
        ServidorPruebas.Dispositivo dispositivo = Registrado("Tfno de Eva");
        // Renamed on the server after registration, so the status screen has to show the server's
        // name, not the one typed in.
        dispositivo.Nombre = "Furgoneta 3";

        BusinessDeviceDataActivity estado = Robolectric.buildActivity(BusinessDeviceDataActivity.class).setup().get();
        Esperar(() -> "Furgoneta 3".equals(Texto(estado, R.id.user_name_tv)));
        assertEquals(app.getString(R.string.EstadoTipoPosicionLocalizacionActiva),
                Texto(estado, R.id.estado_textview_estadolocalizacionpermitida));
        // Before any fix or send, both lines show their "not" texts.
        assertEquals(app.getString(R.string.EstadoPosicionNoFijada), Texto(estado, R.id.estado_textview_estadoposicion));
        assertEquals(app.getString(R.string.EstadoInformacionNoEnviada), Texto(estado, R.id.estado_textview_estadoenvio));

        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(40.4168);
        fijo.setLongitude(-3.7038);
        fijo.setAccuracy(10);
        fijo.setTime(System.currentTimeMillis());
        fijo.setElapsedRealtimeNanos(2000000000L);
        LocationManager localizacion = app.getSystemService(LocationManager.class);
        // Feeds the fix to the app's location listeners; idleMainLooper then runs their callbacks.
        shadowOf(localizacion).simulateLocation(fijo);
        ShadowLooper.idleMainLooper();
        CVariablesGlobales vg = CVariablesGlobales.getInstance();
        // Sends at once instead of waiting for a timer, so the server's latest position can be
        // read straight away.
        vg.ClienteTCP.EnviarInformacion();
        assertEquals("40.4168", dispositivo.UltimaPosicion.get("Latitud"));
        // Gives the status screen a second to redraw with the new data.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The position's date as the server received it (yyyyMMddHHmmss), the send's as the phone stamped it
        Date fecha = new SimpleDateFormat("yyyyMMddHHmmss").parse(dispositivo.UltimaPosicion.get("Fecha"));
        // The expected date and time come from the server's copy of the position, formatted as
        // dd/MM/yyyy and HH:mm.
        String posicion = Texto(estado, R.id.estado_textview_estadoposicion);
        assertTrue(posicion, posicion.startsWith(app.getString(R.string.EstadoPosicionFijada)));
        assertTrue(posicion, posicion.contains(app.getString(R.string.EstadoFechaUltimaPosicion) + " "
                + new SimpleDateFormat("dd/MM/yyyy").format(fecha) + "\n" + app.getString(R.string.EstadoHoraUltimaPosicion)
                + " " + new SimpleDateFormat("HH:mm").format(fecha)));
        assertEquals("GPS", Texto(estado, R.id.estado_textview_tipoposicion));
        // The send line is checked against FechaUltimoEnvio, the time the phone itself recorded.
        String envio = Texto(estado, R.id.estado_textview_estadoenvio);
        assertTrue(envio, envio.endsWith(app.getString(R.string.EstadoFechaUltimoEnvio) + " "
                + new SimpleDateFormat("dd/MM/yyyy").format(vg.FechaUltimoEnvio) + "\n" + app.getString(R.string.EstadoHoraUltimoEnvio)
                + " " + new SimpleDateFormat("HH:mm").format(vg.FechaUltimoEnvio)));

        // Both providers switched off: the next redraw says so
        shadowOf(localizacion).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(localizacion).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With GPS and network both off, the location-permitted line switches to the "turned off"
        // text after a redraw.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.EstadoTipPosicionPermitidaDesactivadas),
                Texto(estado, R.id.estado_textview_estadolocalizacionpermitida));
    }
}
