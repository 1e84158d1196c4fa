/*
 * Shows the last known positions of a set of devices, passed in by the launching screen, as pins
 * on a map, and lets the user step through them in a detail dialog at the bottom of the screen.
 * onCreate reads the device list and its coordinate list from the intent, wires the toolbar and
 * the right-side drawer, and requests the map. onMapReady then places the pins and installs the
 * marker click handler that opens the dialog. While the activity is resumed, a handler repeats a
 * server fetch every two minutes; the fetch rebuilds the pins, shrinks both lists to the devices
 * still returned and refreshes the dialog if it is open. The fields select, selectedList,
 * current_pos and deviceSelected are shared by the click handler, the dialog buttons and the
 * refresh.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.bean.LatLongBean;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.SessionManager;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as the ready callback for its map fragment and as the item listener of the navigation
 * drawer, so both kinds of callback arrive on this one instance.
 */
public class MapActivity extends AppCompatActivity
		implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {
	Context mContext;
	private GoogleMap mMap;

	Button dispositivos_bt;
	DrawerLayout drawer;
	
	/**
	 * Coordinates of the pins drawn in onMapReady, read from the "selectedList" intent extra; each
	 * refresh replaces its contents with the positions of the devices the server still returns.
	 */
	ArrayList<LatLongBean> selectedList;
	/**
	 * Devices shown on this map, read from the "select" intent extra. Marker clicks search it by
	 * coordinates, previous and next index it with current_pos, and each refresh rebuilds it in
	 * its existing order.
	 */
	ArrayList<Device> select;
	/**
	 * Markers currently on the map; used to compute the bounds that frame every pin, and cleared
	 * together with the map on each refresh.
	 */
	ArrayList<Marker> ListaMarkers;
	/**
	 * Map type chosen in onMapReady from the saved satellite preference.
	 */
	int googleType;
	/**
	 * Zoom used when centering on a single device, either the only pin at start or the device
	 * reached with previous and next.
	 */
	float mapZoomLevel = 14;
	float init_mapZoomLevel = 8;
	ImageButton menu_img_btn, back_img_btn;

	// Punteros a presentaciones
	private Dialog dialog = null;

	// Presentaciones, factor de lanzamiento en milisegundos para actualizar
	// datos
	private final Handler m_HandlerRefresco = new Handler();
	/**
	 * 120000 milliseconds, so the server is polled once every two minutes while the activity is in
	 * the foreground.
	 */
	private final int m_delay = 120000; // Obtener datos desde back.
	/**
	 * Device whose details the dialog shows; set by marker clicks, by previous and next, and by
	 * each refresh.
	 */
	Device deviceSelected;
	/**
	 * Index of deviceSelected within select; previous and next wrap it around the ends of the
	 * list, and the refresh clamps it when the list shrinks.
	 */
	int current_pos = 0;

	// menu class
	NavigationView navigationView;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	// Hacer esta llamada analytics para el tracking de pantallas
	private static String screenName = "Mapa dispositivos";
	private Tracker mTracker;



	// Zona: Callback acciones Lifecycle.
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing any pending run before posting keeps at most one refresh queued, even when
		// onResume runs again after a pause.
		m_HandlerRefresco.removeCallbacks(ActualizarDatos);
		m_HandlerRefresco.postDelayed(ActualizarDatos, m_delay);
		// Checked again on every resume so the drawer reflects a device registered or removed on
		// another screen.
		MostrarEltosMenu();

		// Screen tracking is sent on each resume, both to Firebase and to the tracker obtained in
		// onCreate, so onCreate must have set both.
		mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("FEstado :", "onPause executes ...");
		// Stops the periodic fetch so no server call or map update happens while the activity is
		// not visible; onResume schedules it again.
		m_HandlerRefresco.removeCallbacks(ActualizarDatos);
	}
	// endZone

	/**
	 * Funci'on es llamada cada vez que este Activity se crea limpiamente, es
	 * decir, : cada vez que se <p>es creado por primera vez.</p><p> ha sido
	 * destruido, por presionar sobre el bot'on retroceder de alg'un
	 * activity.</p>
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		try {
			mContext = this;
			// Must run first because the listeners set below use the buttons, drawer and
			// navigation view that it looks up.
			initializeViews();
			
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			// Obtain the shared Tracker instance.					
			BixpeApplication application = (BixpeApplication) getApplication();
			mTracker = application.getDefaultTracker();
			// Records one usage event each time this screen is created.
			Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics,  Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_ULT_POSICIONES_MAPA);

			// Both extras must be read before getMapAsync, because onMapReady and the marker
			// handler iterate them; the casts to ArrayList are unchecked.
			selectedList = (ArrayList<LatLongBean>) getIntent().getSerializableExtra("selectedList");
			select = (ArrayList<Device>) getIntent().getSerializableExtra("select");
			Log.e("select size", select.size() + "");

			// This button and back_img_btn below both just close the map and return to the
			// previous screen.
			dispositivos_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						finish();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			// set a custom toolbar
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			mContext = this;

			// Inicializa la sesion.
			Session.initInstance(this);

			// The toolbar listener set on the toggle, the menu button, the home item and the back
			// key all open or close the drawer at its right edge.
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
					R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (drawer.isDrawerOpen(Gravity.RIGHT))
							drawer.closeDrawer(Gravity.RIGHT);
						else {
							drawer.openDrawer(Gravity.RIGHT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			menu_img_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (drawer.isDrawerOpen(Gravity.RIGHT))
							drawer.closeDrawer(Gravity.RIGHT);
						else {
							drawer.openDrawer(Gravity.RIGHT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			back_img_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Drawer item taps are handled by onNavigationItemSelected.
			navigationView.setNavigationItemSelectedListener(this);

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// The map loads asynchronously; the pins and the click handler are set up only when
			// onMapReady runs.
			mapFragment.getMapAsync(this);
		} catch (Exception e) {
			// A failure anywhere in setup is only printed, and the activity stays open with
			// whatever had been set up before it.
			e.printStackTrace();
		}
	}

	/**
	 * Manipulates the map once available. This callback is triggered when the
	 * map is ready to be used. This is where we can add markers or lines, add
	 * listeners or move the camera. If Google Play services is not installed on
	 * the device, the user will be prompted to install it inside the
	 * SupportMapFragment. This method will only be triggered once the user has
	 * installed Google Play services and returned to the app.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		
		// A fresh marker list is built each time the map becomes ready.
		ListaMarkers = new ArrayList<Marker>();
		double lat = 0;
        double lng = 0;
        LatLng latLng = null;
        for(int i=0;i<selectedList.size();i++) {
             lat = selectedList.get(i).getLat(); //<---get lat/lon here
             lng = selectedList.get(i).getLng();
			Log.e("lat long "+i, lat+" "+lng);
			latLng = new LatLng(lat,lng);

			MarkerOptions markerOptions = new MarkerOptions();
			// Pins are titled by their place in the list, 1 for the first, while the refresh later
			// titles them with the device name.
			markerOptions.position(latLng).title((i+1)+"");

             markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));

			Marker marker = mMap.addMarker(markerOptions);
			ListaMarkers.add(marker);
         }
		
		// Jumps the camera to the last coordinate in the list, before the animated move below.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

		//Centramos el mapa en todos los marcadores
		if(ListaMarkers.size()>1){
			try {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (Marker marker : ListaMarkers) {
					builder.include(marker.getPosition());
				}
				LatLngBounds bounds = builder.build();

				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				// Example: on a screen 1080 pixels wide the padding is 270 pixels, which keeps the
				// pins away from the map edges.
				int padding = (int) (width * 0.25); //25% paddin

				// Passing the screen size explicitly lets the bounds update be computed without
				// waiting for the map view to be laid out.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
				mMap.animateCamera(cu);
			}catch (Exception ex){
				// If framing fails, the camera stays where moveCamera put it.
				Log.e("Ajustando mapa",ex.getMessage());
			}
		}
		else{  mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), mapZoomLevel));}

		// Tipo Google maps
		if(SessionManager.getMapSatellite(mContext).equals("1")){
			googleType = GoogleMap.MAP_TYPE_SATELLITE;
		}
		else {
			googleType = GoogleMap.MAP_TYPE_TERRAIN;
		}
		mMap.setMapType(googleType);

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.e("marker = " ,"click");
				LatLng position = marker.getPosition();
				String id = marker.getId();
				Log.e("id = ", id);
				double marker_longitude = position.longitude;
				double marker_latitude = position.latitude;
				Log.e("marker latitude = ", marker_latitude+"");
				Log.e("marker longitude = ", marker_longitude+"");

                // Compares the marker's coordinates exactly with each device's last position. When
                // several devices match, the last one in select wins, and current_pos follows it.
                for(int i=0;i<select.size();i++){
                    if(select.get(i).LastPosition.Latitude == marker_latitude &&
                            select.get(i).LastPosition.Longitude == marker_longitude){
                        deviceSelected = select.get(i);
                        current_pos=i;
                    }
                }

				// With no match, deviceSelected keeps its earlier value, so the dialog opens for
				// the previously chosen device, or not at all if none was chosen yet.
				if(deviceSelected!= null)
					showUnderstoodDialog(deviceSelected);

				// Returning true consumes the click, so the map's default behavior of centering on
				// the marker and showing its title window does not run.
				return true;
			}
		});
	}

	// ********************************************** /

	/**
	 * Inicializa elementos esenciales de Landing page.
	 */
	public void initializeViews() {
		try {
			dispositivos_bt = findViewById(R.id.dispositivos_bt);
			// init drawer layout
			drawer = findViewById(R.id.drawer_layout);
			navigationView = findViewById(R.id.nav_view);
			menu_img_btn = findViewById(R.id.menu_img_btn);
			back_img_btn = findViewById(R.id.back_img_btn);
			// Needs navigationView, so it runs after the lookups above.
			MostrarEltosMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Refreshes the dialog's text in place for the given device. It does nothing when no dialog
     * exists or the dialog is no longer showing, so the periodic refresh never opens a dialog on
     * its own.
     */
    private void ActualizarUnderstoodDialog(Device d) {

		if ((dialog != null) && (dialog.isShowing() == true)) {
			TextView position_tv = dialog
					.findViewById(R.id.position_tv);
			TextView date_tv = dialog.findViewById(R.id.date_tv);
			TextView speed_tv = dialog.findViewById(R.id.speed_tv);
			TextView battery_tv = dialog
					.findViewById(R.id.battery_tv);
			TextView user_name_tv = dialog
					.findViewById(R.id.user_name_tv);

			DateFormat sdf;
			String dateStrr = "";
			// Without a timestamp, the date view is blanked.
			if (d.LastPosition.DateTime != null) {

				try {
					// Formats a full date with a long time in the device locale; if creating that
					// formatter throws, English is used instead.
					sdf = DateFormat
							.getDateTimeInstance(DateFormat.FULL,
									DateFormat.LONG, Locale.getDefault());
				} catch (Exception ex) {
					sdf = DateFormat.getDateTimeInstance(DateFormat.FULL,
							DateFormat.LONG, Locale.ENGLISH);
				}

				dateStrr = sdf.format(d.LastPosition.DateTime);
			}

			user_name_tv.setText(d.Name);
			position_tv.setText(d.LastPosition.Address);
			date_tv.setText("" + dateStrr);
			speed_tv.setText("" + d.LastPosition.Speed);
			battery_tv.setText("" + d.LastPosition.BatteryLevel);

		}
	}

	public void showUnderstoodDialog(final Device device) {
		try {
			// Each call builds a new dialog and stores it in the dialog field, which the periodic
			// refresh uses to update the details.
			dialog = new Dialog(mContext, R.style.DialogCustomTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_map_details);
			// The transparent window background lets the custom layout show its own shape.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			// This makes the dialog take up the full width
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
			dialog.setCancelable(true);

			final TextView position_tv = dialog
					.findViewById(R.id.position_tv);
			final TextView date_tv = dialog
					.findViewById(R.id.date_tv);
			final TextView speed_tv = dialog
					.findViewById(R.id.speed_tv);
			final TextView battery_tv = dialog
					.findViewById(R.id.battery_tv);
			final TextView user_name_tv= dialog
					.findViewById(R.id.user_name_tv);
			final ImageButton previous_img_btn = dialog
					.findViewById(R.id.previous_img_btn);
			final ImageButton next_img_btn = dialog
					.findViewById(R.id.next_img_btn);
			final ImageView phone_img = dialog
					.findViewById(R.id.phone_img);
			final ImageView navigation_img = dialog
					.findViewById(R.id.navigation_img);
			final ImageView arrow_img = dialog
					.findViewById(R.id.arrow_img);
			final ImageView edit_img = dialog
					.findViewById(R.id.edit_img);
			final Button understood_bt = dialog
					.findViewById(R.id.understood_bt);


			// binding related info to respective views.
			DateFormat sdf;
			String dateStrr = "";
			if (device.LastPosition.DateTime != null) {
				try {
					sdf = DateFormat
							.getDateTimeInstance(DateFormat.FULL,
									DateFormat.LONG, Locale.getDefault());
				} catch (Exception ex) {
					sdf = DateFormat.getDateTimeInstance(DateFormat.FULL,
							DateFormat.LONG, Locale.ENGLISH);
				}

				dateStrr = sdf.format(device.LastPosition.DateTime);
			}
			// Previous and next show their device's date in the same format.
			final DateFormat formatoFecha = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, Locale.getDefault());

			user_name_tv.setText(device.Name);
			position_tv.setText(device.LastPosition.Address);
			date_tv.setText("" + dateStrr);
			speed_tv.setText("" + device.LastPosition.Speed);
			battery_tv.setText("" + device.LastPosition.BatteryLevel);
			previous_img_btn.setVisibility(View.VISIBLE);
			next_img_btn.setVisibility(View.VISIBLE);
			// With a single device, previous and next would only show it again, so both buttons
			// are hidden.
			if(select.size()==1){
				next_img_btn.setVisibility(View.GONE);
				previous_img_btn.setVisibility(View.GONE);
			}

			arrow_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Locale.ENGLISH keeps a dot as the decimal separator whatever the device
						// locale, so a position of 40.5, -3.7 becomes
						// "geo:0,0?q=40.500000,-3.700000". It reads deviceSelected, so it follows
						// previous and next.
						String geoUri = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f",
								deviceSelected.LastPosition.Latitude, deviceSelected.LastPosition.Longitude);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(geoUri));
						mContext.startActivity(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			navigation_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Uses the device the dialog was opened for, captured as a parameter, and
						// hands the URI only to the Google Maps app.
						Uri navigationIntentUri = Uri.parse("google.navigation:q="+device.LastPosition.Latitude+","+device.LastPosition.Longitude);//creating intent with latlng
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						mContext.startActivity(mapIntent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			edit_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The detail dialog is closed before the edit dialog opens, so only one of
						// them shows at a time.
						dialog.dismiss();
						showEditDeviceDialog();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			previous_img_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						int list_Size = select.size();
						// Decrements first: stepping back from index 0 with three devices gives
						// -1, which fails the check and wraps to index 2.
						current_pos--;
						Log.e("list_Size",list_Size+"");
						Log.e("current_pos",current_pos+"");

						if(list_Size>0 && current_pos>=0){

							final Device d = select.get(current_pos);
							deviceSelected = d;

							user_name_tv.setText(d.Name);
							position_tv.setText(d.LastPosition.Address);
							date_tv.setText(d.LastPosition.DateTime == null ? "" : formatoFecha.format(d.LastPosition.DateTime));
							speed_tv.setText("" + d.LastPosition.Speed);
							battery_tv.setText("" + d.LastPosition.BatteryLevel);

							LatLng latLng = new LatLng(d.LastPosition.Latitude,
									d.LastPosition.Longitude);
							// Jumps to the device, then animates to zoom 14 on it.
							mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel));


						}

						else{

							current_pos = select.size()-1;

							final Device d = select.get(current_pos);
							deviceSelected = d;

							user_name_tv.setText(d.Name);
							position_tv.setText(d.LastPosition.Address);
							date_tv.setText(d.LastPosition.DateTime == null ? "" : formatoFecha.format(d.LastPosition.DateTime));
							speed_tv.setText("" + d.LastPosition.Speed);
							battery_tv.setText("" + d.LastPosition.BatteryLevel);

							LatLng latLng = new LatLng(d.LastPosition.Latitude,
									d.LastPosition.Longitude);
							mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel));

						}

					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			next_img_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						int list_Size = select.size();
						current_pos++;
						Log.e("list_Size",list_Size+"");
						Log.e("current_pos",current_pos+"");

						// Increments first: stepping forward from index 2 with three devices gives
						// 3, which is not below the size, so it wraps to index 0.
						if(select.size()>current_pos){

							final Device d = select.get(current_pos);
							deviceSelected = d;

							user_name_tv.setText(d.Name);
							position_tv.setText(d.LastPosition.Address);
							date_tv.setText(d.LastPosition.DateTime == null ? "" : formatoFecha.format(d.LastPosition.DateTime));
							speed_tv.setText("" + d.LastPosition.Speed);
							battery_tv.setText("" + d.LastPosition.BatteryLevel);

							LatLng latLng = new LatLng(d.LastPosition.Latitude,
									d.LastPosition.Longitude);
							mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel));

						}
						else{

							current_pos = 0;

							final Device d = select.get(current_pos);
							deviceSelected = d;

							user_name_tv.setText(d.Name);
							position_tv.setText(d.LastPosition.Address);
							date_tv.setText(d.LastPosition.DateTime == null ? "" : formatoFecha.format(d.LastPosition.DateTime));
							speed_tv.setText("" + d.LastPosition.Speed);
							battery_tv.setText("" + d.LastPosition.BatteryLevel);

							LatLng latLng = new LatLng(d.LastPosition.Latitude,
									d.LastPosition.Longitude);
							mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel));

						}

					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

			understood_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clearing the field marks the dialog as closed, so later refreshes skip
					// updating it.
					dialog = null;
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Obtiene datos desde REST y presenta en pantalla
	 */

	private Runnable ActualizarDatos = new Runnable() {
		public void run() {
			// The fetch itself runs on a separate thread, so rescheduling here does not wait for
			// the server.
			PedirDispsPosiciones();
			m_HandlerRefresco.removeCallbacks(ActualizarDatos);
			// Reposts itself after m_delay, so polling continues until onPause removes it.
			m_HandlerRefresco.postDelayed(this, m_delay);
		}
	};

	@Override
	public void onBackPressed() {
		// Back first closes the open drawer and leaves the activity only when the drawer is
		// already closed.
		if (drawer.isDrawerOpen(Gravity.RIGHT)) {
			drawer.closeDrawer(Gravity.RIGHT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Handle menu click actions
			if (item != null) {
				// The home item toggles the right drawer; the superclass result is still returned.
				if (item.getItemId() == android.R.id.home) {
					if (drawer.isDrawerOpen(Gravity.RIGHT))
						drawer.closeDrawer(Gravity.RIGHT);
					else {
						drawer.openDrawer(Gravity.RIGHT);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(final MenuItem item) {
		try {
			int id = item.getItemId();
			if (id == R.id.add_devices_tv) {
				startActivity(new Intent(mContext, AddDevicesActvity.class));
			} else if (id == R.id.show_this_device) {
				startActivity(new Intent(mContext,
						BusinessDeviceDataActivity.class));
			} else if (id == R.id.logout_tv) {
				showLogoutConfirm();
			}else if (id == R.id.add_this_device_tv) {
				// Registering this device opens only when Configuracion holds no Id; otherwise a
				// toast says the device already exists and no screen opens.
				boolean validation_check = true;
				Configuracion conf = Configuracion.getInstance();
				if (conf.Id != null && conf.Id.length() > 0) {
					validation_check = false;
					UtilMethod.showToast(getString(R.string.add_this_device_exists), mContext);
				}
				if (validation_check) {
					startActivity(new Intent(mContext, BusinessDeviceSignupActivity.class));
				}
			}
			else if (id == R.id.CondicionesLOPD_tv) {
				Intent i= new Intent(mContext, TermsOfUseActivity.class);
				// Opens the terms with condition type 1 and the accept buttons hidden, so they are
				// only for reading.
				i.putExtra("TipoCondicion", 1);
				i.putExtra("BotonesAceptarVisibles", false);
				startActivity(i);

			}
			// The drawer closes after every tap, including taps on items that match no branch.
			drawer.closeDrawer(Gravity.RIGHT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the tapped item unmarked as selected in the drawer.
		return false;
	}

	public void showLogoutConfirm() {
		try {
			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirmation_logout);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);

			TextView text_tv = dialog.findViewById(R.id.text_tv);
			text_tv.setText(getResources().getString(R.string.logout_txt));

			Button understood_bt = dialog
					.findViewById(R.id.accept_bt);
			Button not_now_bt = dialog.findViewById(R.id.cancel_bt);

			not_now_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			understood_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();

						UserBL userBL = new UserBL();
						// The session is logged out before the next screen starts.
						userBL.Logout(mTracker);

						Intent i = new Intent(mContext, SliderActivity.class);
						// NEW_TASK with CLEAR_TASK removes every activity in the task, so back
						// cannot return to the map after logout; INIT_PAGE 2 picks the page the
						// slider opens on.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.putExtra("INIT_PAGE", 2);
						startActivity(i);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showEditDeviceDialog() {
		try {
			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.edit_device_popup);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);

			final EditText edit_device_et = dialog
					.findViewById(R.id.edit_device_et);
			Button not_now_bt = dialog.findViewById(R.id.cancel_bt);
			Button understood_bt = dialog
					.findViewById(R.id.accept_bt);

			understood_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A blank name only shows a prompt and keeps the dialog open; any other
						// text closes it and shows the success message.
						if (UtilMethod.isStringNullOrBlank(edit_device_et
								.getText().toString()))
							UtilMethod
									.showToast(
											getString(R.string.enter_device_name),
											mContext);

						else {
							dialog.dismiss();
							UtilMethod.showToast(getString(R.string.updated_successfully),mContext);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			not_now_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Pide al servidor la informacion de todos los dispositivos relacionados, y
	 * sus coordenadas.
	 */
	private void PedirDispsPosiciones() {
		try {
			final UserBL m_userBL = new UserBL();
			// The server call runs off the main thread; its result is applied inside runOnUiThread
			// because the map and the shared lists are touched only there.
			new Thread() {
				public void run() {
						 Vector<Device> templistadevices = new Vector<Device>();
						 ArrayList<LatLongBean> tempselectedList = new ArrayList<LatLongBean>();

					final Vector<Device> listadevices = m_userBL.GetDevicesWithLastPosition(mContext);

					runOnUiThread(new Runnable() {
						public void run() {

                            // If either list is empty, the device list screen is flagged for
                            // reload and this activity closes.
                            if (select.size()>0 && listadevices.size()>0) {
                            
                               // Any selected device missing from the server reply flags the
                               // device list screen for reload; the scan stops at the first
                               // missing device.
                               for(int element_list = 0;element_list < select.size();element_list++ ) {
                            	   
                            	   boolean ContainUserID = false;
                            	   for(int list_dev = 0;list_dev< listadevices.size();list_dev++) {
                            		   
                            		   if (select.get(element_list).Id == listadevices.get(list_dev).Id) {
                            			   
                            			   ContainUserID = true;
                            			   
                            			   break;
                            		   }
                            	   }

                            	   
                            	   if (ContainUserID == false) {
                            		   
                            		   // Si ha eliminado algun disp, forzamos recarga.
                            		   CVariablesGlobales.getInstance().ForzarRecargarListaDispositivos = true;
                            		   break;
                            	   }
                               }
                               
	                            // Clearing the map removes every pin; ListaMarkers is cleared
	                            // alongside so it matches the rebuilt pins.
	                            mMap.clear();
	                       		// Read before the camera moves, so recentering keeps the zoom the
	                       		// user had set.
	                       		float currentZoom = mMap.getCameraPosition().zoom;
	                            ListaMarkers.clear();
	                        // The outer loop follows select, so the original order is kept. Each
	                        // device found in the reply contributes its fresh position and a pin
	                        // titled with its name, and devices not found are dropped.
	                        for (int select_ressult = 0; select_ressult < select.size(); select_ressult++) {
                                for (int device_Result = 0; device_Result < listadevices.size(); device_Result++) {
                                    if (select.get(select_ressult).Id == listadevices.get(device_Result).Id) {
                                    	templistadevices.add(listadevices.get(device_Result));
                                    	
                                    	LatLongBean latLongBean = new LatLongBean(listadevices.get(device_Result).LastPosition.Latitude,
                                    			listadevices.get(device_Result).LastPosition.Longitude);
                                    	tempselectedList.add(latLongBean);

                          			   MarkerOptions options =  new MarkerOptions().position(new LatLng(listadevices.get(device_Result).LastPosition.Latitude,listadevices.get(device_Result).LastPosition.Longitude))
                    		                        .title(select.get(select_ressult).Name)
                    		                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
                    		              
                    			        Marker marker = mMap.addMarker(options);
                    			        ListaMarkers.add(marker);
                              
                                    }
                                }
                            }
	                            
	                        // Example: with three selected devices and a reply that holds only the
	                        // first and third, select and selectedList each end with two entries,
	                        // in that order.
	                        select.clear();
                            if (templistadevices.size() > 0)
                            	select.addAll(templistadevices);
                            
                            selectedList.clear();
                            if (tempselectedList.size() > 0)
                            	selectedList.addAll(tempselectedList);
                            
                            if (select.size() > 0) {
                                // The camera recenters on the device at current_pos, the last one
                                // when the list has shrunk below it. The detail dialog is
                                // refreshed only if it is still showing.
                                if (current_pos >= select.size())
                                    current_pos = select.size() - 1;
                                // Example: with current_pos at 2 and two devices left, the index
                                // has just become 1, the last device.
                                final Device d = select.get(current_pos);
                                deviceSelected = d;

                                LatLng latLng = new LatLng(d.LastPosition.Latitude,
                                        d.LastPosition.Longitude);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                               // Uses the zoom read before the rebuild.
                               mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoom));
                               
                               ActualizarUnderstoodDialog(d);
                                
                            }
                            else {
                            	// Si no quedan dispositivos, forzamos recarga y finalizamos.
                            	CVariablesGlobales.getInstance().ForzarRecargarListaDispositivos = true;
                                finish();
                            }
                            }
                            else {
                            	CVariablesGlobales.getInstance().ForzarRecargarListaDispositivos = true;
                                // Reached when select or the server reply was empty; the same
                                // reload flag is set before closing.
                                finish();
                            }
                            
						}
					});
				}
			}.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * Exactly one of the two drawer items is visible: "show this device" when Configuracion holds
	 * a non-empty Id, and "add this device" otherwise.
	 */
	private void MostrarEltosMenu() {
		Configuracion conf = Configuracion.getInstance();
		boolean isDeviceAdded = conf.Id != null && conf.Id.length() > 0;
		if(isDeviceAdded) {
			navigationView.getMenu().findItem(R.id.add_this_device_tv).setVisible(false);
			navigationView.getMenu().findItem(R.id.show_this_device).setVisible(true);
		}
		else {
			navigationView.getMenu().findItem(R.id.add_this_device_tv).setVisible(true);
			navigationView.getMenu().findItem(R.id.show_this_device).setVisible(false);
		}
	}
}
