/*
 * Plain holder pairing a numeric command id with its text.
 */
package elretra.bixpe.dispositivos.android.localizacion;

public class CComandoRemoto
{
    public int Id;
    public String Texto;
}
