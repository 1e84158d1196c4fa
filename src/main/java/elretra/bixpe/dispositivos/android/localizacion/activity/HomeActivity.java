package elretra.bixpe.dispositivos.android.localizacion.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home of the logged-in business user. Its screen comes with the home issue.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
