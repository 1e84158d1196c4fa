/*
 * Registration methods; TareaComprobaciones only attempts automatic registration for IMEI.
 */
package elretra.bixpe.dispositivos.android.localizacion;

public enum TipoRegistro
{
    PASSWORD,
    IMEI,

}
