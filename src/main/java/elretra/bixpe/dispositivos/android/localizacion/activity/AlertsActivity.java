/*
 * Shows the alerts layout, whose only behaviour is a close button that finishes the activity and
 * returns to the previous screen.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class AlertsActivity extends AppCompatActivity
{
    Button close_bt;

    Context mContext;
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_alerts );

        try
        {
            mContext=this;

            // Binds close_bt before the listener is set; if the layout lacks that id, findViewById
            // gives null, the exception on setOnClickListener is caught below, and the screen has
            // no working close button.
            initializeViews();

            close_bt.setOnClickListener( new View.OnClickListener() { @Override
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

    public void initializeViews()
    {
        try
        {
            // This lookup depends on setContentView having already loaded activity_alerts in
            // onCreate.
            close_bt=findViewById( R.id.close_bt );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
