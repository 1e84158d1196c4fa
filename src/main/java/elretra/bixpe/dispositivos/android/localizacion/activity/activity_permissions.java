/*
 * Shows a location-permission explanation screen and returns a result code to the activity that
 * started it. onCreate picks the path by API level: up to Android Q the main button asks for
 * location at runtime, while on R and newer it opens this app's system settings page and shows the
 * extra explanatory texts. A runtime permission answer and the settings button both end with
 * RESULT_ACTIVITY_PERMISSION, and the cancel button ends with RESULT_CANCELED. Back presses are
 * ignored, so the screen closes only through these paths.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.Permissions;
import elretra.bixpe.dispositivos.android.localizacion.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class activity_permissions extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult matches on it before
     * finishing.
     */
    public  static int PERMISSION_FINE_LOCATION_ID=1;
    /**
     * Result code 301 is handed back when the user went through the grant or settings path, so the
     * caller can tell it apart from RESULT_CANCELED.
     */
    public  static int RESULT_ACTIVITY_PERMISSION=301;


    private Context mContext;
    private boolean m_askedPermission =false;

    private static final String TAG="activity_permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        mContext=this;


        TextView linkPrivacyPolicy = findViewById(R.id.PermisoslinkPrivacyPolicy);
        // Without LinkMovementMethod, links inside the privacy policy text would render but would
        // not respond to taps.
        linkPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        Button goSettingsButton;

        TextView tb2=findViewById(R.id.tbPermissionText2);
        TextView tb3=findViewById(R.id.tbPermissionText3);
        TextView tb4=findViewById(R.id.tbPermissionText4);
        TextView tb5=findViewById(R.id.tbPermissionText5);

        goSettingsButton= findViewById(R.id.bPermisosIrAjustes);

        Button cancelButton= findViewById(R.id.bPermisosCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        // Up to API 29, location can still be granted from an in-app dialog, so only the first
        // explanation text is shown and the button requests the permissions directly.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q)
        {
            tb2.setVisibility(View.VISIBLE);
            tb2.setText(R.string.AppNecesitaLocalizacionTexto);
            tb3.setVisibility(View.GONE);
            tb4.setVisibility(View.GONE);
            tb5.setVisibility(View.GONE);
            goSettingsButton.setText(R.string.PermitirAcceso);
            goSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Background location is a separate permission only from Q, so it is added to
                    // the request there. On older levels the array holds only fine and coarse
                    // location.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                PERMISSION_FINE_LOCATION_ID);
                    }
                    else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                PERMISSION_FINE_LOCATION_ID);
                    }
                }
            });

        }
        else
        {
            // From API 30 this listener is used: the button opens the app's details page in system
            // settings instead of a dialog.
            goSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI scheme selects this app's own details page.
                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                    startActivity(intent);
                    // The result is set before finish, so the caller receives 301 even though the
                    // user has not yet changed anything in settings.
                    setResult(RESULT_ACTIVITY_PERMISSION);
                    finish();
                }
            });

        }
        // Any level above Q is R or newer, so this runs exactly when the settings listener was
        // attached. It relabels the button and shows all four explanation texts.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
        {
            goSettingsButton.setText(R.string.GoToSettinga);
            tb2.setVisibility(View.VISIBLE);
            tb3.setVisibility(View.VISIBLE);
            tb4.setVisibility(View.VISIBLE);
            tb5.setVisibility(View.VISIBLE);
        }


    }

    private void CheckAppPermission() {
        // Location permission not granted
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (!Permissions.AllowedFineLocation(mContext)) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    PERMISSION_FINE_LOCATION_ID);
                        }
                        else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    PERMISSION_FINE_LOCATION_ID);
                        }
                    }
                }
                catch (Exception e)
                {

                }

            }
            m_askedPermission= true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        if (requestCode == PERMISSION_FINE_LOCATION_ID && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setResult(RESULT_ACTIVITY_PERMISSION);
            else {
                int  granted=grantResults[0];
            }
        }

        // Whatever the user chose, a reply to request code 1 returns 301 and closes, so the caller
        // has to check the actual grant state itself.
        if (requestCode==PERMISSION_FINE_LOCATION_ID)
        {

            setResult(RESULT_ACTIVITY_PERMISSION);
            finish();
        }




    }




    /**
     * Because super is not called, pressing Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
