/*
 * Performs a location service's periodic housekeeping on a timer thread, using the
 * CVariablesGlobales and Configuracion singletons and the owning BixpeService as shared state.
 * Each run first handles Doze mode and asks the service to check location status. When the
 * next-periodic time has been reached, or on every tenth cycle, it refreshes the battery level,
 * tries IMEI registration while no Id exists, closes the service or refreshes its alive mark, and
 * sends a PING. Once more than an hour has passed, it posts notifications for missing fine
 * location permission, active battery optimization or disabled GPS. The constructor must create
 * the notification channel before any of these notifications are posted.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import elretra.bixpe.dispositivos.android.localizacion.activity.SliderActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

public class TareaComprobaciones extends TimerTask
{
    CVariablesGlobales m_variablesGlobales;
    Configuracion m_Configuracion;

    public BixpeService m_BixpeService;

    /**
     * Counts IMEI registration attempts for the lifetime of this task and is never reset, so after
     * ten unsuccessful attempts no further automatic registration is tried.
     */
    private int m_numIntentosRegistro;

    /**
     * Shared by EnviarPing and ComprobarEstodosDOZE, so a Doze status send also delays the next
     * PING, and a PING delays the next Doze send.
     */
    private Date m_FechaProximoEstado;
    private Date m_FechaProximoPeriodico;
    /**
     * Baseline for the hourly permission and battery-optimization notification check.
     */
    private Date m_FechaUltimoPeriodicoPermisos;

    private boolean m_UltimoEstadoActivacionGPS;

    private static final String CHANNEL_ID="channel_bixpeloc_01";
    /**
     * Each notification kind has a fixed id, so posting it again replaces the previous one instead
     * of stacking duplicates.
     */
    private static final int NOTIFICATION_ID1    =75130005;
    private static final int NOTIFICATION_ID2   = 75130006;
    private static final int NOTIFICATION_ID3   = 75130008;
    private static final int SUMMARY_ID    = 75130007;
    
    private int m_NumCiclo;
    private int m_NumCicloEstado;
    
    /**
     * Groups the permission notifications so that the summary posted by
     * ComprobarPermisoLocalizacion_OptimizacionBateria collapses them together.
     */
    String         NOTIFICATION_GROUP_KEY = "elretra.bixpe.NOTIFICATION.01";

    
    public TareaComprobaciones(BixpeService aService)
    {
        m_variablesGlobales=CVariablesGlobales.getInstance();
        m_Configuracion=Configuracion.getInstance();

        m_BixpeService=aService;
        m_numIntentosRegistro=0;

        // Set to now, so the first Doze status can be sent on the first run and the first PING as
        // soon as any time has passed.
        m_FechaProximoEstado=new Date();
        m_FechaProximoPeriodico=new Date();
        
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());
        // Starting two hours in the past makes the first run see a gap above one hour (now minus
        // (now minus 2h) = 2h > 1h), so the notifications are checked immediately.
        cal.add(Calendar.HOUR,-2);
        m_FechaUltimoPeriodicoPermisos=cal.getTime();

        
        m_UltimoEstadoActivacionGPS=false;
         
        m_NumCiclo=0;
        m_NumCicloEstado=3;
        
        
        
        // The channel is created here because every notification builder in this class refers to
        // CHANNEL_ID.
        createNotificationChannel(m_BixpeService.getApplicationContext());

    }


    /**
     * Runs inside the periodic block: if the database flag says the service should not stay open,
     * the service is closed; otherwise the alive timestamp is refreshed.
     */
    private void RealizarControlServicio()
    {
        if (m_variablesGlobales.DB.ObtenerMantenerAbiertoServicio()==false)
        {
            Utiles.GrabarLog("cerrando servicio");
            m_BixpeService.CerrarServicio();
        }
        else
        {
            Utiles.GrabarLog("actualizando alive");
            m_variablesGlobales.DB.ActualizarAliveEstadoServicio();
        }
    }

    /**
     * Acts only while the configuration has an empty Id and the registration type constant is
     * IMEI; each run within the periodic block spends one of the ten allowed attempts.
     */
    private void RealizarRegistroSiNecesario()
    {

        if (m_Configuracion!=null && m_Configuracion.Id.length()==0)
        {
            Utiles.GrabarLog("intentando realizar registro");
            if (Constantes.TIPO_REGISTRO_APLICAR==TipoRegistro.IMEI)
            {
                Utiles.GrabarLog("intentando realizar registro");
                if (m_numIntentosRegistro<10)
                {
                    Utiles.GrabarLog("intentando realizar registro. aun no se supero numero maximo");
                    m_BixpeService.RealizarRegistroPorImei();

                    // Registration may fill in the Id during the call, so the startup tasks for a
                    // registered device run right away instead of waiting for another cycle.
                    if (m_Configuracion.Id.length()>0)
                       m_BixpeService.RealizarTareasArranqueRegistrado();

                    m_numIntentosRegistro++;
                }
            }
        }

    }

    public void ComprobarGPSHabilitado()
    {
        if (m_BixpeService!=null)
            m_BixpeService.checkLocationStatus();
    }


    /**
     * Requires a registered Id and sends only once the current time is strictly past the shared
     * next-status time; each run adds NUM_MINUTOS_PING_ESTADO × 60000 ms to now to set the next
     * time.
     */
    private void EnviarPing()
    {
        if (m_Configuracion!=null && m_Configuracion.Id.length()>0)
        {
            Date ahora=new Date();
            if (ahora.getTime()>m_FechaProximoEstado.getTime())
            {
                m_variablesGlobales.Estado.Enviar("PING", m_BixpeService.getApplicationContext());

                long Proxima=ahora.getTime();
                Proxima+=(Constantes.NUM_MINUTOS_PING_ESTADO*60*1000);
                m_FechaProximoEstado.setTime(Proxima);
            }
        }

    }


    /**
     * Only on API 23 and later. While the device is idle, it sends a Doze status at most every
     * five minutes, refreshes and timestamps the last position, and pushes data through the TCP
     * client. While it is not idle, it asks the service for a wake lock instead.
     */
    private void ComprobarEstodosDOZE(Context aContext)
    {
        PowerManager pm = (PowerManager) aContext.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (pm.isDeviceIdleMode()) {

                Date ahora=new Date();

                long tiempo=ahora.getTime();

                // Next status time too far ahead (e.g. clock change): reset it to now
                if (m_FechaProximoEstado.getTime()-ahora.getTime()>5*60*1000)
                    m_FechaProximoEstado.setTime(ahora.getTime());

                Log.i("TEST DOZE","MODO DOZE ACTIVO");

                if (ahora.getTime()>=m_FechaProximoEstado.getTime())
                {
                    m_variablesGlobales.Estado.Enviar("DOZE MODE ON - GPS: "+false+" - NETWORK: "+false, aContext);

                    // Adds 300000 ms (5 × 60 × 1000), so the next Doze status is sent no sooner
                    // than five minutes after this one.
                    tiempo+=(5*60*1000);
                    m_FechaProximoEstado.setTime(tiempo);

                    if (m_variablesGlobales.Estado.GPSActivado)
                    {
                        Location ultimaLocalizacion=m_BixpeService.getLastLocation();

                        if (ultimaLocalizacion!=null) {

                            boolean lbModoSuspension=false;
                            boolean lbOptimizacionBateria=true;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                lbModoSuspension=pm.isDeviceIdleMode();
                                lbOptimizacionBateria=!pm.isIgnoringBatteryOptimizations(aContext.getPackageName());
                            }


                            // The position is rebuilt from the service's last known fix, with
                            // flags for idle mode and whether battery optimization still applies
                            // to this package.
                            if (m_variablesGlobales!=null && m_variablesGlobales.UltimaPosicion!=null)
                                m_variablesGlobales.UltimaPosicion.Actualizar(ultimaLocalizacion, m_Configuracion.NumMinutosAjuste, ETipoPosicion.GPS,
                                    m_variablesGlobales.Estado.NivelBateria, m_variablesGlobales.Estado.NivelGSM, ultimaLocalizacion.getTime(), lbModoSuspension,true, lbOptimizacionBateria);
                        }

                        if (m_variablesGlobales.UltimaPosicion != null) {

                            Date ahora2 = new Date();

                            // Formats now as UTC wall-clock text and parses it back in the default
                            // zone, so the stored instant carries UTC clock fields. For example,
                            // at 14:00 in UTC+2 the text reads 12:00, which parses as 12:00 local
                            // time.
                            SimpleDateFormat formatoUTC = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            formatoUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date fechaUTC = new Date(formatoUTC.format(ahora2));

                            Log.i("Ultima posición", m_variablesGlobales.UltimaPosicion.toXML());

                            m_variablesGlobales.UltimaPosicion.Fecha.setTime(fechaUTC.getTime());
                            m_variablesGlobales.UltimaPosicion.EstadoBateria=m_variablesGlobales.Estado.NivelBateria;

                            // Only registered devices store the position message, built as a root
                            // element with a position-operation header and saved through
                            // GrabarMensaje.
                            if (m_Configuracion.Id.length()>0)
                            {
                                String xmlDatos=Utiles.ObtenerRootXML();
                                xmlDatos+=Utiles.ObtenerCabeceraXML(Constantes.OPERACION_POSICION,"",true);
                                xmlDatos+=Utiles.ObtenerFinRootXML();

                                m_variablesGlobales.DB.GrabarMensaje(xmlDatos);
                                Utiles.GrabarLog(xmlDatos);
                            }
                        }
                        else
                            Log.i("Ultima posición","null");

                    }
                    else
                    {
                        // With GPS not active, the last position is cleared.
                        m_variablesGlobales.UltimaPosicion=null;

                    }

                    // Runs after every Doze status send, whether or not GPS is active.
                    m_variablesGlobales.ClienteTCP.EnviarInformacion();
                }

            } else {

                Log.i("TEST DOZE","MODO DOZE NO ACTIVO");

                if (m_BixpeService!=null)
                {
                    m_BixpeService.ActivarWakeLock();
                }
            }

        }


    }



    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast; registering a null receiver returns the
     * last battery intent without subscribing. For example, level 45 with scale 50 gives 90.0,
     * stored as 90. If either extra is missing the stored level becomes -1, and any exception
     * leaves the previous level unchanged.
     */
    private void ActualizarNivelBateria()
    {
        try
        {
            Intent batteryStatus = m_BixpeService.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            double batteryPct = -1;

            if (level >= 0 && scale > 0)
                batteryPct = level / (double) scale *100;

            m_variablesGlobales=CVariablesGlobales.getInstance();

            if (m_variablesGlobales!=null && m_variablesGlobales.Estado != null)
            {
                m_variablesGlobales.Estado.NivelBateria=(int)batteryPct;
            }
        }
        catch (Exception ex)
        {
        }
    }
    
    @Override
    public void run()
    {
        // Nothing runs without a service or while the application is closing.
        if (m_BixpeService!=null && Utiles.CerrandoAplicacion()==false)
        {
            m_NumCiclo++;
            ComprobarEstodosDOZE(m_BixpeService);
            
            ComprobarGPSHabilitado();

            Date ahora=new Date();
            if (m_FechaProximoPeriodico.getTime()-ahora.getTime()>5*60*1000)
                m_FechaProximoPeriodico.setTime(ahora.getTime());

            if (ahora.getTime()>=m_FechaProximoPeriodico.getTime() || (m_NumCiclo%10)==0)
            {
                m_NumCiclo=0;

                // A failure in one step is logged and skips the remaining steps of this block
                // without stopping the timer.
                try
                {
                    Utiles.GrabarLog("Ejecutar periodicas");

                    ActualizarNivelBateria();
                    RealizarRegistroSiNecesario();
                    RealizarControlServicio();
                    EnviarPing();
                }
                catch (Exception e)
                {
                    Utiles.GrabarLog("Excepcion comprobaciones:"+e.getMessage());
                }
            }

            // A negative gap means the clock moved backwards, so the baseline is reset to now
            // instead of waiting for the clock to catch up.
            if ((ahora.getTime()-m_FechaUltimoPeriodicoPermisos.getTime())<0)
            {
                m_FechaUltimoPeriodicoPermisos.setTime(ahora.getTime());
                Log.e("Tarea comprobaciones","error en fecha permisos");
            }

            // 3600000 ms is one hour; the baseline is reset before notifying so the check waits
            // another hour.
            if ((ahora.getTime()-m_FechaUltimoPeriodicoPermisos.getTime())>60*60*1000)
            {
                m_FechaUltimoPeriodicoPermisos.setTime(ahora.getTime());
                ComprobarPermisoLocalizacion_OptimizacionBateria(m_BixpeService.getApplicationContext());
            }


        }
    }
    
    /**
     * Only on API 23 and later. It builds up to three notifications, each only when its condition
     * holds, posts them under their fixed ids, and adds a group summary when more than one was
     * posted.
     */
    private void ComprobarPermisoLocalizacion_OptimizacionBateria(Context aContext)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The new-task and clear-task flags let the activity start from a non-activity context
            // and replace any existing task; the immutable pending intent is shared by the
            // permission and battery notifications.
            Intent intent = new Intent(aContext,SliderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            
            PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            
            
            NotificationCompat.Builder mBuilder1=null;
            NotificationCompat.Builder mBuilder2=null;
            
            NotificationCompat.Builder mBuilderGPS=null;

            if (Permissions.AllowedFineLocation(aContext) == false)
            {
                mBuilder1 =
                        new NotificationCompat.Builder(aContext, CHANNEL_ID)
                                .setSmallIcon(R.drawable.app_icon)
                                .setContentTitle(aContext.getString(R.string.AppNecesitaLocalizacionTitulo))
                                .setContentText(aContext.getString(R.string.PermisosTexto1))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(aContext.getString(R.string.PermisosTexto1a)))
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                                        .setGroup(NOTIFICATION_GROUP_KEY)
                                        .setContentIntent(pendingIntent)
                                        .setAutoCancel(true);

            }

            String packageName = aContext.getPackageName();
            PowerManager pm = (PowerManager) aContext.getSystemService(Context.POWER_SERVICE);

            if (!pm.isIgnoringBatteryOptimizations(packageName))
            {
                mBuilder2 =
                        new NotificationCompat.Builder(aContext, CHANNEL_ID)
                                .setSmallIcon(R.drawable.app_icon)
                                .setContentTitle(aContext.getString(R.string.BatteryOptimization_tittle))
                                .setContentText(aContext.getString(R.string.BatteryOptimizationDescription1))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(aContext.getString(R.string.BatteryOptimizationDescription1)))
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                                .setGroup(NOTIFICATION_GROUP_KEY)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true);
            }

            if (Utiles.EstaGPSHabilitado(aContext)==false)
            {
                // The GPS notification sets no content intent, so tapping it only dismisses it.
                mBuilderGPS =
                        new NotificationCompat.Builder(aContext, CHANNEL_ID)
                                .setSmallIcon(R.drawable.app_icon)
                                .setContentTitle(aContext.getString(R.string.EstadoGPSDesactivadoTitle))
                                .setContentText(aContext.getString(R.string.AppNecesitaLocalizacionTexto30))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(aContext.getString(R.string.PermisosTexto1a)))
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                                        .setGroup(NOTIFICATION_GROUP_KEY)
                                        .setAutoCancel(true);

            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(aContext);

            int numNotificaciones=0;

            if (mBuilder1 != null) {

                notificationManager.notify(NOTIFICATION_ID1, mBuilder1.build());
                numNotificaciones+=1;
            }

            if (mBuilder2!=null) {

                notificationManager.notify(NOTIFICATION_ID2, mBuilder2.build());
                numNotificaciones+=1;
            }


            if (mBuilderGPS!=null) {

                notificationManager.notify(NOTIFICATION_ID3, mBuilderGPS.build());
                numNotificaciones+=1;
            }

            // A summary is posted only for two or three notifications; a single notification is
            // shown alone.
            if (numNotificaciones>1) {

                Notification summaryNotification =
                        new NotificationCompat.Builder(aContext, CHANNEL_ID)
                                .setContentTitle(aContext.getString(R.string.ConfigureBixpeTitulo))
                                .setSmallIcon(R.drawable.small_logo_icon)
                                //build summary info into InboxStyle template
                                .setStyle(new NotificationCompat.InboxStyle()
                                        .addLine(aContext.getString(R.string.ConfigureBixpeTxt1))
                                        .addLine(aContext.getString(R.string.ConfigureBixpeTxt2))
                                        .setSummaryText(aContext.getString(R.string.ConfigureBixpeTitulo)))
                                //specify which group this notification belongs to
                                .setGroup(NOTIFICATION_GROUP_KEY)
                                //set this notification as the summary for the group
                                .setGroupSummary(true)
                                .build();

                notificationManager.notify(SUMMARY_ID, summaryNotification);
            }
            
        }
    }
    
    /**
     * Notification channels exist only from API 26; on older versions this does nothing, and the
     * compat builders ignore the channel id.
     */
    private void createNotificationChannel(Context aContext)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = aContext.getString(R.string.app_name);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            
            NotificationManager notificationManager = aContext.getSystemService(NotificationManager.class);
            
            notificationManager.createNotificationChannel(channel);
        }
    }

}
