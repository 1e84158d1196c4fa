/*
 * Keeps a foreground location service alive and feeds each position into shared state and into the
 * outgoing message queue. onCreate loads the stored configuration, posts the notification,
 * registers the battery receiver, schedules TareaComprobaciones and TareaEnvio on one timer,
 * requests location updates and arms a repeating AlarmReceiver alarm. Fixes arrive in
 * onLocationChanged, which updates the CVariablesGlobales state and stores POSICION messages in
 * BixpeDB for ClienteTCP.EnviarInformacion to send. Bound clients reach the instance through
 * LocalBinder to register the phone, start tracking or close it. Parar undoes the onCreate
 * registrations once, whichever of onDestroy or CerrarServicio reaches it first.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import elretra.bixpe.dispositivos.android.localizacion.activity.SliderActivity;

import java.util.Date;
import java.util.Timer;

/**
 * The tracking service: runs in the foreground, reads battery and signal, runs the periodic checks
 * and sends on a timer, and queues the phone's position while it is registered.
 */
public class BixpeService extends Service implements LocationListener
{
    private static String TAG = "BixpeService";
    private static final String CHANNEL_ID = "channel_bixpeloc_servicio";
    private static final int NOTIFICATION_ID = 75130001;

    /**
     * Handed to every client in onBind; clients cast it back to LocalBinder to get this instance,
     * which only works inside the app's own process.
     */
    private final IBinder m_Binder = new LocalBinder();

    private CVariablesGlobales m_vg;
    private Configuracion m_Configuracion;
    private LectorNivelBateria m_LectorNivelBateria;
    private LectorNivelGSM m_LectorNivelGSM;
    private Timer m_Timer;
    private LocationManager m_LocationManager;
    private PowerManager.WakeLock m_WakeLock;
    private Location m_UltimaLocalizacion;
    /**
     * Wall-clock milliseconds of the last GPS fix (and below, of the last network fix); both stay
     * 0 until that provider delivers, so checkLocationStatus sees them as older than any timeout.
     */
    private long m_FechaUltimoGPS;
    private long m_FechaUltimoNetwork;
    /**
     * Time of the last queued POSICION message, null until the first one; it throttles the queuing
     * in onLocationChanged, not the fixes themselves.
     */
    private Date m_FechaUltimaPosicionEncolada;

    public class LocalBinder extends Binder
    {
        public BixpeService getService()
        {
            return BixpeService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        m_vg = CVariablesGlobales.getInstanceWithInit(this);
        m_Configuracion = Configuracion.getInstance();
        // Loaded before anything reads m_Configuracion, so the send period scheduled below and the
        // MetodoLocalizacion used by ReiniciarLocalizacion come from the stored row, not the
        // defaults.
        m_vg.DB.LeerConfiguracion();

        MostrarNotificacionPrimerPlano();

        m_LectorNivelBateria = new LectorNivelBateria();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level at
        // once as well as later changes; Parar unregisters it.
        registerReceiver(m_LectorNivelBateria, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        m_LectorNivelGSM = new LectorNivelGSM();

        m_Timer = new Timer(true);
        // Both tasks wait one full period before their first run; with SegundosEnvio 60,
        // TareaEnvio first runs after 60000 ms and then every 60000 ms.
        m_Timer.schedule(new TareaComprobaciones(this), Constantes.NUM_SEGUNDOS_COMPROBACIONES * 1000L, Constantes.NUM_SEGUNDOS_COMPROBACIONES * 1000L);
        m_Timer.schedule(new TareaEnvio(), m_Configuracion.SegundosEnvio * 1000L, m_Configuracion.SegundosEnvio * 1000L);

        m_LocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Called only after m_LocationManager is set, since ReiniciarLocalizacion returns at once
        // while it is null.
        ReiniciarLocalizacion();

        // The alarm starts the service again if the system has stopped it.
        AlarmManager alarmas = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP wakes the device; being inexact, the system may shift firings to
        // batch them. CerrarServicio cancels it with an equal PendingIntent.
        alarmas.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, IntentoAlarma());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after killing it; the intent is
        // ignored, as all setup happens in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_Binder;
    }

