/*
 * Application class that holds the one Google Analytics tracker shared by the activities and logs
 * an event when the app comes to the foreground. It registers for activity lifecycle callbacks and
 * counts started minus stopped activities; a rise from 0 to 1 marks the foreground unless the last
 * stop came from a configuration change.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BixpeApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    // <--- Control de flujo de actividades
    private int activityReferences = 0;
    /**
     * Set from the most recently stopped activity and read on the next start to suppress a
     * foreground event after a configuration change.
     */
    private boolean isActivityChangingConfigurations = false;
    // --->

    public void onCreate()
    {
        super.onCreate();

        sAnalytics = GoogleAnalytics.getInstance(this);
        // <--- Control de flujo de actividades
        registerActivityLifecycleCallbacks(this); // Listener controlar el lifecycle de las actividades y saber cuantas estan funcionando
        // --->
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two trackers;
     * later calls return the same instance.
     */
    synchronized public Tracker getDefaultTracker()
    {
        if (sTracker == null)
        {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            sTracker.setAppName("BixpeLocalizacionV2");
        }

        return sTracker;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // no op
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // no op
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // no op
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // no op
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        // no op
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // <--- Control de flujo de actividades
        if( ++activityReferences == 1 && !isActivityChangingConfigurations)
        {
            // App enters foreground. Log foreground event here
            Utiles.GenerarEventoAnalytics(sTracker, FirebaseAnalytics.getInstance(this), Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_APP_EN_PRIMER_PLANO);
        }
        // --->
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // <--- Control de flujo de actividades
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        // Example: with one activity open, a rotation stops it with the flag true and the count at
        // 0, so the restart raises it to 1 without an event; leaving with home and returning stops
        // it with the flag false, so the restart sends the event.
        --activityReferences;
        // --->
    }
}
