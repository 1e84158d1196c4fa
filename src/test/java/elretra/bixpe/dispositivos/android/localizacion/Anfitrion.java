package elretra.bixpe.dispositivos.android.localizacion;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays for the tests the part that Android plays on a phone: it creates BixpeService as the
 * system would and hands its binder to every screen that binds it.
 */
public class Anfitrion
{
    private static ServiceController<BixpeService> m_Servicio;

    public static BixpeService ArrancarServicio()
    {
        PararServicio();
        Application app = RuntimeEnvironment.getApplication();
        m_Servicio = Robolectric.buildService(BixpeService.class).create();
        BixpeService servicio = m_Servicio.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BixpeService.class), servicio.onBind(null));
        return servicio;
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
}