    /**
     * Unless the application is closing, BixpeServiceReinstall starts the service again.
     */
    @Override
    public void onDestroy()
    {
        // Parar comes first so the timer and location updates stop even when the service is about
        // to be started again; after CerrarServicio it finds m_Timer null and does nothing.
        Parar();
        if (!m_vg.TerminandoAplicacion)
        {
            sendBroadcast(new Intent(this, BixpeServiceReinstall.class));
        }
        super.onDestroy();
    }

    private PendingIntent IntentoAlarma()
    {
        // Request code 0 and an intent for the same receiver yield a PendingIntent equal to the
        // one armed in onCreate, which is what lets cancel in CerrarServicio find the alarm.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void MostrarNotificacionPrimerPlano()
    {
        // Channels exist from Android 8 on; creating one with an existing id again does not add a
        // second channel, and IMPORTANCE_LOW shows it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel canal = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(canal);
        }

        Intent intent = new Intent(this, SliderActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // startForeground keeps the process in the foreground with this notification; tapping it
        // opens SliderActivity, and setOngoing keeps the user from swiping it away.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.small_logo_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.EstadoTipoPosicionLocalizacionActiva))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build());
    }

    /**
     * Asks again for updates from the providers that MetodoLocalizacion names. Nothing is asked
     * while location is not granted.
     */
    public void ReiniciarLocalizacion()
    {
        // onCreate assigns m_LocationManager just before its first call; this guard covers any
        // call made earlier.
        if (m_LocationManager == null)
            return;

        // Old registrations go first, so each call leaves at most one registration per provider, a
        // provider dropped from MetodoLocalizacion stops delivering, and without permission none
        // remain.
        m_LocationManager.removeUpdates(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            Utiles.GrabarLog("Localizacion no concedida");
            return;
        }

        // AMBOS requests both providers, SOLO_GPS only GPS_PROVIDER and SOLO_CELDA only
        // NETWORK_PROVIDER. Updates come on the main looper whatever thread calls this, so
        // onLocationChanged runs on the main thread.
        EMetodoLocalizacion metodo = m_Configuracion.MetodoLocalizacion;
        try
        {
            if (metodo != EMetodoLocalizacion.SOLO_CELDA)
                m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constantes.TIEMPO_LOCATIONUPDATES,
                        Constantes.METROS_LOCATIONUPDATES, this, Looper.getMainLooper());
            if (metodo != EMetodoLocalizacion.SOLO_GPS)
                m_LocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Constantes.TIEMPO_LOCATIONUPDATES,
                        Constantes.METROS_LOCATIONUPDATES, this, Looper.getMainLooper());
        }
        catch (Exception ex)
        {
            // If the GPS request throws, for example on a device without that provider, the
            // network request after it is skipped as well.
            Log.e(TAG, "ReiniciarLocalizacion: " + ex.getMessage());
        }
    }

