package elretra.bixpe.dispositivos.android.localizacion.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains battery optimisation. Its screen comes with the battery optimisation issue.
 */
public class Activity_battery_optimization extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
