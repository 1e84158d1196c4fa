package elretra.bixpe.dispositivos.android.localizacion;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * XML client of the app's server at Configuracion.Url. Each message is POSTed as UTF-8 and the
 * reply is read with BixpeResponse. Results are Constantes codes.
 */
public class ClienteTCP
{
    private static String TAG = "ClienteTCP";

    public ClienteTCP()
    {

    }

    /**
     * Sends one XML message and returns a Constantes code. A success stamps FechaUltimoEnvio.
     */
    public int EnviarLinea(String pLinea)
    {
        if (!Utiles.HayInternet())
        {
            return Constantes.ERROR_NOHAYINTERNET;
        }

        BixpeResponse respuesta = Enviar(pLinea);

        if (respuesta == null || !respuesta.Resultado)
        {
            if (respuesta != null && "DISPOSITIVO_NO_REGISTRADO".equals(respuesta.Error))
                return Constantes.ERROR_DISPOSITIVONOREGISTRADO;
            return Constantes.ERROR_SERVIDOR;
        }

        CVariablesGlobales.getInstance().FechaUltimoEnvio = new Date();
        return Constantes.CORRECTO;
    }

    /**
     * Sends the queued messages of BixpeDB, oldest first. Each one is deleted once the server took
     * it; the first failure stops the round and is returned. A round without network takes no
     * message, so it counts no attempt.
     */
    public synchronized int EnviarInformacion()
    {
        if (!Utiles.HayInternet())
            return Constantes.ERROR_NOHAYINTERNET;

        BixpeDB db = CVariablesGlobales.getInstance().DB;
        int resultado = Constantes.CORRECTO;
        String [] mensaje = db.ObtenerSiguienteMensaje();

        while (mensaje != null && resultado == Constantes.CORRECTO)
        {
            resultado = EnviarLinea(mensaje[1]);
            if (resultado == Constantes.CORRECTO)
            {
                db.BorrarMensaje(mensaje[0]);
                mensaje = db.ObtenerSiguienteMensaje();
            }
        }
        return resultado;
    }

    public void ObtenerNombreDispositivo()
    {
        String nombre = Preguntar(Constantes.OPERACION_OBTENER_NOMBRE_DISPOSITIVO);

        if (nombre != null)
        {
            Configuracion.getInstance().NombreDispositivo = nombre;
            CVariablesGlobales.getInstance().DB.GrabarConfiguracion();
        }
    }

    /**
     * Stores the Windows name of the zone where BusinessSignupActivity reads it.
     */
    public void ObtenerTimezoneWindows(String pIdTimezone)
    {
        String zona = Preguntar(Constantes.OPERACION_OBTENER_TIMEZONE_WINDOWS, pIdTimezone);

        if (zona != null && zona.length() > 0)
        {
            SharedPreferences preferencias = CVariablesGlobales.getInstance().BService.getApplicationContext()
                    .getSharedPreferences(Constantes.SHARED_PREFERENCE_TIMEZONE, Context.MODE_PRIVATE);
            preferencias.edit().putString(Constantes.SHARED_PREFERENCE_TIMEZONE, zona).apply();
        }
    }

    /**
     * 0 when the email was sent.
     */
    public int EnviarEmail_RecuperarContrasenia(String pEmail)
    {
        return EnviarLinea(Mensaje(Constantes.OPERACION_ENVIAR_EMAIL_RECUPERAR_PASS, pEmail));
    }

    /**
     * 0 when the email was sent.
     */
    public int EnviarEmailInstruccionesActivacion(String pEmail, String pNombreTfno)
    {
        return EnviarLinea(Mensaje(Constantes.OPERACION_ENVIAR_EMAIL_INSTRUCCIONES_ACTIVACION, pEmail, pNombreTfno));
    }

    /**
     * Registration: OPERACION_OBTENERINSTALACIONESAUTORIZADAPASSWORD with key, name, phone and
     * IMEI, or OPERACION_OBTENERINSTALACIONESAUTORIZADA with the IMEI. Returns {Id, Password}, or
     * null when the server refused it or was not reached.
     */
    public String [] ObtenerInstalacionAutorizada(String pOperacion, String... pCampos)
    {
        String texto = Preguntar(pOperacion, pCampos);

        if (texto == null || texto.indexOf('|') < 1)
            return null;
        return texto.split("\\|", 2);
    }

    /**
     * Fields go into Texto, each encoded, joined by "|".
     */
    private String Mensaje(String pOperacion, String... pCampos)
    {
        String texto = "";

        for (int i = 0; i < pCampos.length; i++)
        {
            texto = texto + (i > 0 ? "|" : "") + Utiles.Encode(pCampos[i] == null ? "" : pCampos[i]);
        }
        return Utiles.ObtenerRootXML() + Utiles.ObtenerCabeceraXML(pOperacion, texto, false) + Utiles.ObtenerFinRootXML();
    }

    /**
     * The reply's text, or null when the server refused the question or was not reached.
     */
    private String Preguntar(String pOperacion, String... pCampos)
    {
        if (!Utiles.HayInternet())
            return null;

        BixpeResponse respuesta = Enviar(Mensaje(pOperacion, pCampos));

        if (respuesta == null || !respuesta.Resultado)
            return null;
        return respuesta.Texto == null ? "" : respuesta.Texto;
    }

    /**
     * Null when no reply came. A command riding on an accepted reply is confirmed.
     */
    private BixpeResponse Enviar(String pLinea)
    {
        BixpeResponse respuesta = null;
        HttpURLConnection conexion = null;

        try
        {
            conexion = (HttpURLConnection) new URL(Configuracion.getInstance().Url).openConnection();
            conexion.setConnectTimeout(30000);
            conexion.setReadTimeout(30000);
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            conexion.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            OutputStream salida = conexion.getOutputStream();
            salida.write(pLinea.getBytes("UTF-8"));
            salida.close();

            if (conexion.getResponseCode() == 200)
            {
                InputStream entrada = conexion.getInputStream();
                respuesta = new BixpeResponse(entrada);
                entrada.close();
            }
            else
            {
                Log.i(TAG, "Enviar: respuesta " + conexion.getResponseCode());
            }
        }
        catch (Exception ex)
        {
            Log.i(TAG, "Enviar: " + ex.getMessage());
        }
        finally
        {
            if (conexion != null)
                conexion.disconnect();
        }

        if (respuesta != null && respuesta.Resultado && respuesta.ComandoRemoto != null)
        {
            Utiles.GrabarLog("Comando remoto " + respuesta.ComandoRemoto.Id + ": " + respuesta.ComandoRemoto.Texto);
            Enviar(Mensaje(Constantes.OPERACION_CONFIRMAR_COMANDO, String.valueOf(respuesta.ComandoRemoto.Id)));
        }
        return respuesta;
    }
}
