/*
 * Plain holder for one API call's status code, body text and subscription-state text.
 */
package elretra.bixpe.dispositivos.android.localizacion.TCPClients;

public class BixpeAPIClientResponse {
    public int      Codigo;
    public String   Respuesta;
    public String   EstadoSuscripcion;
}
