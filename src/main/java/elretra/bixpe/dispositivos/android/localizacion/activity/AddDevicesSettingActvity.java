/*
 * Collects an email address and a phone name and asks the server client to send activation
 * instructions to that address. The send button reads both fields on the UI thread. A worker
 * thread then checks the email pattern and calls EnviarEmailInstruccionesActivacion on the TCP
 * client held by the CVariablesGlobales singleton, and results come back to the UI thread as
 * toasts. A result code of 0 also logs an analytics event and closes the screen; any other code
 * leaves the form open for another try.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AddDevicesSettingActvity extends AppCompatActivity
{
    static private String screenName="Añadir dispositivo parámetros";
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

    ImageView close_bt;
    TextView user_email;
    TextView nombretfno;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_add_devices_setting );

        try
        {
            mContext = this;

            // Views must be bound before the listener below is attached to
            // SendActivationInstructions_bt.
            initializeViews();

            // <---- Google
            mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );

            BixpeApplication application = (BixpeApplication) getApplication();
            mTracker = application.getDefaultTracker();
            // ------->

            SendActivationInstructions_bt.setOnClickListener( new View.OnClickListener() {
                  @Override
                  public void onClick( View view )
                  {
                      try {
                          // Text is read here on the UI thread and copied into final locals, so
                          // the worker thread below never touches the widgets.
                          final String email = user_email.getText().toString();
                          final String tfno = nombretfno.getText().toString();
                          Thread thread = new Thread( new Runnable() {
                              public void run() {
                                  // Checked with Android's built-in email pattern; an empty or
                                  // malformed address skips the send entirely and only shows the
                                  // incorrect-email toast.
                                  if(Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                      CVariablesGlobales m_vg = CVariablesGlobales.getInstance();
                                      // Blocking send run on the worker thread; a returned 0 takes
                                      // the success branch below, any other value the failure
                                      // branch.
                                      final int resenv = m_vg.ClienteTCP.EnviarEmailInstruccionesActivacion( email, tfno );

                                      // Hands the result back to the main thread; the nested
                                      // runOnUiThread calls inside run at once, since they are
                                      // already on the main thread.
                                      runOnUiThread( new Runnable() {
                                          public void run() {
                                              if( resenv == 0 )
                                              {
                                                  runOnUiThread( new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          UtilMethod.showToast( getString( R.string.EstadoInformacionEnviada ), mContext );
                                                          // The event is logged only on code 0, so failed
                                                          // sends are not counted; finish then returns to the
                                                          // screen that opened this one.
                                                          Utiles.GenerarEventoAnalytics( mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_INSTRUCCIONES_ENVIADAS);

                                                          finish();
                                                      }
                                                  });
                                              }
                                              else
                                              {
                                                  runOnUiThread( new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          // Any non-zero code, negative ones included, ends
                                                          // here and keeps the form open with the values
                                                          // entered.
                                                          UtilMethod.showToast( getString( R.string.EstadoInformacionNoEnviada ), mContext );
                                                      }
                                                  });
                                              }
                                          } });
                                  } else {
                                      runOnUiThread( new Runnable() {
                                          @Override
                                          public void run() {
                                              UtilMethod.showToast( getString( R.string.EmailIncorrectoError ), mContext );
                                          }
                                      });
                                  }
                              } } );

                          // Each tap starts its own worker thread with the text read at that
                          // moment.
                          thread.start();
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
            close_bt=findViewById( R.id.ads_close_bt );

            // Both fields are held as TextView, since only their text is read.
            user_email = findViewById( R.id.ads_user_email_et );
            nombretfno = findViewById( R.id.ads_phone_name );

            // Wired inside initializeViews, so the close control already works if the analytics
            // setup later in onCreate throws.
            close_bt.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view )
                {
                    finish();
                }
            } );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
