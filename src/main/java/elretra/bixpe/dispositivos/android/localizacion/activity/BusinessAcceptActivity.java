/*
 * Confirmation screen that receives an email and a password in its launching intent and, on
 * accept, passes them on to BusinessLoginActivity in a fresh task. onCreate sets up analytics
 * before its try block, binds views, reads the extras, then wires the back and accept controls.
 * onResume reports the screen name to Firebase and to the shared tracker.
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

public class BusinessAcceptActivity extends AppCompatActivity
{
    Button accept_bt;
    ImageView accept_img;
    ImageButton back_img_btn;

    String email;
    String pass;

    Context mContext;

    // <---- Google
    private static String screenName="Confirmación demo creada";//$NON-NLS-1$
    private FirebaseAnalytics mFirebaseAnalytics;
    // ------->

    private Tracker mTracker;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_business_accept );

        // Set up before the try block, so an exception here is not swallowed like those below;
        // onResume uses both analytics fields.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        BixpeApplication application = (BixpeApplication) getApplication();
        mTracker = application.getDefaultTracker();

        try
        {
            // Empty defaults cover a launch with no extras at all.
            email="";
            pass="";
            mContext=this;

            initializeViews();

            Bundle extras = getIntent().getExtras();
            // Bundle.getString returns null for a missing key, so a bundle without "email" or
            // "pass" replaces the empty default with null, and that null is what gets forwarded.
            if( extras != null )
            {
                email = extras.getString("email");
                pass = extras.getString ("pass");
            }

            accept_img.setOnClickListener( new View.OnClickListener() {
                                              @Override
                                              public void onClick( View view ) {

                                              }
                                          }
            );

            back_img_btn.setOnClickListener( new View.OnClickListener() {
                                               @Override
                                               public void onClick( View view ) {
                                                   try
                                                   {
                                                       // Closes only this screen, returning to whichever
                                                       // screen launched it.
                                                       finish();
                                                   }
                                                   catch( Exception ex )
                                                   {
                                                       ex.printStackTrace();
                                                   }
                                               }
                                           }
            );

            accept_bt.setOnClickListener( new View.OnClickListener() { @Override
                                                                     public void onClick( View view )
                                                                     {
                                                                         try
                                                                         {
                                                                             Intent intent=new Intent( mContext, BusinessLoginActivity.class );
                                                                             // NEW_TASK with CLEAR_TASK removes every activity in
                                                                             // the current task before the login screen starts,
                                                                             // so back from login does not return to any earlier
                                                                             // screen.
                                                                             intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );

                                                                             // The same keys read in onCreate are used going out,
                                                                             // so the login screen gets the values unchanged, for
                                                                             // example "" and "" when this screen had no extras.
                                                                             intent.putExtra( "email", email );
                                                                             intent.putExtra( "pass", pass );

                                                                             startActivity( intent );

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
        catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen( this, screenName, null );

        // <---- Google
        mTracker.setScreenName( screenName );
        mTracker.send( new HitBuilders.ScreenViewBuilder().build() );
        // ------->
    }

    /**
     * Binds the three controls by id; must run before onCreate sets their listeners, since a null
     * view would throw there and the remaining setup would be skipped.
     */
    public void initializeViews()
    {
        try
        {
            accept_bt=findViewById( R.id.accept_bt );
            accept_img=findViewById( R.id.accept_img );
            back_img_btn=findViewById( R.id.back_img_btn );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
