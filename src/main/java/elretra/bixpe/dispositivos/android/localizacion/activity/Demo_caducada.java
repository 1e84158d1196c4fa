/*
 * Shown when the demo has expired. One button opens the subscription address held in
 * Configuracion.UrlSuscripciones through an ACTION_VIEW intent. The close button and the back key
 * both go through onBackPressed, which restarts SliderActivity on page 2 with the task cleared.
 * Each resume reports a screen view to Firebase and the Google Analytics tracker.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Demo_caducada extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    private static String screenName = "Info demo caducada";
    // The Google Analytics tracker
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_caducada);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Obtain the shared Tracker instance.
        mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();

        Button oops_planes_bt = findViewById(R.id.oops_planes_bt);

        oops_planes_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UrlSuscripciones is read at click time, so the value current at that moment is
                // the one opened.
                Configuracion pConfig = Configuracion.getInstance();
                String url = pConfig.UrlSuscripciones;

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        ImageButton oops_close_bt = findViewById(R.id.oops_close_bt);
        oops_close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden onBackPressed instead of simply finishing.
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // This replaces the default back behaviour: NEW_TASK with CLEAR_TASK leaves SliderActivity
        // as the only activity, opened with INIT_PAGE 2.
        Intent m_chooseScreen = new Intent(getApplicationContext(), SliderActivity.class);
        m_chooseScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        m_chooseScreen.putExtra("INIT_PAGE", 2);
        startActivity(m_chooseScreen);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
