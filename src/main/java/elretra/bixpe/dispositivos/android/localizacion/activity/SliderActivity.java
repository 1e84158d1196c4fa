/*
 * Routes the app's launch. onCreate either waits for the permissions screen's result or goes
 * straight to IniciarActivity, which builds the three-page pager, reloads the stored configuration
 * and posts ArrancarServicio one second later. A background thread asks the server whether the
 * device conditions were accepted. That check starts right away for a kept session, and from the
 * service-connection callback when no user is logged in. Acceptance finishes the slider into the
 * next screen. Otherwise a non-cancelable dialog leads to TermsOfUseActivity, and onActivityResult
 * turns its answer into signing calls and navigation. m_Connection, m_configuracion and m_vg are
 * shared by these paths and their background tasks.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.BixpeService;
import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.Permissions;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.fragment.FirstSliderFragment;
import elretra.bixpe.dispositivos.android.localizacion.fragment.SecondSliderFragment;
import elretra.bixpe.dispositivos.android.localizacion.fragment.ThirdSliderFragment;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.User;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen that shows a three-page slider. On API 23+ it first sends the user to
 * activity_permissions if fine location is not granted. It then starts and binds BixpeService and
 * decides whether to open HomeActivity or BusinessDeviceDataActivity, or to ask for acceptance of
 * new device conditions.
 */
public class SliderActivity extends AppCompatActivity {

    //region Properties
    public static int PERMISSION_FINE_LOCATION_ID = 1;
    public static int PERMISSION_LOCATION_ID2 = 2;
    public static int PERMISSION_LOCATION_ID3 = 3;
    public static int PERMISSION_LOCATION_ID4 = 4;
    /**
     * Request code for activity_permissions. onActivityResult continues startup under this code
     * whatever result code comes back.
     */
    public static int RESULT_ACTIVITY_PERMISSION = 301;
    Context mContext;
    ViewPager viewPager;
    int position = 0;

    private static final String TAG = "SliderActivity";
    /**
     * The handler and runnable delay ArrancarServicio; they are created in IniciarActivity, so
     * they stay null while onCreate is waiting for the permissions screen.
     */
    private Handler m_HandlerArrancarServicio;
    private Runnable m_ArranqueServicio;
    private Intent m_intentServicio;
    /**
     * Created in ArrancarServicio and reused by unbindService in onStop and onDestroy; it is null
     * until the delayed start has run.
     */
    private ServiceConnection m_Connection;
    CVariablesGlobales m_vg;
    /**
     * Not kept up to date on its own: ArrancarServicio, onStop and onDestroy each refresh it from
     * Utiles.IsServiceRunning just before reading it.
     */
    boolean m_EstabaServicioArrancado;
    boolean m_EstabaServicioLocationArrancado;
    /**
     * Configuration singleton whose Id decides whether the server is asked about device
     * conditions; an empty Id skips that request.
     */
    Configuracion m_configuracion;

    /**
     * Request code for TermsOfUseActivity when it is opened from the new-conditions dialog.
     */
    final int TermsOfUseRequestCode=101;
    private boolean m_accept_conditions = false;

    private boolean m_askedPermission=false;

    //GoogleAnalytics
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    /**
     * Screen name sent to both analytics libraries in onResume.
     */
    private static String screenName = "Inicio";
    //endregion

    //region Override functions
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.e(TAG, "onCreate: SLIDERRRRRRRRRRRRRRR**************");
        super.onCreate(savedInstanceState);
        mContext = this;

        // On API 23+ without fine location, startup is deferred. No layout is set here, and the
        // battery check and IniciarActivity run from onActivityResult once the permissions screen
        // returns. Below API 23 the battery check is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Permissions.AllowedFineLocation(mContext)){
                Intent intent= new Intent(this, activity_permissions.class);

