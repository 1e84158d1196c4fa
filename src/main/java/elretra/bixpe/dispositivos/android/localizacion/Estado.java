/*
 * Holds device status fields that other classes update, such as GPS and network flags and battery
 * and signal levels, and turns them into an XML status message. FormarCadenaEnvio only builds and
 * returns that string. Enviar builds a fuller version that adds the location-permission flag and,
 * from API 23, the battery-optimization whitelist flag, then logs it, sends it through the shared
 * ClienteTCP and returns that call's result. Before building, both methods update
 * ModoAdminActivado from the reason text.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class Estado 
{
	public boolean GPSActivado = false;
	public boolean GPSFijado = false;
	public boolean NetworkActivado = false;
	public boolean NetworkFijado = false;
	public boolean ModoAdminActivado = false;
	public boolean GPSTesteado = false;
	public boolean NetworkTesteado = false;
	public int NivelBateria = 0;
	public int NivelGSM = 0;
	
	public String FormarCadenaEnvio(String Motivo)
	{
		String Cadena;
		String Version;
		String modelo = "";
		String strGPSActivado;
		String strGPSFijado;
		
		// GPSTesteado decides whether the GPS flags are reported: when it is false, Inicializado
		// reads "No testeado" and Cobertura is left empty.
		if (GPSTesteado)
		{
			strGPSActivado = GPSActivado?"SI":"NO";
			strGPSFijado = GPSFijado?"SI":"NO";
		}
		else
		{
			strGPSActivado = "No testeado";
			strGPSFijado = "";
		}
		
		// Motivo must be non-null because equalsIgnoreCase is called on it; matching ignores case,
		// so "modo admin activado" also sets the flag.
		if (Motivo.equalsIgnoreCase("DEVICE_ADMIN_DISABLED"))
		{
			ModoAdminActivado = false;
		}
		
		if (Motivo.equalsIgnoreCase("MODO ADMIN ACTIVADO"))
		{
			ModoAdminActivado = true;
		}
		
		Version = "";
		// If the model lookup throws, Version may already hold the SDK number while modelo stays
		// empty; the XML is built in either case.
		try
		{
			Version = String.valueOf(android.os.Build.VERSION.SDK_INT);
			modelo = Utiles.getDeviceName();
		}
		catch(Exception e)
		{
		}
		
		// Values are concatenated as they are; the VersionOS and Modelo tags keep a leading space
		// before their value.
		Cadena = Utiles.ObtenerRootXML() +
				 Utiles.ObtenerCabeceraXML(Constantes.OPERACION_ESTADO, Motivo, false) +
		         "<DatosEstado>" +
		         "  <Producto>" + CVariablesGlobales.NOMBRE_PRODUCTO + "</Producto>" +
		         "  <VersionSoftware>" + CVariablesGlobales.VERSION+ "</VersionSoftware>" +
		         "  <Dispositivo>" +
		         "      <OS>android</OS>" +
		         "      <VersionOS> " +  Version + "</VersionOS>" +
		         "      <Modelo> " + modelo + "</Modelo>" +
		         "      <ExtraInfo></ExtraInfo>" +
		         "  </Dispositivo>" +
				 "  <Fecha>" + Utiles.ObtenerFechaGMTEnCadena() + "</Fecha>" +
				 "  <NivelBateria>" + String.valueOf(NivelBateria) + "</NivelBateria>" +
				 "  <GPS>" +
				 "     <Inicializado>" + strGPSActivado + "</Inicializado>" +
				 "     <Cobertura>" + strGPSFijado + "</Cobertura>" +
				 "  </GPS>" +
				 "  <NivelCobertura>" + String.valueOf(NivelGSM) + "</NivelCobertura>" +
		         "</DatosEstado>" +
		         Utiles.ObtenerFinRootXML();
		
		return(Cadena);
		
	}
	
	public int Enviar(String Motivo, Context context)
	{
		int Resultado;
		String Cadena;
		String Version;
		String modelo = "";
		String strGPSActivado;
		String strGPSFijado;
		
		boolean inWhitelist = false;
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		
		// isIgnoringBatteryOptimizations exists only from API 23 (M); on older versions
		// inWhitelist stays false and the WhiteList element is left out further down.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			inWhitelist = pm.isIgnoringBatteryOptimizations(context.getPackageName());
		}
		
		boolean permisoGPSOK = Permissions.AllowedFineLocation(context);
		if (GPSTesteado)
		{
			strGPSActivado = GPSActivado?"SI":"NO";
			strGPSFijado = GPSFijado?"SI":"NO";
		}
		else
		{
			strGPSActivado = "No testeado";
			strGPSFijado = "";
		}
		
		if (Motivo.equalsIgnoreCase("DEVICE_ADMIN_DISABLED"))
		{
			ModoAdminActivado = false;
		}
		
		if (Motivo.equalsIgnoreCase("MODO ADMIN ACTIVADO"))
		{
			ModoAdminActivado = true;
		}
		
		Version = "";
		
		try
		{
			Version = String.valueOf(android.os.Build.VERSION.SDK_INT);
			modelo = Utiles.getDeviceName();
			
		}
		catch(Exception e)
		{
		}
		
		Cadena = Utiles.ObtenerRootXML() +
				 Utiles.ObtenerCabeceraXML(Constantes.OPERACION_ESTADO, Motivo, false) +
		         "<DatosEstado>" +
		         "  <Producto>" + CVariablesGlobales.NOMBRE_PRODUCTO + "</Producto>" +
		         "  <VersionSoftware>" + CVariablesGlobales.VERSION + "</VersionSoftware>" +
		         "  <Dispositivo>" +
		         "      <OS>android</OS>" +
		         "      <VersionOS> " +  Version + "</VersionOS>" +
		         "      <Modelo> " + modelo + "</Modelo>" +
		         "      <ExtraInfo></ExtraInfo>" +
		         "  </Dispositivo>" +
				 "  <Fecha>" + Utiles.ObtenerFechaGMTEnCadena() + "</Fecha>" +
				 "  <NivelBateria>" + String.valueOf(NivelBateria) + "</NivelBateria>" +
				 "  <GPS>" +
				 "     <Inicializado>" + strGPSActivado + "</Inicializado>" +
				 "     <Cobertura>" + strGPSFijado + "</Cobertura>" +
				 "  </GPS>" +
				 "  <NivelCobertura>" + String.valueOf(NivelGSM) + "</NivelCobertura>" +
				 "  <Permiso_Loc>" + (permisoGPSOK?"SI":"NO") + "</Permiso_Loc>";

        // This repeats the earlier M check so the WhiteList tag is sent only when inWhitelist was
        // actually read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Cadena = Cadena + "  <WhiteList>" + inWhitelist + "</WhiteList>";
        }

        Cadena = Cadena + "</DatosEstado>" +
						  Utiles.ObtenerFinRootXML();
		
		Utiles.GrabarLog("Estado enviado: " + Cadena);
		
		// Se envia el estado del dispositivo al Servidor
		Resultado = CVariablesGlobales.getInstance().ClienteTCP.EnviarLinea(Cadena);
			
		return(Resultado);
	}
	
}
