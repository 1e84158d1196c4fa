/*
 * Turns each broadcast it receives into a start request for BixpeService, adding a boolean extra
 * set to true so the service can tell this start came from the receiver.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("***********************", "BroadcastReceiver llamando a servicio");
        Intent startserviceIntent = new Intent(context, BixpeService.class);
        startserviceIntent.putExtra("elretra.bixpe.dispositivos.android.localizacion.started_from_alarm",true);
        context.startService(startserviceIntent);
    }
}
