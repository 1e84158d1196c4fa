package elretra.bixpe.dispositivos.android.localizacion;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays for the tests the part that Android plays on a phone: it creates BixpeService as the
 * system would and hands its binder to every screen that binds it.
 */
public class Anfitrion
{
    public static BixpeService ArrancarServicio()
    {
        Application app = RuntimeEnvironment.getApplication();
        BixpeService servicio = Robolectric.buildService(BixpeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BixpeService.class), servicio.onBind(null));
        return servicio;
    }
}
