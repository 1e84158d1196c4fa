package elretra.bixpe.dispositivos.android.localizacion;

import java.util.Vector;

public class Layout {

	public Vector<Control> Controles;
	
}