                startActivityForResult(intent, RESULT_ACTIVITY_PERMISSION);
            }
            else
            {
                // The battery screen is launched before the slider content is built, so it appears
                // on top of the slider.
                CheckAppBatteryOptimizations();
                IniciarActivity();
            }
        }
        else
        {
            IniciarActivity();
        }

    }

    /**
     * Opens Activity_battery_optimization only when the system still applies battery optimizations
     * to this package; otherwise nothing happens. FLAG_ACTIVITY_NO_HISTORY removes that screen
     * from the back stack as soon as the user leaves it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void CheckAppBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName))
            {
                Intent intent = new Intent(this, Activity_battery_optimization.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the slider screen and starts the startup checks. It is called from onCreate, or from
     * onActivityResult after the permissions screen. Any exception is only printed, so the steps
     * after the failing one are skipped without notice.
     */
    private void IniciarActivity() {
        try {
            setContentView(R.layout.activity_slider);

            mContext = this;

            //GoogleAnalytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mTracker = ((BixpeApplication)getApplication()).getDefaultTracker();
            //GoogleAnalytics

            Intent intent = getIntent();
            // INIT_PAGE lets a caller open the slider on a given page. The default 0 selects the
            // first fragment added in setupViewPager.
            int init_page = 0;
            if (intent.hasExtra("INIT_PAGE"))
                init_page = intent.getExtras().getInt("INIT_PAGE", 0);

            //region Page Layouts

            viewPager = findViewById(R.id.view_pager);
            //endregion

            //region ServiceToggle
            m_ArranqueServicio = new Runnable() {
                @Override
                public void run() {
                    ArrancarServicio();
                }
            };
            m_HandlerArrancarServicio = new Handler();
            // Posted on the main looper, so ArrancarServicio runs at least a second after the rest
            // of IniciarActivity, including the pager setup and the background session check.
            m_HandlerArrancarServicio.postDelayed(m_ArranqueServicio, 1000);
            //endregion

            Session.initInstance(mContext);
            Session session = Session.getInstance();

            //region Inicializacion URL servidor
            m_configuracion = Configuracion.getInstance();
            //endregion

            //region Referencia al objeto de Variables Globales
            m_vg = CVariablesGlobales.getInstanceContext(getApplicationContext());

            // The two log lines bracket the reload of the configuration through the database of
            // the global variables, which happens before any use of m_configuracion.Id.
            Utiles.GrabarLog("DB Abierta oncreate slider");
            //Recargamos la configuración
            m_vg.DB.LeerConfiguracion();
            Utiles.GrabarLog("Configuracion leída oncreate slider");
            //endregion

            if (session.getLoggedUser() != null && session.getLoggedUser().MaintainSession) {
                User loggedUser = session.getLoggedUser();
                // The analytics user id and custom dimension 1 are both set to the user's name
                // before the background check starts.
                mTracker.set("&uid", loggedUser.Name);
                mTracker.set("&cd1",loggedUser.Name);

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BixpeAPIClient api = new BixpeAPIClient();

                            // Starts as true, so with an empty Id no request is made and
                            // HomeActivity opens directly.
                            boolean itHasBeenAccepted = true;

                            if (!m_configuracion.Id.isEmpty()) {
                                itHasBeenAccepted = api.GetEstadoFirmaDispositivo_LOPD(m_configuracion.Id);
                            }

                            if (itHasBeenAccepted) {
                                // The check runs on the AsyncTask executor, so starting activities
                                // and showing the dialog are posted back with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else
                            {//Mostrar nueva pantalla para aceptar condiciones de uso de dispositivo
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MostrarMensajeNuevasCondiciones();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A failed request is only printed: no navigation happens and the
                            // slider stays on screen.
                            e.printStackTrace();
                        }
                    }
                });



            }


            // The pager is set up even when navigation has already been queued, so the slider
            // shows until the background check answers.
            setupViewPager(viewPager);
            viewPager.setCurrentItem(init_page);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onServiceConnected. It acts only when no user is logged in and a non-empty
     * device Id is configured. In that case it asks the server whether the device conditions were
     * accepted: if they were, BusinessDeviceDataActivity opens and the slider finishes; if not,
     * the new-conditions dialog is shown.
     */
    private void MostrarPantallaUsuario() {
        Session session = Session.getInstance();
        if (session.getLoggedUser() == null) {

            if ((m_configuracion.Id!=null) && (m_configuracion.Id.length()>0))
            {

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BixpeAPIClient api = new BixpeAPIClient();
                            boolean itHasBeenAccepted = api.GetEstadoFirmaDispositivo_LOPD(m_configuracion.Id);

                            if (itHasBeenAccepted) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext, BusinessDeviceDataActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else//Mostrar nueva pantalla para aceptar condiciones de uso de dispositivo
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MostrarMensajeNuevasCondiciones();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });



            }
        }
    }




    /**
     * Starts BixpeService only when it is not already running, then binds unless the slider is
     * finishing. BIND_AUTO_CREATE would create the service for the binding alone.
     */
    private void ArrancarServicio() {

        Log.i(TAG, "Arrancando servicio desde SliderActivity..." );
        // ServiceConnection callbacks arrive on the main thread, so the navigation started from
        // them can touch the UI.
        m_Connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder)
            {
                Log.i(TAG, "Conectado servicio ...");
                // Re-reads the global singleton that IniciarActivity first obtained with a
                // context.
                m_vg = CVariablesGlobales.getInstance();

                Log.i(TAG, "TerminandoAplicacion: " + m_vg.TerminandoAplicacion );
                // While the app is terminating, a connection is ignored and no navigation follows.
                if (!m_vg.TerminandoAplicacion)
                {
                    //region Recargar configuracion Anterior

                    if (m_vg.DB!=null) {
                        // Records service-keep-open state 1 in the database; this is skipped when
                        // DB is null.
                        m_vg.DB.CambiarEstadoMantenerAbiertoServicio(1);
                    }

                    m_configuracion=Configuracion.getInstance();

                    //endregion

                    m_vg.FechaUltimoCheckSuscripcion=null;

                    // The device-conditions check for users who are not logged in starts only
                    // after the service has connected.
                    MostrarPantallaUsuario();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0)
            {
                // Only the service reference in the globals is cleared; m_Connection stays set, so
                // onStop and onDestroy can still pass it to unbindService.
                m_vg.BService = null;
            }
        };

        //Iniciando servicio
        m_EstabaServicioArrancado = Utiles.IsServiceRunning(getApplicationContext());
        m_intentServicio = new Intent(SliderActivity.this, BixpeService.class);
        if (!m_EstabaServicioArrancado)
        {
            // version check is needed to get this.startForegroundService()
            if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.O) {
                this.startService(m_intentServicio);
            }else{
                this.startForegroundService(m_intentServicio);
            }
        }

        // A slider already finished (a kept session has gone on to HomeActivity) only starts the
        // service: its binding would outlive it.
        if (!isFinishing())
            bindService(m_intentServicio, m_Connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate may return without IniciarActivity, for example while the permissions screen is
        // open. In that case mFirebaseAnalytics and mTracker are still null, and the resulting
        // exception is swallowed here.
        try {
            //GoogleAnalytics
            mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            //GoogleAnalytics
        }
        catch (Exception ex){}
    }

    @Override
    protected void onPause() {
        super.onPause();
     }

    /**
     * Unbinds only while the service is running. Any exception from unbindService is caught and
     * logged, so the later repeat in onDestroy can fail without crashing.
     */
    @Override
    protected void onStop() {
        try {
            m_EstabaServicioArrancado = Utiles.IsServiceRunning(getApplicationContext());
            Log.i(TAG, "Slider onStop - service running: " + m_EstabaServicioArrancado);
            if (m_EstabaServicioArrancado) {
                unbindService(m_Connection);
                Log.e(TAG, "Slider onStop - unbind");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Slider onDestroy: " + ex.getMessage());
        }
        super.onStop();
    }

    /**
     * Repeats the onStop check. When onStop has already unbound the connection, unbindService
     * throws here and the catch logs it.
     */
    @Override
    protected void onDestroy() {
        try {
            m_EstabaServicioArrancado = Utiles.IsServiceRunning(getApplicationContext());
            Log.i(TAG, "Slider onDestroy - service running: " + m_EstabaServicioArrancado);
            if (m_EstabaServicioArrancado) {
                unbindService(m_Connection);
                Log.e(TAG, "Slider onStop - unbind");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Slider onDestroy: " + ex.getMessage());
        }
        super.onDestroy();
    }
    //endregion

    //region Functions
    //help to layout fragment
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FirstSliderFragment(), "FirstSliderFragment");
        adapter.addFrag(new SecondSliderFragment(), "SecondSliderFragment");
        adapter.addFrag(new ThirdSliderFragment(), "ThirdSliderFragment");

        viewPager.setAdapter(adapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void CheckAppPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           if(!Permissions.AllowedFineLocation(mContext))
           {
                try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_FINE_LOCATION_ID);
                else
                   requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_FINE_LOCATION_ID);
                } catch (Exception ignored) {
                }
            }

            m_askedPermission = true;
        }


    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && requestCode == PERMISSION_FINE_LOCATION_ID
                && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            int res = grantResults[0];
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Startup continues after the permissions screen whatever it reports, because resultCode
        // is not checked on this branch.
        if (requestCode==RESULT_ACTIVITY_PERMISSION)
        {
            CheckAppBatteryOptimizations();
            IniciarActivity();
        }
        else if (requestCode == TermsOfUseRequestCode) {

            // Back from TermsOfUseActivity returns RESULT_CANCELED, which matches no branch here,
            // so the slider simply stays shown.
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // TermsOfUseActivity sends "2" from its accept button and "1" from its reject
                // button; any value other than "2" takes the rejection branch.
                if (result.equals("2")) {//Aceptar
                    m_accept_conditions = true;
                    Session session = Session.getInstance();
                    // With no logged user, the device conditions are signed on the server in the
                    // background and BusinessDeviceDataActivity opens. The slider is not finished.
                    // Without an Id nothing happens.
                    if (session.getLoggedUser() == null) {
                        if ((m_configuracion.Id!=null) && (m_configuracion.Id.length()>0))
                        {

                            // The signing request runs in the background without waiting for a
                            // reply, and BusinessDeviceDataActivity opens at once.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BixpeAPIClient api = new BixpeAPIClient();

                                    api.FirmarCondicionesDispositivo(m_configuracion.Id);
                                }
                            });

                            Intent intent = new Intent(mContext, BusinessDeviceDataActivity.class);
                            startActivity(intent);
                        }
                    }
                    else {
                        // With a logged user, login conditions are always signed. Device
                        // conditions are signed too when an Id exists. HomeActivity is started
                        // last, so it ends up above BusinessDeviceDataActivity.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                BixpeAPIClient api = new BixpeAPIClient();

                                api.FirmarCondicionesLogin();
                            }
                        });

                        if ((m_configuracion.Id!=null) && (m_configuracion.Id.length()>0))
                        {

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BixpeAPIClient api = new BixpeAPIClient();

                                    api.FirmarCondicionesDispositivo(m_configuracion.Id);
                                }
                            });

                            Intent intent = new Intent(mContext, BusinessDeviceDataActivity.class);
                            startActivity(intent);
                        }

                        Intent intent = new Intent(mContext, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else {//Denegar
                    m_accept_conditions = false;
                    // Rejection closes the slider; from API 21 the task is also removed from the
                    // recent-apps list.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with a single button, so the only way forward is
     * TermsOfUseActivity. It is opened with TipoCondicion 2, the device conditions, and with its
     * answer buttons visible; the choice comes back through onActivityResult under
     * TermsOfUseRequestCode.
     */
    private void MostrarMensajeNuevasCondiciones()
    {
        String continuar=getString(R.string.continuar);
        String hanCambiado=getString(R.string.Hancambiado);

        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setTitle(hanCambiado)
                .setCancelable(false)
                .setIcon(R.drawable.ic_sign_info)
                // Positive
                .setPositiveButton(continuar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(mContext, TermsOfUseActivity.class);
                        intent.putExtra("TipoCondicion", 2);
                        intent.putExtra("BotonesAceptarVisibles", true);
                        startActivityForResult(intent, TermsOfUseRequestCode);



                    }
                })
                .show();
    }



    //region Nested Classes
    //nested class as following
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and titles are kept in parallel lists filled together by addFrag, so one index
         * gives both a page and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the fragment created in setupViewPager for this position; a position
            // outside 0..getCount()-1 throws from the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Three here, because setupViewPager adds exactly three pages.
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    //endregion

}
