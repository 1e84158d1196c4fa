/*
 * Shows a device's recent positions on a Google map as a chain of markers joined by driving
 * routes, with a bottom dialog that steps through those positions. onCreate wires the views,
 * drawer, toolbar and analytics and asks for the map; onMapReady then loads the positions, adds a
 * marker for each of the first seven and requests a directions route for every consecutive pair of
 * them through getPath, whose asynchronous responses each draw a polyline. A marker tap finds the
 * matching position, stores its index in current_pos and opens showUnderstoodDialog, whose
 * previous and next buttons move that shared index with wrap-around and recentre the camera. The
 * progress dialog is shown before the route requests and hidden by their callbacks, and onDestroy
 * releases it together with the call-state listener.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.PositionBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Position;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.CustomProgressDialog;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.DirectionsJSONParser;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.SessionManager;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;
import elretra.bixpe.dispositivos.android.localizacion.task.GlobalValues;
import elretra.bixpe.dispositivos.android.localizacion.task.MethodManager_Listner;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that all map work waits for onMapReady, which runs only after
 * getMapAsync delivers the map, and the navigation listener so that drawer items arrive in
 * onNavigationItemSelected.
 */
public class RouteActivity extends AppCompatActivity implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {

    CustomProgressDialog customProgressDialog;
    Context mContext;

    Button dispositivos_bt;
    DrawerLayout drawer;
    ImageButton menu_img_btn, back_img_btn;
    NavigationView navigationView;
    /**
     * Devices received in the "select" intent extra; the marker dialog shows its previous and next
     * buttons only when this list has entries.
     */
    ArrayList<Device> select;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Screen name reported to both Firebase Analytics and the tracker on every onResume.
     */
    private static String screenName = "Rutas";
    private Tracker mTracker;

    private GoogleMap mMap;
    /**
     * Positions loaded in onMapReady; it stays null until then, and the marker listener and the
     * dialog buttons index into it with current_pos.
     */
    Vector<Position> positionsDevice1;
    /**
     * The start values are replaced by the first loaded position, which getPath's responses use as
     * the camera target at zoom 12.
     */
    public double addressLatitude = 22.725692, addressLongitude = 75.8751793, device_id;
    Position positionBean;

