/*
 * Drives the business-account screens with Robolectric against ServidorPruebas, pressing the real
 * views and replaying each started intent so the screens chain as the app joins them. Preparar
 * starts ServidorPruebas and the service before each test, and Limpiar stops the service.
 * NuevoArranque and ArranqueEnFrio null static singletons by reflection, so a later step sees only
 * what was persisted. Cuenta makes accounts straight through BixpeAPIClient, while Alta, Login and
 * Slider go through the screens.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import elretra.bixpe.dispositivos.android.localizacion.Anfitrion;
import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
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
 * The business account against the server stand-in: demo signup, login, home, kept session,
 * logout and an expired demo, through the screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CuentaEmpresaTest
{
    /**
     * Every signup and login here uses CLAVE, and the "corta" case expects a parameter error, so
     * CLAVE must stay a value the login form accepts.
     */
    private static final String CLAVE = "secreta1";
    private Application app;
    private ServidorPruebas servidor;

    /**
     * NuevoArranque comes after ArrancarServicio because it reaches
     * CVariablesGlobales.getInstance() to clear the token.
     */
    @Before
    public void Preparar() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        servidor = ServidorPruebas.arrancar();
        Anfitrion.ArrancarServicio();
        NuevoArranque();
    }

    @After
    public void Limpiar()
    {
        Anfitrion.PararServicio();
    }

    /** What a new start of the app finds: only what was saved. */
    private void NuevoArranque()
    {
        // Nulling m_Instance drops the cached Session and Configuracion so the next access
        // rebuilds them from stored data. CVariablesGlobales itself is kept here, so its token is
        // cleared by hand.
        ReflectionHelpers.setStaticField(Session.class, "m_Instance", null);
        ReflectionHelpers.setStaticField(Configuracion.class, "m_Instance", null);
        CVariablesGlobales.getInstance().BixpeClientToken = null;
        Session.initInstance(app);
    }

    /** A start after a restart of the phone: nothing in memory, no service until the slider starts it. */
    private void ArranqueEnFrio()
    {
        // Unlike NuevoArranque, this also drops CVariablesGlobales and does not call
        // Session.initInstance, leaving all setup to the slider.
        Anfitrion.ServicioSinCrear();
        ReflectionHelpers.setStaticField(CVariablesGlobales.class, "m_Instance", null);
        ReflectionHelpers.setStaticField(Session.class, "m_Instance", null);
        ReflectionHelpers.setStaticField(Configuracion.class, "m_Instance", null);
    }

    /** The home that the slider opens at a cold start with a kept session, once the service runs. */
    private HomeActivity HomeEnFrio()
    {
        ArranqueEnFrio();
        // The intent the slider starts is replayed as HomeActivity's intent, so home opens exactly
        // as the slider asked. The service is only created after home is set up, which keeps the
        // cold-start order.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Siguiente(Slider(), HomeActivity.class)).setup().get();
        Anfitrion.CrearServicioArrancado();
        return home;
    }

    private static void Pulsar(Activity actividad, int id)
    {
        actividad.findViewById(id).performClick();
    }

    private static void Escribir(Activity actividad, int id, String texto)
    {
        ((TextView) actividad.findViewById(id)).setText(texto);
    }

    /** Message of the error dialog the screen shows. */
    private static String Mensaje()
    {
        // The condition passed to Esperar accepts only an appcompat AlertDialog that is showing,
        // so a leftover dialog of another type, or one already dismissed, is not read.
        Esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String Cuenta(boolean condicionesFirmadas)
    {
        String email = "empresa" + System.nanoTime() + "@empresa.example";
        // Signs up without the screens and asserts there was no error, so any later failure points
        // at the login rather than at account creation.
        assertFalse(new BixpeAPIClient().RegisterDemo(email, CLAVE, 1, "Romance Standard Time").HasErrors);
        // The flag on ServidorPruebas's record decides the login path: true goes straight to home,
        // false goes first to TermsOfUseActivity.
        servidor.BuscarCuenta(email).CondicionesFirmadas = condicionesFirmadas;
        return email;
    }

    private static BusinessSignupActivity Alta(String email)
    {
        BusinessSignupActivity alta = Robolectric.buildActivity(BusinessSignupActivity.class).setup().get();
        Escribir(alta, R.id.email_et, email);
        Escribir(alta, R.id.password_et, CLAVE);
        Escribir(alta, R.id.repeat_password_et, CLAVE);
        // Tapping the terms text must start TermsOfUseActivity. Its result is delivered by hand
        // with "2", the value that lets signup go ahead in these tests, before signup is pressed.
        Pulsar(alta, R.id.accept_terms_use_tv);
        Intent condiciones = Siguiente(alta, TermsOfUseActivity.class);
        shadowOf(alta).receiveResult(condiciones, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
        Pulsar(alta, R.id.signup_bt);
        return alta;
    }

    private static BusinessLoginActivity Login(String email, String clave, boolean mantener)
    {
        BusinessLoginActivity login = Robolectric.buildActivity(BusinessLoginActivity.class).setup().get();
        Escribir(login, R.id.email_et, email);
        Escribir(login, R.id.password_et, clave);
        ((CheckBox) login.findViewById(R.id.cbMantenerLogin)).setChecked(mantener);
        Pulsar(login, R.id.login_bt);
        return login;
    }

    private SliderActivity Slider()
    {
        // Location permissions, background included, and the battery-optimisation exemption are
        // granted up front, so only the session decides where the slider goes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return Robolectric.buildActivity(SliderActivity.class).setup().get();
    }

    @Test
    public void altaDeDemoLlevaAlLoginConSuEmailYNoSeRepite()
    {
        String email = "alta" + System.nanoTime() + "@empresa.example";
        // The accept screen must be the next activity started, and by then the account must
        // already exist on ServidorPruebas.
        Intent aceptar = Siguiente(Alta(email), BusinessAcceptActivity.class);
        assertNotNull(servidor.BuscarCuenta(email));

        // Pressing accept must lead to the login screen with the signup email already filled in.
        BusinessAcceptActivity confirmacion = Robolectric.buildActivity(BusinessAcceptActivity.class, aceptar).setup().get();
        Pulsar(confirmacion, R.id.accept_bt);
        Intent login = Siguiente(confirmacion, BusinessLoginActivity.class);
        BusinessLoginActivity pantalla = Robolectric.buildActivity(BusinessLoginActivity.class, login).setup().get();
        assertEquals(email, ((TextView) pantalla.findViewById(R.id.email_et)).getText().toString());

        // A second signup with the same email must show the duplicate-email text in a dialog.
        Alta(email);
        assertEquals(app.getString(R.string.ErrorEmailExiste), Mensaje());

        // Without network the signup gets no answer and says so
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The reset drops the earlier error dialog, so Mensaje reads the new one and not the
        // duplicate-email message still on record.
        ShadowDialog.reset();
        Alta("otra" + email);
        assertEquals(app.getString(R.string.server_error_message), Mensaje());
    }

    @Test
    public void loginSegunFormularioCondicionesYClave() throws Exception
    {
        String firmada = Cuenta(true), sinFirmar = Cuenta(false);

        // A malformed email is stopped with a toast.
        Login("no-es-un-email", CLAVE, false);
        assertEquals(app.getString(R.string.email_not_macth_error), ShadowToast.getTextOfLatestToast());
        // A password the form rejects also gets only a toast.
        BusinessLoginActivity login = Login(firmada, "corta", false);
        assertEquals(app.getString(R.string.AltaDemoParametrosError), ShadowToast.getTextOfLatestToast());
        // The real sleep gives background work time to end before the looper is idled, so the
        // absent dialog and the absent next activity mean the screen neither reported a server
        // error nor moved on.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With signed terms the login goes straight to home, and the session's user Name is the
        // email.
        Siguiente(Login(firmada, CLAVE, false), HomeActivity.class);
        assertEquals(firmada, Session.getInstance().getLoggedUser().Name);

        // Unsigned terms send the login to TermsOfUseActivity with TipoCondicion 1. After result
        // "2" comes back the login goes on to home, and the test waits until ServidorPruebas
        // records the terms as signed.
        login = Login(sinFirmar, CLAVE, false);
        Intent condiciones = Siguiente(login, TermsOfUseActivity.class);
        assertEquals(1, condiciones.getIntExtra("TipoCondicion", -1));
        shadowOf(login).receiveResult(condiciones, Activity.RESULT_OK, new Intent().putExtra("result", "2"));
        Siguiente(login, HomeActivity.class);
        Esperar(() -> servidor.BuscarCuenta(sinFirmar).CondicionesFirmadas);

        // A wrong password for an existing account shows Error_login_empresa in a dialog, not a
        // toast.
        Login(firmada, "otra-clave", false);
        assertEquals(app.getString(R.string.Error_login_empresa), Mensaje());
    }

    @Test
    public void sesionMantenidaVaAHomeYLogoutLaOlvida()
    {
        String email = Cuenta(true);
        // Logging in with mantener true is what lets HomeEnFrio find a session after everything in
        // memory is dropped.
        Siguiente(Login(email, CLAVE, true), HomeActivity.class);

        HomeActivity home = HomeEnFrio();
        // A set FechaUltimoCheckSuscripcion shows home has run its subscription check; for an
        // unexpired demo, home stays open.
        Esperar(() -> CVariablesGlobales.getInstance().FechaUltimoCheckSuscripcion != null);
        assertFalse(home.isFinishing());
        Pulsar(home, R.id.mis_telefonos_bt);
        Siguiente(home, DispositivesActivity.class);
        Pulsar(home, R.id.add_devices_bt);
        Siguiente(home, AddDevicesActvity.class);

        Pulsar(home, R.id.logout_bt);
        // Logout returns to the slider with INIT_PAGE 2 and clears the logged user.
        assertEquals(2, Siguiente(home, SliderActivity.class).getIntExtra("INIT_PAGE", -1));
        assertNull(Session.getInstance().getLoggedUser());

        // After a fresh start, the slider, idled for two seconds, starts nothing and there is no
        // user, so logout also forgot the kept session in storage.
        NuevoArranque();
        SliderActivity slider = Slider();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(Session.getInstance().getLoggedUser());
        assertNull(shadowOf(slider).getNextStartedActivity());
    }

    @Test
    public void demoCaducadaConSesionMantenidaLaCierraYLlevaASuPantalla()
    {
        String email = Cuenta(true);
        // Moves Alta back by one day more than DiasDemo, at 86400000 ms a day. If DiasDemo were
        // 30, the shift would be 31 × 86400000 = 2678400000 ms.
        servidor.BuscarCuenta(email).Alta -= (servidor.DiasDemo + 1) * 86400000L;
        // The kept login is made through UserBL directly and must still succeed for the expired
        // account, because the expiry is found later by home.
        assertNotNull(new UserBL().Login(email, CLAVE, true, new BixpeAPIClient()));

        HomeActivity home = HomeEnFrio();
        // At the cold start home sees the expired demo. It starts Demo_caducada, finishes itself,
        // leaves FechaUltimoCheckSuscripcion null and logs the user out.
        Intent caducada = Siguiente(home, Demo_caducada.class);
        assertTrue(home.isFinishing());
        assertNull(CVariablesGlobales.getInstance().FechaUltimoCheckSuscripcion);
        assertNull(Session.getInstance().getLoggedUser());

        Demo_caducada pantalla = Robolectric.buildActivity(Demo_caducada.class, caducada).setup().get();
        Pulsar(pantalla, R.id.oops_planes_bt);
        Intent planes = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, planes.getAction());
        // The plans button starts an ACTION_VIEW intent on Configuracion's UrlSuscripciones.
        assertEquals(Configuracion.getInstance().UrlSuscripciones, planes.getDataString());
        Pulsar(pantalla, R.id.oops_close_bt);
        Intent diapositivas = Siguiente(pantalla, SliderActivity.class);
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, diapositivas).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Closing brings back the slider on ViewPager item 2, the third page since items count
        // from 0, and the slider starts nothing further.
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.view_pager)).getCurrentItem());
        assertNull(shadowOf(slider).getNextStartedActivity());

        // The logout on expiry is persisted: after a fresh start the slider still opens nothing.
        NuevoArranque();
        slider = Slider();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(slider).getNextStartedActivity());

        // Logging in again by hand still reaches home, and home again sends the user to
        // Demo_caducada.
        Intent otraVez = Siguiente(Login(email, CLAVE, false), HomeActivity.class);
        Siguiente(Robolectric.buildActivity(HomeActivity.class, otraVez).setup().get(), Demo_caducada.class);
    }

    @Test
    public void olvidoDeClaveConfirmaParaUnEmailConocido()
    {
        String email = Cuenta(true);
        BusinessLoginActivity login = Robolectric.buildActivity(BusinessLoginActivity.class).setup().get();
        // The forgot-password button opens a dialog. For a known email, its confirm layout must
        // become visible, and the last mail ServidorPruebas recorded must carry the email in its
        // second field.
        Pulsar(login, R.id.Login_ForgotPassword_bt);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((TextView) dialogo.findViewById(R.id.EnviarEmailRecuperarPass_EMAIL_et)).setText(email);
        dialogo.findViewById(R.id.EnviarEmailRecuperarPass_ok_bt).performClick();
        Esperar(() -> dialogo.findViewById(R.id.EnviarEmailRecuperarPass_LayoutConfirmar).getVisibility() == View.VISIBLE);
        assertEquals(email, servidor.Correos.get(servidor.Correos.size() - 1)[1]);
    }
}
