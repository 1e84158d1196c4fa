/*
 * Shows a confirmation screen with two buttons. The accept button closes this screen and opens
 * BusinessDeviceDataActivity, and the back button only closes it. Analytics objects are set up in
 * onCreate and used on every onResume to report the screen view.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Acceptance screen. Accepting moves on to BusinessDeviceDataActivity; the back button just closes
 * it.
 */
public class EmployeeAcceptActivity extends AppCompatActivity {

    Button accept_bt;
    ImageView accept_img;
    Context mContext;
    ImageButton back_img_btn;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    /**
     * The same name goes to both Firebase and Google Analytics in onResume.
     */
    private static String screenName= "Confirmación dispositivo registrado (empleado)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_accept);
        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //Google Analitycs
        mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();
        try {
            mContext = this;
            // Must run before the listeners below, which dereference the fields it fills.
            initializeViews();
            accept_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            accept_bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // This screen is finished before the next one starts, so pressing back
                        // there skips this confirmation. startActivity still works afterwards
                        // because the activity's context stays valid.
                        finish();
                        Intent in = new Intent(mContext, BusinessDeviceDataActivity.class);
                        startActivity(in);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            back_img_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initializeViews() {

        try {
            accept_bt = findViewById(R.id.accept_bt);
            accept_img = findViewById(R.id.accept_img);
            back_img_btn = findViewById(R.id.back_img_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so one screen-view hit is sent per resume, not per
        // creation.
        super.onResume();

        //Firebase
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);

        //Google Analytics
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