    /**
     * Zoom used when the dialog's previous and next buttons recentre on a position; route
     * responses use 12 instead.
     */
    float mapZoomLevel = 14;
    /**
     * current_pos is one index shared by the dialog's previous and next buttons. A marker tap sets
     * it to that marker's position.
     */
    int current_pos = 0, googleType;
    /**
     * Registered in onCreate only when READ_PHONE_STATE is granted, and unregistered in onDestroy.
     */
    private PhoneCallListener phoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        try {
            mContext = this;
            initializeViews();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // The tracker comes from the application object, which must be a BixpeApplication or
            // this cast throws into the catch below.
            mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();
            // The extra is cast to a raw ArrayList; if it is absent, select is null, the size log
            // below throws, and the catch skips every step after it, the map included.
            select = (ArrayList) getIntent().getSerializableExtra("select");

            Log.e("select size", "" + select.size());

            // Both this button and the back image button close the screen with finish, returning
            // to whatever started it.
            dispositivos_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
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

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            mContext = this;
            initializeViews();
            Session.initInstance(this);

            // The toggle links the drawer to the toolbar icon; its navigation click and the menu
            // image button both open or close the drawer on the right edge, matching onBackPressed
            // and the home menu item.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                            drawer.closeDrawer(Gravity.RIGHT);
                        } else {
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
                        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                            drawer.closeDrawer(Gravity.RIGHT);
                        } else {
                            drawer.openDrawer(Gravity.RIGHT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            phoneListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // From Android 12 the call state needs READ_PHONE_STATE, which the app never asks for:
            // without it listen throws, and the catch below would skip the map.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            // Taps on drawer menu items go to onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener(this);

            // getMapAsync calls onMapReady later on the main thread, so nothing that needs mMap
            // runs before then.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the map exists: it picks the map type, then, with a network, loads the positions,
     * places markers, requests six route segments and registers the marker tap listener; without a
     * network it only shows an error and the map stays empty.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A stored value of "1" selects the satellite view; any other value gives terrain.
        if (SessionManager.getMapSatellite(mContext).equals("1")) {
            googleType = GoogleMap.MAP_TYPE_SATELLITE;
        } else {
            googleType = GoogleMap.MAP_TYPE_TERRAIN;
        }
        mMap.setMapType(googleType);

        if (UtilMethod.isNetworkAvailable(mContext)) {
            // The progress dialog shown here is hidden by the first getPath callback to finish,
            // whether that request succeeds or fails.
            showProgress();

            // Clearing first removes markers and polylines left by an earlier call, so a repeated
            // run does not draw duplicates.
            mMap.clear();

            PositionBL positionBL = new PositionBL();
            // Indices 0 through 6 are read below, so the returned list needs at least seven
            // entries; with fewer, get throws, and this method has no catch of its own.
            positionsDevice1 = positionBL.GetLastPositions(1, 10);

            // Position 0 also becomes the camera target that each route response animates to.
            addressLatitude = (positionsDevice1.get(0).Latitude);
            addressLongitude = (positionsDevice1.get(0).Longitude);

            double lat1 = positionsDevice1.get(1).Latitude;
            double lng1 = positionsDevice1.get(1).Longitude;

            double lat2 = positionsDevice1.get(2).Latitude;
            double lng2 = positionsDevice1.get(2).Longitude;

            double lat3 = positionsDevice1.get(3).Latitude;
            double lng3 = positionsDevice1.get(3).Longitude;

            double lat4 = positionsDevice1.get(4).Latitude;
            double lng4 = positionsDevice1.get(4).Longitude;

            double lat5 = positionsDevice1.get(5).Latitude;
            double lng5 = positionsDevice1.get(5).Longitude;

            double lat6 = positionsDevice1.get(6).Latitude;
            double lng6 = positionsDevice1.get(6).Longitude;

            LatLng latLng = new LatLng(addressLatitude, addressLongitude);
            LatLng latLng1 = new LatLng(lat1, lng1);
            LatLng latLng2 = new LatLng(lat2, lng2);
            LatLng latLng3 = new LatLng(lat3, lng3);
            LatLng latLng4 = new LatLng(lat4, lng4);
            LatLng latLng5 = new LatLng(lat5, lng5);
            LatLng latLng6 = new LatLng(lat6, lng6);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);

            MarkerOptions markerOptions1 = new MarkerOptions();
            markerOptions1.position(latLng1);

            MarkerOptions markerOptions2 = new MarkerOptions();
            markerOptions2.position(latLng2);

            MarkerOptions markerOptions3 = new MarkerOptions();
            markerOptions3.position(latLng3);

            MarkerOptions markerOptions4 = new MarkerOptions();
            markerOptions4.position(latLng4);

            MarkerOptions markerOptions5 = new MarkerOptions();
            markerOptions5.position(latLng5);

            MarkerOptions markerOptions6 = new MarkerOptions();
            markerOptions6.position(latLng6);

            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions.title(getString(R.string.device));

            markerOptions1.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions1.title(getString(R.string.device));

            markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions2.title(getString(R.string.device));

            markerOptions3.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions3.title(getString(R.string.device));

            markerOptions4.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions4.title(getString(R.string.device));

            markerOptions5.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions5.title(getString(R.string.device));

            markerOptions6.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions6.title(getString(R.string.device));

            markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin));
            markerOptions2.title(getString(R.string.device));

            // All seven markers share one icon and title; the map shows one info window at a time,
            // so the last showInfoWindow call, on position 6, leaves that window open.
            mMap.addMarker(markerOptions).showInfoWindow();
            mMap.addMarker(markerOptions1).showInfoWindow();
            mMap.addMarker(markerOptions2).showInfoWindow();
            mMap.addMarker(markerOptions3).showInfoWindow();
            mMap.addMarker(markerOptions4).showInfoWindow();
            mMap.addMarker(markerOptions5).showInfoWindow();
            mMap.addMarker(markerOptions6).showInfoWindow();

            // Six requests cover the segments 0 to 1 through 5 to 6; each is handled on its own in
            // getPath, so their polylines can appear in any order.
            String url = getDirectionsUrl(latLng, latLng1);
            getPath(url);

            url = getDirectionsUrl(latLng1, latLng2);
            getPath(url);

            url = getDirectionsUrl(latLng2, latLng3);
            getPath(url);

            url = getDirectionsUrl(latLng3, latLng4);
            getPath(url);

            url = getDirectionsUrl(latLng4, latLng5);
            getPath(url);

            url = getDirectionsUrl(latLng5, latLng6);
            getPath(url);

            // Matching compares coordinates exactly, which works because every marker was built
            // from the same doubles that are stored in positionsDevice1.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Log.e("marker = ", "click");
                    LatLng position = marker.getPosition();
                    Log.e("id = ", marker.getId());

                   double marker_longitude = position.longitude;
                    double marker_latitude = position.latitude;

                    Log.e("marker latitude = ", marker_latitude + "");
                    Log.e("marker longitude = ", marker_longitude + "");

