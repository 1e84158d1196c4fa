/*
 * Static helpers that each take what they need as arguments and keep no state between calls, so
 * screens may call them in any order.
 */
package elretra.bixpe.dispositivos.android.localizacion.javaclass;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small helpers of the screens: text checks, toasts, keyboard and network state.
 */
public class UtilMethod {

    /**
     * True for null, empty or only blanks.
     */
    public static boolean isStringNullOrBlank(String str) {
        // trim drops only leading and trailing characters up to the space, so "   " gives true but
        // a lone non-breaking space gives false.
        return str == null || str.trim().length() == 0;
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input service or a view whose window token can be read, the call does
        // nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmail(String email) {
        // The pattern must match the whole string, so an address followed by other text fails;
        // null gives false instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when an active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which also gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showNetworkError(Context context) {
        showToast(context.getString(R.string.network_error_message), context);
    }
}
