/*
 * Exercises the XML client in CVariablesGlobales against ServidorPruebas, with a device registered
 * before each test using the key of a new demo account. The tests cover sending and the pending
 * queue under server and network failures, lookups that save their answers to configuration or
 * preferences, the e-mail requests, and how commands, a foreign password and a missing network are
 * reported. Assertions read the server's record of the device through Dispositivo, so they check
 * what actually arrived rather than what the client believes it sent.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidorpruebas.ServidorPruebas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The XML client against the server stand-in: statuses, the queue of pending messages, the
 * questions the screens ask, and the replies it must tell apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ClienteTCPTest
{
    private Application app;
    private ServidorPruebas servidor;
    private CVariablesGlobales vg;
    private String email;

    /** A phone registered with the key of a new demo account, as the signup screens leave it. */
    @Before
    public void Registrar() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        servidor = ServidorPruebas.arrancar();
        Configuracion config = Configuracion.getInstance();
        config.Url = "https://localhost:8443/xml";
        config.Id = "";
        config.Password = "";
        // HayInternet asks the service's ConnectivityManager, as it does in the app
        vg = CVariablesGlobales.getInstanceWithInit(Robolectric.buildService(BixpeService.class).get());
        email = "tcp" + System.nanoTime() + "@empresa.example";
        new BixpeAPIClient().RegisterDemo(email, "clave", 1, "Romance Standard Time", "2.4.1", "Modelo", "35", "600", "es");
        // The reply holds the device id at index 0 and its password at index 1, copied into the
        // configuration as a registered phone keeps them.
        String[] registro = vg.ClienteTCP.ObtenerInstalacionAutorizada(Constantes.OPERACION_OBTENERINSTALACIONESAUTORIZADAPASSWORD,
                servidor.BuscarCuenta(email).Clave, "Tfno de Ana", "600", "");
        config.Id = registro[0];
        config.Password = registro[1];
    }

    @After
    public void Limpiar()
    {
        // Url and Id are put back because tests point Url at port 1 and the singleton is reused by
        // the next test.
        Configuracion.getInstance().Url = "https://localhost:8443/xml";
        Configuracion.getInstance().Id = "";
    }

    private ServidorPruebas.Dispositivo Dispositivo()
    {
        // Id holds the decimal device id that registration stored.
        return servidor.BuscarDispositivo(Integer.parseInt(Configuracion.getInstance().Id));
    }

    @Test
    public void estadoYColaPendienteLleganEnOrden()
    {
        // FechaUltimoEnvio starts null and is set by the successful send.
        assertNull(vg.FechaUltimoEnvio);
        assertEquals(Constantes.CORRECTO, vg.Estado.Enviar("PING", app));
        assertNotNull(vg.FechaUltimoEnvio);
        assertEquals("PING", Dispositivo().Motivo);

        // Both messages are only queued in the local database; nothing is sent yet.
        vg.DB.GrabarMensaje(vg.Estado.FormarCadenaEnvio("UNO"));
        vg.DB.GrabarMensaje(vg.Estado.FormarCadenaEnvio("DOS"));

        // Server down: nothing is lost, the oldest is still first
        Configuracion.getInstance().Url = "https://localhost:1/xml";
        // Nothing listens on port 1 here, so the connection fails, the client reports
        // ERROR_SERVIDOR and the server still shows PING.
        assertEquals(Constantes.ERROR_SERVIDOR, vg.ClienteTCP.EnviarInformacion());
        assertEquals("PING", Dispositivo().Motivo);

        // An outage longer than 50 send rounds costs no attempt: UNO is still the first to go
        Configuracion.getInstance().Url = "https://localhost:8443/xml";
        ConnectivityManager conectividad = app.getSystemService(ConnectivityManager.class);
        NetworkInfo red = conectividad.getActiveNetworkInfo();
        // With no active network each round returns ERROR_NOHAYINTERNET; the saved NetworkInfo is
        // put back after the loop.
        shadowOf(conectividad).setActiveNetworkInfo(null);
        for (int i = 0; i < 50; i++)
            assertEquals(Constantes.ERROR_NOHAYINTERNET, vg.ClienteTCP.EnviarInformacion());
        shadowOf(conectividad).setActiveNetworkInfo(red);
        // Index 1 of the next message holds its XML text.
        assertTrue(vg.DB.ObtenerSiguienteMensaje()[1].contains("<Texto>UNO</Texto>"));

        // One send drains the whole queue: DOS, the newer, is the last reason the server saw and
        // nothing is left.
        assertEquals(Constantes.CORRECTO, vg.ClienteTCP.EnviarInformacion());
        assertEquals("DOS", Dispositivo().Motivo);
        assertNull(vg.DB.ObtenerSiguienteMensaje());
    }

    @Test
    public void nombreZonaHorariaYCorreos()
    {
        Configuracion.getInstance().NombreDispositivo = "";
        // The name fetched from the server is also saved, which the reload shows by replacing
        // "otro" with it.
        vg.ClienteTCP.ObtenerNombreDispositivo();
        assertEquals("Tfno de Ana", Configuracion.getInstance().NombreDispositivo);
        Configuracion.getInstance().NombreDispositivo = "otro";
        vg.DB.LeerConfiguracion();
        assertEquals("Tfno de Ana", Configuracion.getInstance().NombreDispositivo);

        // Where BusinessSignupActivity reads it; an unknown zone leaves it as it was
        vg.ClienteTCP.ObtenerTimezoneWindows("America/New_York");
        // The second zone is unknown to the server, so the preference keeps the value from the
        // first call.
        vg.ClienteTCP.ObtenerTimezoneWindows("Marte/Olimpo");
        assertEquals("Eastern Standard Time", vg.BService.getApplicationContext()
                .getSharedPreferences(Constantes.SHARED_PREFERENCE_TIMEZONE, 0).getString(Constantes.SHARED_PREFERENCE_TIMEZONE, ""));

        // 0 means the server accepted the request; an unknown account and an address without @
        // give non-zero.
        assertEquals(0, vg.ClienteTCP.EnviarEmail_RecuperarContrasenia(email));
        assertNotEquals(0, vg.ClienteTCP.EnviarEmail_RecuperarContrasenia("nadie@empresa.example"));
        assertEquals(0, vg.ClienteTCP.EnviarEmailInstruccionesActivacion("luis@empresa.example", "Tfno de Luis"));
        assertNotEquals(0, vg.ClienteTCP.EnviarEmailInstruccionesActivacion("luis en empresa", "Tfno de Luis"));
        // The last mail recorded by the server holds the address at index 1 and the device name at
        // index 2.
        String[] correo = servidor.Correos.get(servidor.Correos.size() - 1);
        assertEquals("luis@empresa.example|Tfno de Luis", correo[1] + "|" + correo[2]);
    }

    @Test
    public void comandoConfirmadoClaveAjenaYSinRed()
    {
        // A pending command with id 7 travels back in the reply to PING, and the server's list
        // empties once the client confirms it.
        Dispositivo().Comandos.put(7, "ACTIVAR GPS");
        assertEquals(Constantes.CORRECTO, vg.Estado.Enviar("PING", app));
        assertTrue(Dispositivo().Comandos.isEmpty());

        // FechaUltimoEnvio is cleared first so the rejected send can be seen not to set it.
        vg.FechaUltimoEnvio = null;
        Configuracion.getInstance().Password = "AJENA";
        // A password the server does not hold for this id makes the reply
        // ERROR_DISPOSITIVONOREGISTRADO.
        assertEquals(Constantes.ERROR_DISPOSITIVONOREGISTRADO, vg.Estado.Enviar("PING", app));
        assertNull(vg.FechaUltimoEnvio);

        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Without an active network the mail request fails as ERROR_NOHAYINTERNET.
        assertEquals(Constantes.ERROR_NOHAYINTERNET, vg.ClienteTCP.EnviarEmail_RecuperarContrasenia(email));
    }
}
