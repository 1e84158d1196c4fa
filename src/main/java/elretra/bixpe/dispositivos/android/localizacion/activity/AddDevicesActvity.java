/*
 * Shows the device activation key and links to the instructions form. onCreate logs a usage event,
 * then starts a worker thread that asks BixpeAPIClient for a key, stores it in the
 * CVariablesGlobales singleton and asks for the key text to be redrawn. The label is drawn when
 * views are bound and again when the fetch returns, both through ActualizarCodigoEnPantalla, which
 * posts to the UI thread. One button opens the instructions screen; the close button finishes the
 * activity.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AddDevicesActvity extends AppCompatActivity
{
    static private String screenName="Añadir dispositivo";
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    Context mContext;

    Button activationcode_bt;
    Button SendActivationInstructions_bt;

    TextView activationcode_tv;

    TextView bixpeworkin_android_tv;
    TextView bixpeworkin_apple_tv;
    TextView bixpeworkin_blackbeery_tv;

    TextView phonename_tv;
    TextView phonenumber_tv;

    ImageView logo;

    ImageButton close_bt;

    /**
     * Shared global state; its ClaveRegistroDispositivo field is written by the fetch thread and
     * read on the UI thread by ActualizarCodigoEnPantalla.
     */
    CVariablesGlobales m_vg;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_add_devices );

        // <---- Google
        mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );

        BixpeApplication application = (BixpeApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Sent from onCreate, so one event goes out per creation of this screen, including
        // re-creation after a configuration change.
        Utiles.GenerarEventoAnalytics( mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_CLICK_ANIADIR_TFNOS);
        // ------->

        try
        {
            m_vg = CVariablesGlobales.getInstance();

            mContext = this;


            // The activation key is fetched off the UI thread and then shown on screen
            Thread thread = new Thread( new Runnable() {
                public void run() {
                    BixpeAPIClient bc = new BixpeAPIClient();
                    // Blocking call kept off the UI thread; its result replaces whatever key the
                    // singleton held before.
                    String skey = bc.GetActivationKey();

                    m_vg.ClaveRegistroDispositivo = skey;

                    // Widgets may only be changed on the main thread, so the redraw is handed to
                    // ActualizarCodigoEnPantalla, which posts it there.
                    ActualizarCodigoEnPantalla();

                } } );

            thread.start();

            // initializeViews also calls ActualizarCodigoEnPantalla, so the label is drawn from
            // the value the singleton holds at that moment and drawn again when the fetch ends.
            initializeViews();

            SendActivationInstructions_bt.setOnClickListener( new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick( View view )
                                                                  {
                                                                      try
                                                                      {
                                                                          Utiles.GenerarEventoAnalytics( mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_CLICK_ENVIAR_INSTRUCCIONES);

                                                                          // Opens the instructions form on top of this screen;
                                                                          // this activity is not finished, so back returns
                                                                          // here.
                                                                          Intent intent = new Intent( mContext, AddDevicesSettingActvity.class );
                                                                          startActivity(intent);
                                                                      } catch( Exception ex )
                                                                      {
                                                                          ex.printStackTrace();
                                                                      }
                                                                  }
                                                              }
            );

            close_bt.setOnClickListener( new View.OnClickListener() {
                                             @Override
                                             public void onClick( View view )
                                             {
                                                 try
                                                 {
                                                     finish();
                                                 }
                                                 catch( Exception ex )
                                                 {
                                                     ex.printStackTrace();
                                                 }
                                             }
                                         }
            );

        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    // <---- Google
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen( this, screenName, null );

        mTracker.setScreenName( screenName );
        mTracker.send( new HitBuilders.ScreenViewBuilder().build() );
    }
    // ------->

    private void ActualizarCodigoEnPantalla()
    {
        // runOnUiThread only calls the run method on the main thread; the wrapping Thread object
        // is never started.
        runOnUiThread( new Thread( new Runnable() {
           public void run()
           {
               // Both labels are first reset to the bare caption, so a key from an earlier draw
               // does not linger.
               activationcode_bt.setText( getString(R.string.add_devices_activation_code) );
               activationcode_tv.setText( getString(R.string.add_devices_activation_code) );

               // Example: with key "AB12" both the button and the text read the caption, a space,
               // then AB12; with an empty key they keep the bare caption.
               if( m_vg.ClaveRegistroDispositivo.length() > 0 )
               {
                   activationcode_bt.setText( getString(R.string.add_devices_activation_code) + " " + m_vg.ClaveRegistroDispositivo );
                   activationcode_tv.setText( getString(R.string.add_devices_activation_code) + " " + m_vg.ClaveRegistroDispositivo );
               }
           }
        } ) );
    }

    public void initializeViews()
    {
        try
        {
            bixpeworkin_android_tv = findViewById( R.id.bixpeworkin_android_tv );
            bixpeworkin_apple_tv = findViewById( R.id.bixpeworkin_apple_tv );
            bixpeworkin_blackbeery_tv = findViewById( R.id.bixpeworkin_blackbeery_tv );

            activationcode_tv = findViewById( R.id.activationcode_tv );

            phonename_tv = findViewById( R.id.phonename_tv );
            phonenumber_tv=findViewById( R.id.phonenumber_tv );

            logo = findViewById( R.id.logo );

            activationcode_bt = findViewById( R.id.activationcode_bt );

            SendActivationInstructions_bt=findViewById( R.id.SendActivationInstructions_bt );

            close_bt=findViewById( R.id.close_bt );

            ActualizarCodigoEnPantalla();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
