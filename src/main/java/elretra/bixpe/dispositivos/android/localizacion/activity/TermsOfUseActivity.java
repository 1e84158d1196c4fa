/*
 * Shows one of three sets of conditions in a WebView, chosen by the TipoCondicion extra, and
 * reports the user's answer to the caller. Accept and reject both finish with RESULT_OK and a
 * "result" extra of "2" or "1". The back image button and the system Back end without that extra,
 * which the caller receives as RESULT_CANCELED. BotonesAceptarVisibles false hides the answer
 * buttons so the screen only displays the text.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TermsOfUseActivity extends AppCompatActivity {
    Button not_accept_conditions_bt,accept_conditions_bt;
    ImageButton back_img_btn;

    private static String m_ULR_condicionesContratarProducto = "https://www.company.example/condiciones-generales-de-contratacion/";
    private static String m_ULR_condicionesPrimerLogin = "https://www.company.example/tratamiento-de-datos-personales-2/";
    private static String m_ULR_condicionesDispositivo = "https://www.company.example/informacion-sobre-el-tratamiento-de-datos-de-usuarios/";

    /**
     * Holds the answer that is sent back; it is set only just before finishing.
     */
    String result="";

    /**
     * Defaults to true and changes only when extras arrive. It is applied at the end of onCreate
     * and again in every onResume.
     */
    private boolean BotonesAceptarVisibles=true;
    /**
     * The default 1 remains only when the intent has no extras, and then no page is loaded at all.
     * With extras but no TipoCondicion key, it becomes 0.
     */
    private int TipoCondicion=1;

    //GoogleAnalytics
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    private static String screenName = "Condiciones de uso";

    Context mContext;

    //region Override funciones
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        mContext=this;

        // Must run before the click listeners below, which use the three button fields it fills.
        initializeViews();

        //GoogleAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((BixpeApplication)getApplication()).getDefaultTracker();
        //GoogleAnalytics

        WebView webView = findViewById(R.id.tvCondiciones);
        LinearLayout LL_Botones_Condiciones= findViewById(R.id.LL_Botones_Condiciones);

        try {
            Bundle SoportedBundle = this.getIntent().getExtras();
            if (null != SoportedBundle) {
                TipoCondicion=SoportedBundle.getInt("TipoCondicion", 0);
                try {
                    // Values other than 0, 1 and 2 load nothing and leave the WebView blank.
                    switch (TipoCondicion){
                        case 0: //Contratación
                                    webView.loadUrl(m_ULR_condicionesContratarProducto);
                            break;
                        case 1: //Primer login App
                                    webView.loadUrl(m_ULR_condicionesPrimerLogin);
                            break;
                        case 2: //Cambio de condiciones para dispositivo
                                    webView.loadUrl(m_ULR_condicionesDispositivo);
                            break;
                    }
                } catch (Exception ignored) {
                }

                BotonesAceptarVisibles=SoportedBundle.getBoolean("BotonesAceptarVisibles", true);
            }

            not_accept_conditions_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // "1" marks rejection; SliderActivity treats every value other than "2"
                        // the same way.
                        result = "1";
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", result);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            accept_conditions_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // "2" is the only value SliderActivity takes as acceptance.
                        result = "2";
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", result);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
            // data.
            back_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception ex) {ex.printStackTrace(); }

        if (!BotonesAceptarVisibles)
            LL_Botones_Condiciones.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Visibility is re-applied on every resume: hidden when the flag is false, shown again
        // otherwise.
        LinearLayout LL_Botones_Condiciones = findViewById(R.id.LL_Botones_Condiciones);

        if (!BotonesAceptarVisibles) {
            LL_Botones_Condiciones.setVisibility(View.GONE);
        }
        else {
            LL_Botones_Condiciones.setVisibility(View.VISIBLE);
        }

        //GoogleAnalytics
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //GoogleAnalytics
    }

    public void initializeViews(){
        try {
            not_accept_conditions_bt = findViewById(R.id.not_accept_conditions_bt);
            accept_conditions_bt = findViewById(R.id.accept_conditions_bt);
            back_img_btn = findViewById(R.id.back_img_btn);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED with no "result" extra, which SliderActivity does
        // not act on.
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
    //endregion

}
