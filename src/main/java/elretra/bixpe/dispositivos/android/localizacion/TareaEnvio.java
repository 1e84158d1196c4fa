/*
 * Timer task that, unless the application is closing, logs the run and asks the shared ClienteTCP
 * to send pending information, skipping when the globals or the client are null.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import java.util.TimerTask;

class TareaEnvio extends TimerTask
{
    public TareaEnvio()
    {

    }
    
    @Override
    public void run()
    {
        CVariablesGlobales lVariablesGlobales=CVariablesGlobales.getInstance();

        if (Utiles.CerrandoAplicacion()==false)
        {
            Utiles.GrabarLog("Ejecutando tarea envio");

            if (lVariablesGlobales!=null && lVariablesGlobales.ClienteTCP!=null)
                lVariablesGlobales.ClienteTCP.EnviarInformacion();
        }
    }

}
