/*
 * Drives the app's opening screens under Robolectric. Each test builds one activity, taps views by
 * id through Pulsar, and reads the screen it opened next through Siguiente. Where one screen
 * answers another, its result code and intent are handed back with receiveResult, as the system
 * would. Preparar resets the shared Configuracion before each test and Parar stops the service
 * after it. Tests that build SliderActivity call Permisos first, so the location grants, the
 * battery exemption and the started service are already in place when the slider starts.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import elretra.bixpe.dispositivos.android.localizacion.Anfitrion;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first screens: permissions, battery optimisation, slides, choosing a mode, conditions and
 * alerts, joined as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class PantallasInicioTest
{
    /**
     * Fetched fresh in Preparar; its shadow holds the permission grants and the bound service
     * connections the tests check.
     */
    private Application app;

    @Before
    public void Preparar()
    {
        app = RuntimeEnvironment.getApplication();
        // Configuracion is a shared singleton, so values left by an earlier test would carry over;
        // every test here expects an empty Id and GuardarDatosLogin false.
        Configuracion.getInstance().Id = "";
        Configuracion.getInstance().GuardarDatosLogin = false;
    }

    @After
    public void Parar()
    {
        // Runs after every test, including those that never called Permisos.
        Anfitrion.PararServicio();
    }

    /**
     * With localizacion false no location permission is granted at all. The battery exemption is
     * set either way, and the service is started only after both are in place.
     */
    private void Permisos(boolean localizacion, boolean exenta)
    {
        if (localizacion)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), exenta);
        Anfitrion.ArrancarServicio();
    }

    private static String Siguiente(Activity actividad)
    {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started screens in order and give null once none is left.
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        // Compared by tests against SomeActivity.class.getName().
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void Pulsar(Activity actividad, int id)
    {
        // findViewById gives null for an id missing from the current layout, so a wrong id fails
        // here with a NullPointerException.
        actividad.findViewById(id).performClick();
    }

    @Test
    public void cancelarPermisosVuelveAlSliderQueSeMonta()
    {
        // No location grant but an exempt battery, so the slider's first move is to ask for
        // permissions.
        Permisos(false, true);
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
        // The same intent builds the permissions screen and is later passed back to receiveResult
        // as the request being answered.
        Intent pedido = shadowOf(slider).getNextStartedActivity();
        // No pager exists while the permission request is pending.
        assertNull(slider.findViewById(R.id.view_pager));

        activity_permissions permisos = Robolectric.buildActivity(activity_permissions.class, pedido).setup().get();
        Pulsar(permisos, R.id.bPermisosCancel);
        assertTrue(permisos.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(permisos).getResultCode());

        // Delivers the cancel result to the slider as onActivityResult would.
        shadowOf(slider).receiveResult(pedido, shadowOf(permisos).getResultCode(), shadowOf(permisos).getResultIntent());
        // Runs main-thread work posted within the next 2 seconds, so the pager exists before it is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ViewPager paginas = slider.findViewById(R.id.view_pager);
        assertEquals(3, paginas.getAdapter().getCount());
        // Exactly one service binding is expected once the slider has shown its pages.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // A refused permission request opens no further screen.
        assertNull(Siguiente(slider));
    }

    @Test
    public void sinExencionAbreBateriaQuePideLaExencion()
    {
        // Location granted but no exemption, so the slider opens the battery screen instead.
        Permisos(true, false);
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
        Intent pedido = shadowOf(slider).getNextStartedActivity();
        assertEquals(Activity_battery_optimization.class.getName(), pedido.getComponent().getClassName());
        // FLAG_ACTIVITY_NO_HISTORY keeps the battery screen off the back stack.
        assertTrue((pedido.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        Activity bateria = Robolectric.buildActivity(Activity_battery_optimization.class, pedido).setup().get();
        Pulsar(bateria, R.id.bOptimizacionBateria);
        Intent sistema = shadowOf(bateria).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, sistema.getAction());
        // The request names this app's package as a package: URI.
        assertEquals("package:" + app.getPackageName(), sistema.getDataString());

        // A fresh instance built from the same intent, because the first one has already left for
        // the system settings screen.
        bateria = Robolectric.buildActivity(Activity_battery_optimization.class, pedido).setup().get();
        Pulsar(bateria, R.id.close_bt);
        assertTrue(bateria.isFinishing());
        assertNull(Siguiente(bateria));
    }

    @Test
    public void terceraDiapositivaAbreAyudaEmpleadoYEmpresa()
    {
        Permisos(true, true);
        // INIT_PAGE 2 opens the third slide, counting from zero.
        Intent intent = new Intent(app, SliderActivity.class).putExtra("INIT_PAGE", 2);
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With everything granted and exempt, two seconds pass without the slider opening anything
        // by itself.
        assertNull(Siguiente(slider));

        // Each tap starts one screen, so Siguiente straight after reads that tap's target.
        Pulsar(slider, R.id.help_bt);
        assertEquals(AcceptActivity.class.getName(), Siguiente(slider));
        Pulsar(slider, R.id.employee_bt);
        assertEquals(EmployeeSignupActivity.class.getName(), Siguiente(slider));
        Pulsar(slider, R.id.business_bt);
        assertEquals(BusinessLoginActivity.class.getName(), Siguiente(slider));
    }

    @Test
    public void aceptarModoSegunLaEleccion()
    {
        AcceptActivity aceptar = Robolectric.buildActivity(AcceptActivity.class).setup().get();
        Pulsar(aceptar, R.id.accept_bt);
        // Accept with nothing chosen only shows a toast and stays put.
        assertEquals(app.getString(R.string.please_select_any), ShadowToast.getTextOfLatestToast());
        assertNull(Siguiente(aceptar));

        Pulsar(aceptar, R.id.employee_tv);
        Pulsar(aceptar, R.id.accept_bt);
        assertEquals(EmployeeSignupActivity.class.getName(), Siguiente(aceptar));
        // The choice can change on the same screen; the later tap wins.
        Pulsar(aceptar, R.id.business_tv);
        Pulsar(aceptar, R.id.accept_bt);
        assertEquals(BusinessLoginActivity.class.getName(), Siguiente(aceptar));
    }

    /**
     * tipo goes in as TipoCondicion and botones as BotonesAceptarVisibles.
     */
    private static TermsOfUseActivity Condiciones(int tipo, boolean botones)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsOfUseActivity.class)
                .putExtra("TipoCondicion", tipo).putExtra("BotonesAceptarVisibles", botones);
        return Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
    }

    @Test
    public void condicionesCarganSuPaginaYDevuelvenLaRespuesta()
    {
        // The expected page for each tipo, in order: index 0 for tipo 0, and so on up to 2.
        String[] paginas = {"https://www.company.example/condiciones-generales-de-contratacion/",
                "https://www.company.example/tratamiento-de-datos-personales-2/",
                "https://www.company.example/informacion-sobre-el-tratamiento-de-datos-de-usuarios/"};
        for (int tipo = 0; tipo < 3; tipo++)
        {
            WebView web = Condiciones(tipo, true).findViewById(R.id.tvCondiciones);
            assertEquals(paginas[tipo], shadowOf(web).getLastLoadedUrl());
        }

        int[] botones = {R.id.accept_conditions_bt, R.id.not_accept_conditions_bt};
        // Refusing is also RESULT_OK; only the result extra tells the two apart, "2" for accept
        // and "1" for refuse.
        String[] respuestas = {"2", "1"};
        for (int i = 0; i < 2; i++)
        {
            TermsOfUseActivity condiciones = Condiciones(2, true);
            assertEquals(View.VISIBLE, condiciones.findViewById(R.id.LL_Botones_Condiciones).getVisibility());
            Pulsar(condiciones, botones[i]);
            assertTrue(condiciones.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(condiciones).getResultCode());
            assertEquals(respuestas[i], shadowOf(condiciones).getResultIntent().getStringExtra("result"));
        }

        // With BotonesAceptarVisibles false the accept and refuse row is hidden.
        assertEquals(View.GONE, Condiciones(1, false).findViewById(R.id.LL_Botones_Condiciones).getVisibility());
    }

    @Test
    public void alertasSeCierranConSuBoton()
    {
        AlertsActivity alertas = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        Pulsar(alertas, R.id.close_bt);
        // The close button finishes the screen.
        assertTrue(alertas.isFinishing());
    }
}