    /**
     * Each fix updates Estado and UltimaPosicion; while registered, a POSICION message is queued
     * at most once every SegundosGPS seconds.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        // Anything not from GPS_PROVIDER is stamped and flagged as a network fix.
        boolean esGPS = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The suspension modes and the battery optimisation exist from Android 6 on.
        boolean suspension = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isDeviceIdleMode();
        // optimizacion is true below Android 6, where no exemption exists, and on newer versions
        // while this package is not exempt.
        boolean optimizacion = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !pm.isIgnoringBatteryOptimizations(getPackageName());

        m_UltimaLocalizacion = location;
        if (esGPS)
        {
            m_FechaUltimoGPS = System.currentTimeMillis();
            m_vg.Estado.GPSFijado = true;
        }
        else
        {
            m_FechaUltimoNetwork = System.currentTimeMillis();
            m_vg.Estado.NetworkFijado = true;
        }

        // Created on the first fix; later fixes update the same object in place.
        if (m_vg.UltimaPosicion == null)
            m_vg.UltimaPosicion = new CPosicion();
        m_vg.UltimaPosicion.Actualizar(location, m_Configuracion.NumMinutosAjuste, esGPS ? ETipoPosicion.GPS : ETipoPosicion.NETWORK,
                m_vg.Estado.NivelBateria, m_vg.Estado.NivelGSM, location.getTime(), suspension, suspension, optimizacion);

        Date ahora = new Date();
        // An empty Id means the phone is not registered, so nothing is queued. With SegundosGPS
        // 30, a fix 20 seconds after the last queued one is skipped and one 35 seconds after is
        // queued; every fix still updates UltimaPosicion above.
        if (m_Configuracion.Id.length() > 0 && (m_FechaUltimaPosicionEncolada == null
                || Utiles.ObtenerSegundosDiferencia(ahora, m_FechaUltimaPosicionEncolada) >= m_Configuracion.SegundosGPS))
        {
            // Stamped with the queuing time, not the fix time, so the interval counts from the
            // last queued message.
            m_FechaUltimaPosicionEncolada = ahora;
            // The message goes into the database queue, not to the server;
            // ClienteTCP.EnviarInformacion sends it later, oldest first.
            m_vg.DB.GrabarMensaje(Utiles.ObtenerRootXML() + Utiles.ObtenerCabeceraXML(Constantes.OPERACION_POSICION, "", true) + Utiles.ObtenerFinRootXML());
        }
    }

    /**
     * Provider status and on/off events are not handled here; checkLocationStatus polls the
     * providers instead.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    /**
     * Refreshes the providers' state and the fixed flags, and asks again for updates when a
     * provider was switched on or off.
     */
    public void checkLocationStatus()
    {
        long ahora = System.currentTimeMillis();
        boolean gps = Utiles.EstaGPSHabilitado(this);
        boolean network = Utiles.EstaNetworkHabilitado(this);
        // cambio compares with the previous poll, so updates are requested again only when a
        // provider was switched, not on every call.
        boolean cambio = gps != m_vg.Estado.GPSActivado || network != m_vg.Estado.NetworkActivado;

        m_vg.Estado.GPSActivado = gps;
        m_vg.Estado.NetworkActivado = network;
        m_vg.Estado.GPSTesteado = true;
        m_vg.Estado.NetworkTesteado = true;
        // A fix counts only while younger than the timeout, in milliseconds; this clears a flag
        // set by onLocationChanged once no fix has come for that long, or when the provider is
        // off.
        m_vg.Estado.GPSFijado = gps && ahora - m_FechaUltimoGPS < Constantes.TIMEOUT_POSICION_GPS;
        m_vg.Estado.NetworkFijado = network && ahora - m_FechaUltimoNetwork < Constantes.TIMEOUT_POSICION_NETWORK;

        if (cambio)
            ReiniciarLocalizacion();
    }

    /**
     * Null while no location is known.
     */
    public Location getLastLocation()
    {
        return m_UltimaLocalizacion;
    }

    /**
     * Keeps the CPU awake until the next round of checks.
     */
    public void ActivarWakeLock()
    {
        if (m_WakeLock == null)
        {
            // Created once and not reference-counted, so repeated calls renew a single lock
            // instead of stacking acquisitions, and one release frees it.
            m_WakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bixpe:localizacion");
            m_WakeLock.setReferenceCounted(false);
        }
        // The timeout is two check periods in milliseconds; with NUM_SEGUNDOS_COMPROBACIONES 60 it
        // is 120000 ms, so the lock outlasts the next round even if it runs late, and lapses by
        // itself if nobody renews it.
        m_WakeLock.acquire(2L * Constantes.NUM_SEGUNDOS_COMPROBACIONES * 1000);
    }

