package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.ResponseValues;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

/**
 * Home of the logged-in business user: his phones, adding devices and logout. Until the
 * subscription has been checked in this run of the app, it asks the server and sends an expired
 * demo, logged out, to Demo_caducada.
 */
public class HomeActivity extends AppCompatActivity {

    private static String screenName = "Inicio empresa";
    Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    private static final int SEGUNDOS_REINTENTO = 2;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    private final Runnable m_ComprobarSuscripcion = new Runnable() {
        public void run() {
            ComprobarSuscripcion();
        }
    };
    private boolean m_EnPantalla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();

        findViewById(R.id.mis_telefonos_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_CLICK_MIS_TFNOS);
                startActivity(new Intent(mContext, DispositivesActivity.class));
            }
        });

        // AddDevicesActvity sends its own analytics event.
        findViewById(R.id.add_devices_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AddDevicesActvity.class));
            }
        });

        findViewById(R.id.logout_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBL userBL = new UserBL();
                userBL.Logout(mTracker);

                Intent i = new Intent(mContext, SliderActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("INIT_PAGE", 2);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        m_EnPantalla = true;
        ComprobarSuscripcion();
    }

    @Override
    protected void onPause() {
        m_EnPantalla = false;
        m_Handler.removeCallbacks(m_ComprobarSuscripcion);
        super.onPause();
    }

    /**
     * Asks the server for the account's state until it answers once in this run of the app. An
     * expired demo ends the session, as the logout button does, and goes to Demo_caducada.
     */
    private void ComprobarSuscripcion() {
        if (!m_EnPantalla || CVariablesGlobales.getInstance().FechaUltimoCheckSuscripcion != null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ResponseValues vEstado = new ResponseValues(new BixpeAPIClient().GetEstadoSuscripcion());

                // Only an answer of the server counts. Without one (no network yet, as on a cold
                // start before BixpeService runs) it is asked again while the home is on screen,
                // and an expired demo is never stamped as checked.
                if (vEstado.HasErrors || vEstado.Results.isEmpty()) {
                    m_Handler.postDelayed(m_ComprobarSuscripcion, SEGUNDOS_REINTENTO * 1000L);
                    return;
                }
                if (vEstado.Results.get(0).equalsIgnoreCase("EXPIRED")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new UserBL().Logout(mTracker);
                            startActivity(new Intent(mContext, Demo_caducada.class));
                            finish();
                        }
                    });
                } else {
                    CVariablesGlobales.getInstance().FechaUltimoCheckSuscripcion = new Date();
                }
            }
        }).start();
    }
}
