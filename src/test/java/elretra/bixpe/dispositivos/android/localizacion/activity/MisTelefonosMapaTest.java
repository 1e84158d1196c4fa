/*
 * Sets up a business account on ServidorPruebas in Preparar, logs it in through UserBL, and then
 * drives DispositivesActivity, MapActivity and RouteActivity with Robolectric. Telefono registers
 * a phone by posting the account's activation key to Configuracion's Url. Mover rewrites a phone's
 * last position on ServidorPruebas directly, so a test controls what the next refresh returns.
 * Lista waits until the adapter holds the expected count, MapaDeDos ticks two rows and replays the
 * intent the list starts, and Mapa fetches the GoogleMap whose markers, polylines and dialogs the
 * tests check.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.navigation.NavigationView;

import elretra.bixpe.dispositivos.android.localizacion.Anfitrion;
import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.PositionBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Position;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import servidorpruebas.ServidorPruebas;

import static elretra.bixpe.dispositivos.android.localizacion.Anfitrion.Esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A business account's phones: the list with their last positions, the map of the chosen ones,
 * the route, and the map's logout, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MisTelefonosMapaTest
{
    private Application app;
    private ServidorPruebas.Cuenta cuenta;

    @Before
    public void Preparar() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ServidorPruebas servidor = ServidorPruebas.arrancar();
        Anfitrion.ArrancarServicio();
        Session.initInstance(app);
        // Cleared so that opening the list shows no warning dialog; the warning test sets it back
        // to true itself.
        Configuracion.getInstance().MostrarAdvertenciaMapa = false;
        CVariablesGlobales.getInstance().ForzarRecargarListaDispositivos = false;
        String email = "empresa" + System.nanoTime() + "@empresa.example";
        BixpeAPIClient cliente = new BixpeAPIClient();
        // The signup result is not checked here. BuscarCuenta then gives the account record that
        // the helpers and tests change directly.
        cliente.RegisterDemo(email, "clave", 1, "Romance Standard Time");
        cuenta = servidor.BuscarCuenta(email);
        // The business user logs in as the login screen does; the list asks for the session's user
        new UserBL().Login(email, "clave", false, cliente);
    }

    @After
    public void Limpiar()
    {
        Anfitrion.PararServicio();
    }

    /** Registers a phone of the account by its activation key and gives it a last position. */
    private ServidorPruebas.Dispositivo Telefono(String nombre, double lat, double lng, int bateria) throws Exception
    {
        // The body is XML with Operacion ObtenerInstalacionAutorizadaPassword and a Texto of the
        // account Clave, a bar, the phone name and a trailing bar. A reply containing TRUE counts
        // as accepted.
        HttpURLConnection conexion = (HttpURLConnection) new URL(Configuracion.getInstance().Url).openConnection();
        conexion.setDoOutput(true);
        conexion.getOutputStream().write(("<BIXPE_DYNAMICS><Operacion>ObtenerInstalacionAutorizadaPassword</Operacion><Texto>"
                + cuenta.Clave + "|" + nombre + "|</Texto></BIXPE_DYNAMICS>").getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("TRUE"));
        // The new phone is taken as the last entry of the account's Dispositivos, so registrations
        // must not overlap.
        ServidorPruebas.Dispositivo d = cuenta.Dispositivos.get(cuenta.Dispositivos.size() - 1);
        // Latitude and longitude both 0 mean no position: the phone keeps no UltimaPosicion, which
        // the list refuses to let the user choose.
        if (lat != 0 || lng != 0)
            Mover(d, lat, lng, bateria);
        return d;
    }

    private static void Mover(ServidorPruebas.Dispositivo d, double lat, double lng, int bateria)
    {
        // The string map becomes the phone's last position, stamped with the current time through
        // Utiles.ObtenerFechaEnCadena. The app sees it only on its next request to
        // ServidorPruebas.
        HashMap<String, String> p = new HashMap<>();
        p.put("Latitud", String.valueOf(lat));
        p.put("Longitud", String.valueOf(lng));
        p.put("NivelBateria", String.valueOf(bateria));
        p.put("Fecha", Utiles.ObtenerFechaEnCadena(new java.util.Date()));
        d.UltimaPosicion = p;
    }

    private static String Texto(View raiz, int id)
    {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The list once loaded from the server. */
    private DispositivesActivity Lista(int telefonos) throws Exception
    {
        DispositivesActivity lista = Robolectric.buildActivity(DispositivesActivity.class).setup().get();
        final ListView filas = lista.findViewById(R.id.list_view);
        // The list loads in the background, so it is returned only once the adapter exists and
        // holds exactly the expected number of phones.
        Esperar(() -> filas.getAdapter() != null && filas.getAdapter().getCount() == telefonos);
        return lista;
    }

    private static void Tocar(DispositivesActivity lista, int fila)
    {
        ListView filas = lista.findViewById(R.id.list_view);
        // Acts as a tap on that row, with the row index as both position and id; the null view is
        // accepted by performItemClick.
        filas.performItemClick(null, fila, fila);
    }

    private static GoogleMap Mapa(FragmentActivity pantalla)
    {
        // getMapAsync answers through a callback, so the map is caught in a one-element array and
        // the main looper is idled to run it. The result is null if the callback has not run by
        // then.
        final GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) pantalla.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        ShadowLooper.idleMainLooper();
        return mapa[0];
    }

    /** Opens the map of the list's first two phones as the list does. */
    private MapActivity MapaDeDos() throws Exception
    {
        // Both phones get positions so both rows can be chosen. view_position_bt must start
        // MapActivity, and that intent is replayed so the map opens with the list's choice.
        Telefono("Furgoneta", 40.41, -3.7, 80);
        Telefono("Camion", 41.38, 2.17, 55);
        DispositivesActivity lista = Lista(2);
        Tocar(lista, 0);
        Tocar(lista, 1);
        lista.findViewById(R.id.view_position_bt).performClick();
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity pantalla = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // Idling lets the map's first load run before the screen is returned.
        ShadowLooper.idleMainLooper();
        return pantalla;
    }

    @Test
    public void listaMuestraLosTelefonosYSoloDejaElegirLosQueTienenPosicion() throws Exception
    {
        Telefono("Furgoneta", 40.41, -3.7, 80);
        Telefono("SinPosicion", 0, 0, 0);
        DispositivesActivity lista = Lista(2);
        ListView filas = lista.findViewById(R.id.list_view);
        // getView with a null convertView builds a fresh row: name, position as "lat, lng" and
        // battery with " %".
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("Furgoneta", Texto(fila, R.id.device_name_tv));
        assertEquals("40.41, -3.7", Texto(fila, R.id.address_tv));
        assertEquals("80 %", Texto(fila, R.id.battery_tv));
        assertEquals("SinPosicion", Texto(filas.getAdapter().getView(1, null, filas), R.id.device_name_tv));

        // With nothing chosen, the button only toasts. Tapping the phone without a position toasts
        // too and leaves it unchosen, so the next press still starts no map.
        lista.findViewById(R.id.view_position_bt).performClick();
        assertEquals(app.getString(R.string.NoDispSeleccionado), ShadowToast.getTextOfLatestToast());
        Tocar(lista, 1);
        assertEquals(app.getString(R.string.ItemPosicionNoValida), ShadowToast.getTextOfLatestToast());
        lista.findViewById(R.id.view_position_bt).performClick();
        assertNull(shadowOf(lista).getNextStartedActivity());

        // A new phone shows after pulling the list down
        Telefono("Moto", 39.47, -0.38, 30);
        // onRefresh is the pull-down entry. A count of 3 shows the list fetched again rather than
        // keeping its earlier rows.
        lista.onRefresh();
        Esperar(() -> filas.getAdapter().getCount() == 3);
    }

    @Test
    public void mapaMuestraUnMarcadorPorTelefonoYSuDialogoPasaAlSiguiente() throws Exception
    {
        // The markers follow the list order, so the second one sits at Camion's position.
        GoogleMap mapa = Mapa(MapaDeDos());
        List<Marker> marcadores = mapa.getMarkers();
        assertEquals(2, marcadores.size());
        assertEquals(new LatLng(41.38, 2.17), marcadores.get(1).getPosition());

        // The listener returns true, taking the click. The dialog shows Camion and its battery
        // without " %", and next wraps round to Furgoneta and centres the camera on it.
        assertTrue(mapa.getOnMarkerClickListener().onMarkerClick(marcadores.get(1)));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("Camion", Texto(dialogo.getWindow().getDecorView(), R.id.user_name_tv));
        assertEquals("55", Texto(dialogo.getWindow().getDecorView(), R.id.battery_tv));
        dialogo.findViewById(R.id.next_img_btn).performClick();
        assertEquals("Furgoneta", Texto(dialogo.getWindow().getDecorView(), R.id.user_name_tv));
        assertEquals(new LatLng(40.41, -3.7), mapa.getCameraPosition().target);
    }

    @Test
    public void mapaSeActualizaCadaDosMinutos() throws Exception
    {
        MapActivity pantalla = MapaDeDos();
        GoogleMap mapa = Mapa(pantalla);
        // Mover changes only ServidorPruebas's data, which the map must not show before its
        // two-minute refresh.
        Mover(cuenta.Dispositivos.get(0), 40.5, -3.6, 70);
        // After 119 s of looper time, and real time for background work, the first marker must
        // still be at the old place, so nothing refreshed early.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(40.41, -3.7), mapa.getMarkers().get(0).getPosition());

        // The 120th second brings the refresh: both markers are back, the first has moved, and its
        // dialog shows the new battery of 70.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Esperar(() -> mapa.getMarkers().size() == 2 && mapa.getMarkers().get(0).getPosition().equals(new LatLng(40.5, -3.6)));
        assertTrue(mapa.getOnMarkerClickListener().onMarkerClick(mapa.getMarkers().get(0)));
        assertEquals("70", Texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.battery_tv));

        // The phone whose detail is open leaves the account: the map goes on with the other one
        assertTrue(mapa.getOnMarkerClickListener().onMarkerClick(mapa.getMarkers().get(1)));
        // The phone whose dialog is open is removed. After the next two-minute refresh one marker
        // is left, and the open dialog shows Furgoneta instead.
        cuenta.Dispositivos.remove(1);
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        Esperar(() -> mapa.getMarkers().size() == 1);
        assertEquals("Furgoneta", Texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.user_name_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.arrow_img).performClick();
        // The arrow starts a geo: intent with the position at six decimals, so 40.5 becomes
        // 40.500000 and -3.6 becomes -3.600000.
        assertEquals("geo:0,0?q=40.500000,-3.600000", shadowOf(pantalla).getNextStartedActivity().getDataString());
    }

    @Test
    public void advertenciaDelMapaMarcadaYEntendidaNoVuelve() throws Exception
    {
        Configuracion config = Configuracion.getInstance();
        // On the first pass, pressing understood without the checkbox leaves
        // MostrarAdvertenciaMapa true. On the second pass, ticking text_tv and pressing understood
        // closes the dialog.
        config.MostrarAdvertenciaMapa = true;
        Robolectric.buildActivity(DispositivesActivity.class).setup();
        Dialog advertencia = ShadowDialog.getLatestDialog();
        advertencia.findViewById(R.id.understood_bt).performClick();
        assertTrue(config.MostrarAdvertenciaMapa);

        Robolectric.buildActivity(DispositivesActivity.class).setup();
        advertencia = ShadowDialog.getLatestDialog();
        ((CheckBox) advertencia.findViewById(R.id.text_tv)).setChecked(true);
        advertencia.findViewById(R.id.understood_bt).performClick();
        assertFalse(advertencia.isShowing());

        // The field is set back to true in memory and reread from DB, which proves false was
        // saved. The third list then opens no new dialog, since the latest one is still the old
        // one.
        config.MostrarAdvertenciaMapa = true;
        CVariablesGlobales.getInstance().DB.LeerConfiguracion();
        assertFalse(config.MostrarAdvertenciaMapa);
        Robolectric.buildActivity(DispositivesActivity.class).setup();
        assertSame(advertencia, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rutaPoneLasPosicionesYLaCarreteraEntreEllas() throws Exception
    {
        Telefono("Furgoneta", 40.41, -3.7, 80);
        DispositivesActivity lista = Lista(1);
        Tocar(lista, 0);
        // view_route_bt opens a dialog whose route_bt starts RouteActivity for the chosen phone.
        lista.findViewById(R.id.view_route_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.route_bt).performClick();
        Intent intent = shadowOf(lista).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), intent.getComponent().getClassName());

        RouteActivity ruta = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        GoogleMap mapa = Mapa(ruta);
        // Seven stops give six stretches, one between each pair. The test waits for all of them
        // because they are drawn as their replies arrive.
        Esperar(() -> mapa.getPolylines().size() == 6);
        // Read back to give the expected order of markers and the stops the stretches must join.
        Vector<Position> recorrido = new PositionBL().GetLastPositions(1, 10);
        List<Marker> marcadores = mapa.getMarkers();
        assertEquals(7, marcadores.size());
        List<LatLng> extremos = new ArrayList<>();
        for (Polyline linea : mapa.getPolylines())
        {
            List<LatLng> puntos = linea.getPoints();
            // More than two points shows each stretch is a drawn path, not a bare straight link
            // between two stops.
            assertTrue(puntos.size() > 2);
            extremos.add(puntos.get(0));
            extremos.add(puntos.get(puntos.size() - 1));
        }
        for (int i = 0; i < 7; i++)
        {
            assertEquals(new LatLng(recorrido.get(i).Latitude, recorrido.get(i).Longitude), marcadores.get(i).getPosition());
            // Every stop starts or ends a stretch of road (the replies come in any order)
            boolean unida = false;
            for (LatLng extremo : extremos)
                unida |= Math.abs(extremo.latitude - recorrido.get(i).Latitude) < 1e-5 && Math.abs(extremo.longitude - recorrido.get(i).Longitude) < 1e-5;
            assertTrue(unida);
        }

        // The seventh marker's dialog shows that position's Address, and next shows the Address of
        // the following entry in recorrido.
        assertTrue(mapa.getOnMarkerClickListener().onMarkerClick(marcadores.get(6)));
        assertEquals(recorrido.get(6).Address, Texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.position_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.next_img_btn).performClick();
        assertEquals(recorrido.get(7).Address, Texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.position_tv));
    }

    @Test
    public void menuDelMapaAbreSusPantallasYCerrarSesionVuelveALaTerceraDiapositiva() throws Exception
    {
        // With Id empty, the show_this_device item must be hidden in the drawer menu.
        Configuracion.getInstance().Id = "";
        MapActivity pantalla = MapaDeDos();
        Menu menu = ((NavigationView) pantalla.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.show_this_device).isVisible());
        int[] opciones = {R.id.add_devices_tv, R.id.add_this_device_tv, R.id.CondicionesLOPD_tv};
        Class<?>[] pantallas = {AddDevicesActvity.class, BusinessDeviceSignupActivity.class, TermsOfUseActivity.class};
        // Each menu choice must start its own screen, matched by index across the two arrays.
        for (int i = 0; i < 3; i++)
        {
            pantalla.onNavigationItemSelected(menu.findItem(opciones[i]));
            assertEquals(pantallas[i].getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        }

        // Logout asks for confirmation. Accepting starts SliderActivity with INIT_PAGE 2 and
        // FLAG_ACTIVITY_CLEAR_TASK, and finishes the map.
        pantalla.onNavigationItemSelected(menu.findItem(R.id.logout_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_bt).performClick();
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("INIT_PAGE", 0));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(pantalla.isFinishing());
    }
}