    /**
     * Registers this phone with the activation key. On success Id, Password and
     * NombreDispositivo are saved; a refused key leaves Id empty.
     */
    public void RealizarRegistroPorPassword(String pPassword, String pNombre, String pTelefono)
    {
        // Cleared before asking, so a network failure, for which ObtenerInstalacionAutorizada also
        // returns null, leaves the phone unregistered too. The request is a blocking HTTP call, so
        // callers must be off the main thread.
        m_Configuracion.Id = "";
        m_Configuracion.Password = "";
        String [] registro = m_vg.ClienteTCP.ObtenerInstalacionAutorizada(Constantes.OPERACION_OBTENERINSTALACIONESAUTORIZADAPASSWORD,
                pPassword, pNombre, pTelefono, Imei());
        if (registro != null)
        {
            m_Configuracion.NombreDispositivo = pNombre;
            GrabarRegistro(registro);
        }
    }

    /**
     * Registers this phone by its IMEI, once the server knows it.
     */
    public void RealizarRegistroPorImei()
    {
        String imei = Imei();
        // Without an IMEI the server is not asked and the stored registration is left as it was.
        if (imei.length() == 0)
            return;

        String [] registro = m_vg.ClienteTCP.ObtenerInstalacionAutorizada(Constantes.OPERACION_OBTENERINSTALACIONESAUTORIZADA, imei);
        if (registro != null)
        {
            GrabarRegistro(registro);
        }
    }

    private void GrabarRegistro(String [] pRegistro)
    {
        // pRegistro always has two elements, as ObtenerInstalacionAutorizada splits at the first
        // '|' only when one appears past index 0: "12|abc|x" gives Id "12" and Password "abc|x".
        // The configuration is saved right away.
        m_Configuracion.Id = pRegistro[0];
        m_Configuracion.Password = pRegistro[1];
        m_vg.DB.GrabarConfiguracion();
    }

    /**
     * Any exception from Utiles.ObtenerImei yields an empty string, which RealizarRegistroPorImei
     * takes as no IMEI.
     */
    private String Imei()
    {
        try
        {
            return Utiles.ObtenerImei(this);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public void RealizarTareasArranqueRegistrado()
    {
        // The two entry points differ only in the motive text passed on to Estado.Enviar.
        RealizarTareasArranque("INICIO");
    }

    public void RealizarTareasArranqueRegistradoDesdeEmpresa()
    {
        RealizarTareasArranque("INICIO EMPRESA");
    }

    /**
     * Starts locating and sends the first status, off the caller's thread.
     */
    private void RealizarTareasArranque(final String pMotivo)
    {
        m_vg.DB.CambiarEstadoMantenerAbiertoServicio(1);
        // Location restarts on the caller's thread; the network work below goes to a new thread.
        ReiniciarLocalizacion();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Estado.Enviar runs before EnviarInformacion, which then sends the queued
                // messages oldest first and stops at the first failure.
                m_vg.Estado.Enviar(pMotivo, BixpeService.this);
                m_vg.ClienteTCP.EnviarInformacion();
            }
        }).start();
    }

    /**
     * Stops everything and the service; it is not started again.
     */
    public void CerrarServicio()
    {
        // Set first so that onDestroy, reached through stopSelf, sends no broadcast to
        // BixpeServiceReinstall.
        m_vg.TerminandoAplicacion = true;
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(IntentoAlarma());
        Parar();
        // stopForeground(true) also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    private void Parar()
    {
        // m_Timer doubles as the running flag: the teardown runs once, so a second call after
        // CerrarServicio does nothing and the receiver is never unregistered twice, which would
        // throw.
        if (m_Timer != null)
        {
            m_Timer.cancel();
            m_Timer = null;
            m_LocationManager.removeUpdates(this);
            unregisterReceiver(m_LectorNivelBateria);
            if (m_LectorNivelGSM != null)
            {
                // A failure stopping the signal reader is ignored so the wake lock below is still
                // released.
                try
                {
                    m_LectorNivelGSM.Parar();
                }
                catch (Exception ex)
                {
                }
            }
            // Released only while held, as the timed acquire may already have run out.
            if (m_WakeLock != null && m_WakeLock.isHeld())
                m_WakeLock.release();
        }
    }
}
