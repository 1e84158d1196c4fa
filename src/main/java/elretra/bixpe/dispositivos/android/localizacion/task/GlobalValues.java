/*
 * Hands out a MethodManager for the given Context, returning the static field when it is set.
 */
package elretra.bixpe.dispositivos.android.localizacion.task;

import android.content.Context;

public class GlobalValues {

    private static MethodManager methodManager;

    public static MethodManager getMethodManagerObj(Context context) {
        return methodManager != null ? methodManager : new MethodManager(context);
    }

}
