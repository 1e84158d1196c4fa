/*
 * Sends a request to a web service through AQuery and turns the JSON reply into exactly one call
 * on a MethodManager_Listner. mainTask passes the URL and parameters to AQuery's ajax, and the
 * callback sorts the outcome by status code and body. The Context given to the constructor
 * supplies the error messages from string resources and is also used to build the AQuery instance.
 */
package elretra.bixpe.dispositivos.android.localizacion.task;

import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

import org.json.JSONObject;

public class MethodManager {

    private String TAG = "MethodManager";
    private AQuery aquary;
    private Context mContext;

    public MethodManager(Context context) {
        aquary = new AQuery(context);
        mContext = context;
    }

    public void mainTask(String webServiceURL, Map<String, Object> requestParameter, final MethodManager_Listner listner) {
        Log.e("URL = ", webServiceURL);
        aquary.ajax(webServiceURL, requestParameter, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                int errorCode = status.getCode();
                // A network failure is checked first and gets its own message, whatever the body
                // holds.
                if (errorCode == AjaxStatus.NETWORK_ERROR) {
                    listner.onErrorWithMessage(mContext.getResources().getString(R.string.network_error_message));
                } else {
                    // Any other failure that produced no parsed JSON falls back to the generic
                    // server message, so the branches below can rely on a non-null object.
                    if (object == null) {
                        listner.onErrorWithMessage(mContext.getResources().getString(R.string.server_error_message));
                    } else {
                        if (errorCode == AjaxStatus.TRANSFORM_ERROR) {
                            listner.onError();
                        } else if (errorCode == 200) {
                            String response = object.toString();
                            Log.e("result = ", "" + response);
                            // Turning a non-null JSONObject into text still passes through a blank
                            // check, so an empty result is reported as a server error.
                            if (UtilMethod.isStringNullOrBlank(response)) {
                                listner.onErrorWithMessage(mContext.getResources().getString(R.string.server_error_message));
                            } else {
                                listner.onSuccess(response);
                            }
                        } else {
                            listner.onError();
                        }
                    }
                }
            }
        });
    }

}