                    // The loop does not stop at a match, so when two positions share coordinates
                    // the later index wins; with no match, positionBean keeps the position from
                    // the previous tap.
                    for (int i = 0; i < positionsDevice1.size(); i++) {
                        Log.e("latitude  select.size ", positionsDevice1.get(i).Latitude + "");
                        Log.e("longitude select.size ", positionsDevice1.get(i).Longitude + "");

                        if ((positionsDevice1.get(i).Latitude == (marker_latitude)) && (positionsDevice1.get(i).Longitude == (marker_longitude))) {
                            positionBean = positionsDevice1.get(i);
                            current_pos = i;
                        }
                    }

                    // Before any tap has matched, positionBean is null and no dialog opens.
                    if (positionBean != null) {
                        showUnderstoodDialog(positionBean);
                    }
                    // Returning true consumes the tap, so the map skips its default behaviour of
                    // centring on the marker and opening its info window.
                    return true;
                }
            });

        } else {
            UtilMethod.showNetworkError(mContext);
        }
    }

    /**
     * Looks up the views that onCreate's listeners use; it must run after setContentView, or
     * findViewById returns null and those listeners cannot be attached.
     */
    public void initializeViews() {
        try {
            dispositivos_bt = findViewById(R.id.dispositivos_bt);
            drawer = findViewById(R.id.drawer_layout);
            navigationView = findViewById(R.id.nav_view);
            menu_img_btn = findViewById(R.id.menu_img_btn);
            back_img_btn = findViewById(R.id.back_img_btn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the detail sheet for one position: it fills four texts from it, then lets the user
     * step to neighbouring positions through the shared current_pos, open navigation or a map app
     * at the position passed in, or move to the edit dialog.
     */
    public void showUnderstoodDialog(final Position position) {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_map_details);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Copying the current attributes first keeps the theme's settings; only width, height
            // and gravity change, which turns the dialog into a full-width sheet at the bottom of
            // the screen.
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            dialog.setCancelable(true);

            final TextView position_tv = dialog.findViewById(R.id.position_tv);
            final TextView date_tv = dialog.findViewById(R.id.date_tv);
            final TextView speed_tv = dialog.findViewById(R.id.speed_tv);
            final TextView battery_tv = dialog.findViewById(R.id.battery_tv);
            ImageButton previous_img_btn = dialog.findViewById(R.id.previous_img_btn);
            ImageButton next_img_btn = dialog.findViewById(R.id.next_img_btn);
            ImageView phone_img = dialog.findViewById(R.id.phone_img);
            ImageView navigation_img = dialog.findViewById(R.id.navigation_img);
            ImageView arrow_img = dialog.findViewById(R.id.arrow_img);
            ImageView edit_img = dialog.findViewById(R.id.edit_img);
            Button understood_bt = dialog.findViewById(R.id.understood_bt);

            // Date, speed and battery are joined to an empty string, so each shows its own string
            // form whatever its type.
            position_tv.setText(position.Address);
            date_tv.setText("" + position.DateTime);
            speed_tv.setText("" + position.Speed);
            battery_tv.setText("" + position.BatteryLevel);
            // With an empty list the two buttons keep whatever visibility the layout gives them.
            if(select.size() > 0) {
                next_img_btn.setVisibility(View.VISIBLE);
                previous_img_btn.setVisibility(View.VISIBLE);
            }

            phone_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Builds a turn-by-turn URI from the doubles' default string form, e.g. latitude 40.5
            // and longitude -3.25 give google.navigation:q=40.5,-3.25, and restricts the intent to
            // the Google Maps app; if that app is missing, startActivity throws and the catch only
            // logs. It uses the position the sheet was opened with, not the one the arrows moved
            // to.
            arrow_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+position.Latitude+","+position.Longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Locale.ENGLISH keeps the decimal separator a dot for %f, which prints six decimals:
            // 40.5 and -3.25 give geo:40.500000,-3.250000; any installed app that handles geo URIs
            // may answer.
            navigation_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f", position.Latitude, position.Longitude));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mContext.startActivity(mapIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Dismisses this sheet before opening the edit dialog, so only one of the two is on
            // screen.
            edit_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        showEditDeviceDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Steps backward through positionsDevice1 and wraps to the last index. For example,
            // with 10 positions and current_pos 0, the index becomes -1, fails the check and is
            // set to 9; each step updates the four texts and recentres the camera.
            previous_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int list_Size = positionsDevice1.size();
                        current_pos--;
                        Log.e("list_Size", "" + list_Size);
                        Log.e("current_pos", "" + current_pos);

                        if (list_Size > 0 && current_pos >= 0) {
                            Position selectedPosition = positionsDevice1.get(current_pos);
                            position_tv.setText(selectedPosition.Address);
                            date_tv.setText("" + selectedPosition.DateTime);
                            speed_tv.setText("" + selectedPosition.Speed);
                            battery_tv.setText("" + selectedPosition.BatteryLevel);
                            LatLng currentLatLng = new LatLng(selectedPosition.Latitude, selectedPosition.Longitude);
                            // moveCamera jumps to the point at the current zoom, then
                            // animateCamera eases to the same point at mapZoomLevel.
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoomLevel));
                        } else {
                            // On an empty list this index is -1, get throws into the catch below,
                            // and the sheet stays unchanged.
                            current_pos = positionsDevice1.size() - 1;
                            Position selectedPosition = positionsDevice1.get(current_pos);
                            position_tv.setText(selectedPosition.Address);
                            date_tv.setText("" + selectedPosition.DateTime);
                            speed_tv.setText("" + selectedPosition.Speed);
                            battery_tv.setText("" + selectedPosition.BatteryLevel);
                            LatLng currentLatLng = new LatLng(selectedPosition.Latitude, selectedPosition.Longitude);
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoomLevel));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Steps forward through positionsDevice1, as the previous button does, and wraps to 0.
            // For example, with 10 positions and current_pos 9, the index goes to 10, which is not
            // below 10, so it becomes 0.
            next_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int list_Size = positionsDevice1.size();
                        current_pos++;
                        Log.e("list_Size", "" + list_Size);
                        Log.e("current_pos", "" + current_pos);
                        if (positionsDevice1.size() > current_pos) {
                            Position selectedPosition = positionsDevice1.get(current_pos);
                            position_tv.setText(selectedPosition.Address);
                            date_tv.setText("" + selectedPosition.DateTime);
                            speed_tv.setText("" + selectedPosition.Speed);
                            battery_tv.setText("" + selectedPosition.BatteryLevel);
                            LatLng currentLatLng = new LatLng(selectedPosition.Latitude, selectedPosition.Longitude);
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoomLevel));
                        } else {
                            // On an empty list get(0) throws here and the catch leaves the sheet
                            // as it was.
                            current_pos = 0;
                            Position selectedPosition = positionsDevice1.get(current_pos);
                            position_tv.setText(selectedPosition.Address);
                            date_tv.setText("" + selectedPosition.DateTime);
                            speed_tv.setText("" + selectedPosition.Speed);
                            battery_tv.setText("" + selectedPosition.BatteryLevel);
                            LatLng currentLatLng = new LatLng(selectedPosition.Latitude, selectedPosition.Longitude);
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoomLevel));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Closes the sheet; because it is cancelable, the back key or a tap outside also
            // closes it.
            understood_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Directions web service request for one segment. Doubles are joined in their default
     * string form, which always uses a dot, so origin (40.5, -3.25) and destination (41.0, 2.0)
     * give origin=40.5,-3.25&destination=41.0,2.0&sensor=false after the endpoint path.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest){

        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;
        String str_dest = "destination="+dest.latitude+","+dest.longitude;
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor;
        String url = "https://maps.googleapis.com/maps/api/directions/json?"+parameters;

        return url;
    }

    /**
     * Sends one directions request through the shared method manager with an empty parameter map,
     * and the listener runs when it completes. Every outcome calls hideProgress, so the first of
     * the six segment requests to finish hides the spinner for all of them.
     */
    public void getPath(String url) {
        HashMap<String, Object> hashMap = new HashMap<>();
        GlobalValues.getMethodManagerObj(mContext).mainTask(url, hashMap, new MethodManager_Listner() {
            @Override
            public void onSuccess(String response) {
                Log.e("url = ", response.toString());

                try{
                    // The parser turns the response into a list of routes, each a list of point
                    // maps holding string "lat" and "lng" values.
                    JSONObject jObject = new JSONObject(response);
                    DirectionsJSONParser parser = new DirectionsJSONParser();

                    // Starts parsing data
                    List<List<HashMap<String, String>>> routes = parser.parse(jObject);
                    ArrayList<LatLng> points = null;
                    PolylineOptions lineOptions = null;
                    MarkerOptions markerOptions = new MarkerOptions();

                    // Traversing through all the routes
                    for(int i=0;i<routes.size();i++){
                        points = new ArrayList<LatLng>();
                        lineOptions = new PolylineOptions();

                        // Fetching i-th route
                        List<HashMap<String, String>> path = routes.get(i);

                        // Fetching all the points in i-th route
                        for(int j=0;j<path.size();j++){
                            HashMap<String,String> point = path.get(j);

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);

                            points.add(position);
                        }

                        // Adding all the points in the route to LineOptions
                        lineOptions.addAll(points);
                        // Every segment is drawn 8 pixels wide in black.
                        lineOptions.width(8);
                        lineOptions.color(Color.BLACK);
                    }

                    // Drawing polyline in the Google Map for the last route
                    mMap.addPolyline(lineOptions);
                    // Every successful response recentres on position 0 at zoom 12, so the view
                    // ends there whichever segment arrives last.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addressLatitude, addressLongitude), 12));
                    hideProgress();
                } catch(Exception e){
                    hideProgress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                hideProgress();
            }

            @Override
            public void onErrorWithMessage(String message) {
                // Only this error path shows a message to the user; onError just hides the dialog.
                hideProgress();
                UtilMethod.showToast(message, mContext);
            }
        });
    }

    /**
     * Creates the progress dialog on the first call and reuses it on later ones.
     */
    public void showProgress() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(mContext);
        }
        customProgressDialog.show();
    }

    /**
     * hide keeps the dialog object for reuse by showProgress, and onDestroy dismisses it for good;
     * a call while it is already hidden does nothing.
     */
    public void hideProgress() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.hide();
        }
    }

    /**
     * The back key first closes an open right-hand drawer and leaves the screen only when the
     * drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The home item toggles the drawer, but the result still comes from the superclass, so this
     * method does not itself report the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem != null) {
                switch (menuItem.getItemId()) {
                    case android.R.id.home:
                        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                            drawer.closeDrawer(Gravity.RIGHT);
                        } else {
                            drawer.openDrawer(Gravity.RIGHT);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Add devices opens AddDevicesActvity and logout asks for confirmation first; the drawer
     * closes after every item, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            if (id == R.id.add_devices_tv) {
                startActivity(new Intent(mContext, AddDevicesActvity.class));
            } else if (id == R.id.logout_tv) {
                showLogoutConfirm();
            }
            drawer.closeDrawer(Gravity.RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows a cancelable confirmation dialog in which only the accept button logs out.
     */
    public void showLogoutConfirm() {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirmation_logout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);

            TextView text_tv = dialog.findViewById(R.id.text_tv);
            text_tv.setText(getResources().getString(R.string.logout_txt));

            Button accept_bt = dialog.findViewById(R.id.accept_bt);
            Button cancel_bt = dialog.findViewById(R.id.cancel_bt);

            cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            accept_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();

                        UserBL userBL = new UserBL();
                        // Logout receives the tracker field and runs before the next screen
                        // starts.
                        userBL.Logout(mTracker);

                        Intent intent = new Intent(mContext, AcceptActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from
                        // AcceptActivity cannot return to this map; finish ends this activity as
                        // well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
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

    /**
     * Asks for a device name: a blank entry shows the enter-name toast and keeps the dialog open,
     * while any other text dismisses it and shows the success toast.
     */
    public void showEditDeviceDialog() {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.edit_device_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);

            final EditText edit_device_et = dialog.findViewById(R.id.edit_device_et);
            Button cancel_bt = dialog.findViewById(R.id.cancel_bt);
            Button accept_bt = dialog.findViewById(R.id.accept_bt);

            accept_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (UtilMethod.isStringNullOrBlank(edit_device_et.getText().toString())) {
                            UtilMethod.showToast(getString(R.string.enter_device_name), mContext);
                        } else {
                            dialog.dismiss();
                            UtilMethod.showToast(getString(R.string.updated_successfully), mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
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

    /**
     * Runs on every return to the foreground, so each resume counts as a new screen view in both
     * analytics services.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The call-state listener and the progress dialog go with the screen.
     */
    @Override
    protected void onDestroy() {
        // Unregistering with LISTEN_NONE stops call-state callbacks to this listener; it runs even
        // when listen was never called because the permission was missing.
        if (phoneListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Tracks call state.
     */
    private class PhoneCallListener extends PhoneStateListener {
        /**
         * True from an off-hook state until the next idle state, so the restart log appears once
         * for each call that went off hook.
         */
        private boolean isPhoneCalling = false;
        String LOG_TAG = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
            }
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(LOG_TAG, "OFFHOOK");
                isPhoneCalling = true;
            }
            // An idle state after an off-hook one marks the end of a call; clearing the flag means
            // a later idle state without a call logs nothing.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.i(LOG_TAG, "IDLE");
                if (isPhoneCalling) {
                    Log.i(LOG_TAG, "restart app");
                    isPhoneCalling = false;
                }
            }
        }
    }
}
