package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

/**
 * Listener of DeviceBL's events.
 */
public interface IHandlerDeviceEvents
{
	void onDeviceUnregistered();
}
