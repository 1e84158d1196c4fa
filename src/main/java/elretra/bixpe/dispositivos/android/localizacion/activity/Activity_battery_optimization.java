/*
 * Shows one screen with two buttons: the first opens the system dialog that exempts this package
 * from battery optimisation and closes this screen, the second only closes it. initializeViews
 * looks up both buttons before any listener is set. Exceptions during setup or in the request are
 * only printed, and the screen stays open.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains battery optimisation. Its button asks the system to exempt this package from it; the
 * close button only finishes. SliderActivity opens it while the package is not exempt.
 */
public class Activity_battery_optimization extends AppCompatActivity
{
    /**
     * Both are null until initializeViews fills them from the layout set in onCreate.
     */
    Button battery_bt;
    Button close_bt;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_battery_optimization );

        // An exception here, such as a missing view leaving a button null, is printed and the
        // activity stays open without that listener.
        try
        {
            initializeViews();

            battery_bt.setOnClickListener( new View.OnClickListener() { @Override
                                                                        public void onClick( View view )
                                                                        {
                                                                            try
                                                                            {
                                                                                // The "package:" URI makes the system ask about this
                                                                                // app only.
                                                                                Intent intent = new Intent( Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS );
                                                                                intent.setData( Uri.parse( "package:" + getPackageName() ) );
                                                                                startActivity( intent );
                                                                                // Finishing right after the request means that
                                                                                // leaving the system dialog returns to the screen
                                                                                // below, not to this one.
                                                                                finish();
                                                                            }
                                                                            catch( Exception ex )
                                                                            {
                                                                                // If no activity handles the request, the exception
                                                                                // is printed and this screen stays open.
                                                                                ex.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
            );

            close_bt.setOnClickListener( new View.OnClickListener() { @Override
                                                                      public void onClick( View view )
                                                                      {
                                                                          finish();
                                                                      }
                                                                  }
            );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only meaningful after setContentView, since findViewById searches the current layout.
     */
    public void initializeViews()
    {
        battery_bt=findViewById( R.id.bOptimizacionBateria );
        close_bt=findViewById( R.id.close_bt );
    }
}
