/*
 * Callbacks through which MethodManager reports a response text, a bare failure, or a failure with
 * a message.
 */
package elretra.bixpe.dispositivos.android.localizacion.task;

public interface MethodManager_Listner {

    void onSuccess(String response);

    void onError();

    void onErrorWithMessage(String message);

}
