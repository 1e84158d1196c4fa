/*
 * A plain data holder with public fields only; its flags start false, IdTablaUsuario starts empty,
 * and the strings, Valores and ControlSecundario start null.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import java.util.Vector;

public class Control {

	public boolean Obligatorio = false;
	public boolean MantenerValorAlLimpiar = false;
	public String IdTablaUsuario = "";
	public String Nombre;
	public String Id;
	public Vector<Valor> Valores;
	public String Tipo;
	public Control ControlSecundario;
	
}
