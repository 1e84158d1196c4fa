package elretra.bixpe.dispositivos.android.localizacion.bean;

import java.io.Serializable;

/**
 * A latitude and longitude in degrees. Serializable, as it travels in Intent extras.
 */
public class LatLongBean implements Serializable{
	double lat;
	double lng;

	public LatLongBean(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}

}
