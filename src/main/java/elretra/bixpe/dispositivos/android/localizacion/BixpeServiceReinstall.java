/*
 * Restarts the location service when the broadcast arrives, then briefly binds to it so the
 * running service can restart its localization. onReceive hands the work to ArrancarServicio.
 * ArrancarServicio starts the service and binds it through the application context. The connection
 * callback reads the global singletons and, unless the application is closing, stores state 1 in
 * the database and calls ReiniciarLocalizacion. It then unbinds itself.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * Restarts BixpeService whenever this receiver gets its broadcast, then binds it once so that,
 * unless the application is closing, its localization is restarted.
 */
public class BixpeServiceReinstall extends BroadcastReceiver
{

    /**
     * Both fields are filled from the global singletons only inside onServiceConnected, so they
     * stay null until the first connection arrives.
     */
    private CVariablesGlobales m_vg;
    private Configuracion m_configuracion;
    /**
     * Null until ArrancarServicio builds it; each broadcast replaces it with a new intent.
     */
    public Intent m_intentServicio;

    public BixpeServiceReinstall()
    {
        m_intentServicio = null;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("BixpeServiceReinstall","onReceive: ");
        ArrancarServicio(context);
        Log.e("BixpeServiceReinstall","onReceive end: ");
    }

    /**
     * Starting the service keeps it alive after the unbind. The bind, with BIND_AUTO_CREATE, also
     * creates the service if it is not yet running.
     */
    private void ArrancarServicio(Context context)
    {

        Log.i("BixpeServiceReinstall :", "Arrancando servicio ...");


        // A new connection object is built on each call, so every broadcast gets its own one-shot
        // binding.
        ServiceConnection conexion = new ServiceConnection()
            {


                @Override
                public void onServiceConnected(ComponentName className,IBinder service)
                {
                    Log.i("BixpeServiceReinstall :", "Conectado servicio ...");
                    m_vg = CVariablesGlobales.getInstance();
                    m_configuracion = Configuracion.getInstance();




                    //Si estamos cerrando la aplicación no dejamos que todo se reinicie
                    if (m_vg.TerminandoAplicacion==false)
                    {
                        m_vg.DB.CambiarEstadoMantenerAbiertoServicio(1);
                        Log.i("BixpeServiceReinstall :", "Reiniciando localización ...");
                        // The restart goes through the service reference kept in the global
                        // singleton, not through the binder passed to this callback.
                        m_vg.BService.ReiniciarLocalizacion();
                    }
                    // The unbind runs whether or not the restart ran, and it uses the same
                    // application context as the bind.
                    context.getApplicationContext().unbindService(this);
                }


                @Override
                public void onServiceDisconnected(ComponentName arg0)
                {
                    // Clears the shared service reference when the connection is lost, so other
                    // users of BService must expect null.
                    m_vg.BService = null;
                }
            };


        m_intentServicio = new Intent(context, BixpeService.class);

        // startForegroundService exists from API 26. A service started that way is expected to
        // call startForeground soon afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            context.startService(m_intentServicio);
        }
        else
        {
            context.startForegroundService(m_intentServicio);
        }
        // A receiver's own context may not bind services.
        context.getApplicationContext().bindService(m_intentServicio, conexion, Context.BIND_AUTO_CREATE);


    }
}
