package elretra.bixpe.dispositivos.android.localizacion;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays for the tests the part that Android plays on a phone: it creates BixpeService as the
 * system would and hands its binder to every screen that binds it.
 */
public class Anfitrion
{
    private static ServiceController<BixpeService> m_Servicio, m_PorCrear;

    public static BixpeService ArrancarServicio()
    {
        ServicioSinCrear();
        return CrearServicio();
    }

    /**
     * As on a phone after a restart: no service runs until a screen starts it. Its binder is
     * already handed to whoever binds it; CrearServicioArrancado creates it once it is started.
     */
    public static void ServicioSinCrear()
    {
        PararServicio();
        Application app = RuntimeEnvironment.getApplication();
        m_PorCrear = Robolectric.buildService(BixpeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BixpeService.class), m_PorCrear.get().onBind(null));
    }

    /** Waits for a screen to start the service, then creates it as Android does. */
    public static BixpeService CrearServicioArrancado()
    {
        Esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        return CrearServicio();
    }

    private static BixpeService CrearServicio()
    {
        m_Servicio = m_PorCrear.create();
        m_PorCrear = null;
        return m_Servicio.get();
    }

    /** Closes and destroys the service that ArrancarServicio created, so its timer stops. */
    public static void PararServicio()
    {
        if (m_Servicio != null)
        {
            m_Servicio.get().CerrarServicio();
            m_Servicio.destroy();
            m_Servicio = null;
        }
    }

    /**
     * Waits up to 10 s for what a background thread or a delayed post of the app does, letting the
     * main looper's clock run meanwhile.
     */
    public static void Esperar(BooleanSupplier condicion)
    {
        for (long fin = System.currentTimeMillis() + 10000; !condicion.getAsBoolean(); )
        {
            assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException ex) { }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The screen that the given one starts next, once it has started it. */
    public static Intent Siguiente(Activity actividad, Class<?> esperada)
    {
        Intent[] intent = new Intent[1];
        Esperar(() -> (intent[0] = shadowOf(actividad).getNextStartedActivity()) != null);
        assertEquals(esperada.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }
}
