/*
 * Holds a public host URL constant for building web service addresses.
 */
package elretra.bixpe.dispositivos.android.localizacion.task;

public class WebService {

    public static final String HOSTURL = "";

}
