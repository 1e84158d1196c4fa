package elretra.bixpe.dispositivos.android.localizacion;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elretra.bixpe.dispositivos.android.localizacion.activity.SliderActivity;
import elretra.bixpe.dispositivos.android.localizacion.activity.activity_permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, from the manifest's launcher intent, and prints what each
 * screen shows: the permissions screen while location is not granted, the slides once it is.
 * The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest
{
    @Test
    public void arrancaDesdeElLanzador() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(lanzador);
        assertEquals(SliderActivity.class.getName(), lanzador.getComponent().getClassName());

        // Sin permiso de localización: la primera pantalla es la de permisos.
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, lanzador).setup().get();
        Intent siguiente = shadowOf(slider).getNextStartedActivity();
        assertEquals(activity_permissions.class.getName(), siguiente.getComponent().getClassName());
        Activity permisos = Robolectric.buildActivity(activity_permissions.class, siguiente).setup().get();
        String textoPermisos = Mostrar("Pantalla de permisos", permisos);
        assertTrue(textoPermisos.contains(app.getString(R.string.AppNecesitaLocalizacionTitulo)));

        // Con el permiso concedido (y la app fuera de la optimización de batería): las diapositivas.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Anfitrion.ArrancarServicio();
        slider = Robolectric.buildActivity(SliderActivity.class, lanzador).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(slider.findViewById(R.id.view_pager));
        Mostrar("Diapositivas", slider);
        Anfitrion.PararServicio();
    }

    /** Prints the texts that the screen shows, one a line, and returns them. */
    static String Mostrar(String titulo, Activity actividad)
    {
        StringBuilder texto = new StringBuilder();
        Recorrer(actividad.getWindow().getDecorView(), texto);
        System.out.println("===== " + titulo + " (" + actividad.getClass().getSimpleName() + ") =====");
        System.out.println(texto);
        return texto.toString();
    }

    private static void Recorrer(View vista, StringBuilder texto)
    {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            texto.append(((TextView) vista).getText()).append('\n');
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                Recorrer(((ViewGroup) vista).getChildAt(i), texto);
    }
}
