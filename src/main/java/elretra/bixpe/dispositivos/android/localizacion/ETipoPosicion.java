/*
 * Tags which provider a position came from: GPS or network.
 */
package elretra.bixpe.dispositivos.android.localizacion;

public enum ETipoPosicion
{
	GPS,
	NETWORK
}
