/*
 * Shows a two-option chooser between an employee role and a business role, then opens the matching
 * next screen when the accept button is pressed. Tapping either option text stores a code in the
 * shared status field and swaps highlight colours between the two texts, so only the last one
 * tapped looks selected. The accept handler reads that code to decide where to go. Firebase and
 * the application-wide Google Analytics tracker are set up in onCreate, used to log the choice on
 * accept, and used again in onResume to report the screen name.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AcceptActivity extends AppCompatActivity
{
    Button accept_bt;

    TextView employee_tv;
    Button employee_bt;

    TextView business_tv;
    Button business_bt;

    /**
     * Selection code read by the accept button: "0" means nothing chosen yet, "1" employee, "2"
     * business; any value other than "1" or "2" falls to the "please select" toast.
     */
    String status = "0";

    Context mContext;

    // <---- Google
    private static String screenName="Info modo empresa empleado";//$NON-NLS-1$
    private FirebaseAnalytics mFirebaseAnalytics;
    // ------->

    private Tracker mTracker;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_accept );

        try
        {
            mContext = this;

            // Session is initialised with this activity before views or listeners are set up, so
            // it is ready before any screen is opened from here.
            Session.initInstance(this);

            initializeViews();

            // <---- Google
            mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );

            // The cast only holds if the manifest names BixpeApplication as the application class;
            // otherwise the ClassCastException is caught below and the rest of setup, including
            // all three click listeners, is skipped.
            BixpeApplication application = (BixpeApplication) getApplication();
            mTracker = application.getDefaultTracker();
            // ------->

            employee_tv.setOnClickListener( new View.OnClickListener() { @Override
                                                                         public void onClick( View view )
                                                                         {
                                                                             try
                                                                             {
                                                                                 // Picking the employee option gives its text the
                                                                                 // selected background and white text, and resets the
                                                                                 // business text to transparent with the normal text
                                                                                 // colour, keeping one highlight at a time.
                                                                                 status = "1";

                                                                                 employee_tv.setBackgroundResource( R.color.button_bg_color30 );
                                                                                 employee_tv.setTextColor( getResources().getColor( R.color.white ) );
                                                                                 business_tv.setBackgroundResource( R.color.transparent );
                                                                                 business_tv.setTextColor( getResources().getColor( R.color.text_color ) );
                                                                             }
                                                                             catch( Exception ex )
                                                                             {
                                                                                 ex.printStackTrace();
                                                                             }
                                                                         }
                                                                     }
            );

            business_tv.setOnClickListener( new View.OnClickListener() {  @Override
                                                                          public void onClick( View view )
                                                                          {
                                                                              try
                                                                              {
                                                                                  // Mirror of the employee handler with code "2";
                                                                                  // tapping the same option twice just reapplies the
                                                                                  // same colours.
                                                                                  status = "2";

                                                                                  business_tv.setBackgroundResource( R.color.button_bg_color30 );
                                                                                  business_tv.setTextColor( getResources().getColor( R.color.white ) );
                                                                                  employee_tv.setBackgroundResource( R.color.transparent );
                                                                                  employee_tv.setTextColor( getResources().getColor( R.color.text_color ) );
                                                                              }
                                                                              catch( Exception ex )
                                                                              {
                                                                                  ex.printStackTrace();
                                                                              }
                                                                          }
                                                                      }
            );

            accept_bt.setOnClickListener( new View.OnClickListener() {
                                              @Override
                                              public void onClick( View view )
                                              {
                                                  try
                                                  {
                                                      // Example: after tapping the business text status is
                                                      // "2", so on a device at API level 14 or above a
                                                      // usage event is logged and the business login
                                                      // screen opens; on older devices only a toast about
                                                      // the requirement appears and no event is sent.
                                                      if( status.equals( "2" ) ) {
                                                          if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                                                              Utiles.GenerarEventoAnalytics( mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_SOY_EMPRESA2 );
                                                              Intent intent = new Intent( mContext, BusinessLoginActivity.class );
                                                              startActivity( intent );
                                                          } else {
                                                              UtilMethod.showToast( mContext.getResources().getString( R.string.application_required ), mContext );
                                                          }
                                                      } else if( status.equals( "1" ) ) {
                                                          // The employee path has no API level check; it logs
                                                          // its own event and opens the employee sign-up
                                                          // screen. finish is not called in either path, so
                                                          // this activity stays on the back stack.
                                                          Utiles.GenerarEventoAnalytics( mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_SOY_EMPLEADO2 );
                                                          Intent intent = new Intent( mContext, EmployeeSignupActivity.class );
                                                          startActivity( intent );

                                                      } else {
                                                          // Reached while status is still "0", that is, accept
                                                          // pressed before either option was tapped.
                                                          UtilMethod.showToast( mContext.getResources().getString( R.string.please_select_any ), mContext );
                                                      }
                                                  } catch( Exception ex ) {
                                                      ex.printStackTrace();
                                                  }
                                              }
                                          }
            );
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, so coming back from the next screen reports
        // another screen view to both Firebase and the tracker.
        mFirebaseAnalytics.setCurrentScreen( this, screenName, null );

        // <---- Google
        mTracker.setScreenName( screenName );
        mTracker.send( new HitBuilders.ScreenViewBuilder().build() );
        // ------->
    }

    /**
     * Looks up the views by id in the layout set in onCreate, so it must run after setContentView;
     * the listeners in onCreate rely on these fields being filled first.
     */
    public void initializeViews()
    {
        try
        {
            employee_tv=findViewById( R.id.employee_tv );
            business_tv=findViewById( R.id.business_tv );

            business_bt=findViewById( R.id.business_bt );
            employee_bt=findViewById( R.id.employee_bt );
            accept_bt=findViewById( R.id.accept_bt );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
