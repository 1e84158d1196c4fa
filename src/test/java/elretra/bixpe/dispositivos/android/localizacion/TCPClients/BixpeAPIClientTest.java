/*
 * Signs up a demo account through BixpeAPIClient against ServidorPruebas. It then checks that a
 * wrong password gets no token and the right one does, that the activation key equals the Clave
 * ServidorPruebas keeps for the account, and that a second signup with the same email comes back
 * with error 1001.
 */
package elretra.bixpe.dispositivos.android.localizacion.TCPClients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import elretra.bixpe.dispositivos.android.localizacion.BixpeService;
import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidorpruebas.ServidorPruebas;

@RunWith(RobolectricTestRunner.class)
public class BixpeAPIClientTest
{
    @Test
    public void AltaDemoLoginYClaveDeActivacion() throws Exception
    {
        ServidorPruebas servidor = ServidorPruebas.arrancar();
        // HayInternet asks the service's ConnectivityManager, as it does in the app
        CVariablesGlobales.getInstanceWithInit(Robolectric.buildService(BixpeService.class).get());
        BixpeAPIClient cliente = new BixpeAPIClient();
        // System.nanoTime makes the email new on each run, so the first RegisterDemo is never
        // itself a repeat of an earlier account.
        String email = "demo" + System.nanoTime() + "@empresa.example";

        ResponseValues alta = cliente.RegisterDemo(email, "clave 1&", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600000000", "es");
        assertFalse(alta.HasErrors);
        assertEquals(0, alta.ErrorCode);

        // The wrong password differs only by the final ampersand, so a comparison that dropped or
        // trimmed that character would fail here; the refused attempt must also leave
        // BixpeClientToken null.
        assertFalse(cliente.GetToken(email, "clave 1"));
        assertNull(CVariablesGlobales.getInstance().BixpeClientToken);
        assertTrue(cliente.GetToken(email, "clave 1&"));
        assertEquals(servidor.BuscarCuenta(email).Clave, cliente.GetActivationKey());

        ResponseValues repetida = cliente.RegisterDemo(email, "otra", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600000000", "es");
        assertTrue(repetida.HasErrors);
        assertTrue(repetida.ErrorMessage.startsWith("Error 1001:"));
    }
}
