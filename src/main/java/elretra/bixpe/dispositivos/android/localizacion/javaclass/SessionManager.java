package elretra.bixpe.dispositivos.android.localizacion.javaclass;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Map preferences of the user, kept in their own SharedPreferences file.
 */
public class SessionManager {

    public static final String PREFERENCES = "SessionManager";
    /**
     * Map type: "1" shows satellite, anything else terrain.
     */
    public static final String KEY_MAP_SATELLITE = "MapSatellite";

    public static String getMapSatellite(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(KEY_MAP_SATELLITE, "0");
    }
}
