/*
 * Reports whether location access is granted: fine location must be granted, and from Android 10
 * (API Q) background location must be granted as well.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class Permissions {

    public static boolean AllowedFineLocation(Context context) {
		int check = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (check == PackageManager.PERMISSION_DENIED)
            return false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			check = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}

		// Below Q, check still holds the fine-location result, which is already known not to be
		// denied, so the method returns true.
		return (check != PackageManager.PERMISSION_DENIED);
    }
}
