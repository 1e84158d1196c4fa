/*
 * Pairs a Device with its LastPosition as public fields; both start null.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Position;

public class DeviceListItem
{
	public Device Device;
	public Position LastPosition;
}
