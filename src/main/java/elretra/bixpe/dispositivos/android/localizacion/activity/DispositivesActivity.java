/*
 * Shows the user's devices in a pull-to-refresh list and lets the user mark the ones that have a
 * usable last position. It sends the marked devices' coordinates to a map screen, or, through a
 * confirmation popup, to a route screen. Loading runs on a worker thread that asks UserBL for the
 * devices and passes the result to setDataOnList, which swaps the devices field and the adapter
 * together on the UI thread. Selection is kept as a flag on each Device. A tap and a long press
 * both toggle it, and both buttons gather the flagged devices in list order. On create a warning
 * dialog appears while a configuration flag allows it, and each resume reports the screen to
 * analytics and reloads if a global flag asks for it.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.adapter.DeviceItemListAdapter;
import elretra.bixpe.dispositivos.android.localizacion.bean.LatLongBean;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Vector;

public class DispositivesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Button view_position_bt, view_route_bt;
    ListView list_view;
    ImageButton back_img_btn;
    Context mContext;
    boolean imageStatus = false;
    DeviceItemListAdapter itemListAdapter;
    /**
     * Null until the first load reaches the UI thread, then replaced whole on every load. The
     * adapter is always built over this same Vector, so row positions index straight into it.
     */
    Vector<Device> devices;
    private UserBL m_userBL;
    private SwipeRefreshLayout swipeLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    /**
     * One name used for both Firebase and Google Analytics screen reports in onResume.
     */
    private static String screenName = "Mis tel\u00e9fonos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispositivos);
        try {
            mContext = this;
            // Must run before any listener is attached below, since every listener dereferences
            // the view fields it fills.
            initializeViews();
            //Firebase
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            //Google Analitycs
            mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();

            swipeLayout = findViewById(R.id.swipe_container);
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeColors(
                    ContextCompat.getColor(mContext, android.R.color.holo_blue_bright),
                    ContextCompat.getColor(mContext, android.R.color.holo_green_light),
                    ContextCompat.getColor(mContext, android.R.color.holo_orange_light),
                    ContextCompat.getColor(mContext, android.R.color.holo_red_light));

            // Created before the first onRefresh, whose worker thread calls
            // GetDevicesWithLastPosition on it after the 50 ms delay.
            m_userBL = new UserBL();
            // The spinner is turned on by hand because this first load is not started by a swipe;
            // the worker in onRefresh turns it off again.
            swipeLayout.setRefreshing(true);
            onRefresh();
            view_route_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showRouteDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            view_position_bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<Device> imgSelectedList = new ArrayList<>();
                        ArrayList<LatLongBean> latLongList = new ArrayList<>();
                        // The null check covers a tap that comes before the first load has
                        // finished: both lists stay empty and the "no device selected" toast is
                        // shown.
                        for (int i = 0; devices != null && i < devices.size(); i++) {
                            if (devices.get(i).isSelectStatus()) {
                                imgSelectedList.add(devices.get(i));
                                // Coordinates are added in the same order as imgSelectedList, so
                                // index i in both extras refers to the same device.
                                latLongList.add(new LatLongBean(devices.get(i).LastPosition.Latitude, devices.get(i).LastPosition.Longitude));
                            }
                        }
                        if (latLongList.size() == 0) {
                            UtilMethod.showToast(getString(R.string.NoDispSeleccionado), mContext);
                        } else {
                            // Network availability is checked only once at least one device is
                            // selected; with no selection the toast wins even when offline.
                            if (UtilMethod.isNetworkAvailable(mContext)) {
                                Intent in = new Intent(mContext, MapActivity.class);
                                in.putExtra("selectedList", latLongList);
                                in.putExtra("select", imgSelectedList);
                                startActivity(in);
                            } else {
                                UtilMethod.showNetworkError(mContext);
                            }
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
            list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        imageStatus = true;
                        Device d = devices.get(position);

                        // A last position of exactly (0, 0) is treated as no valid fix. Such a
                        // device can't be selected, and its flag stays unchanged. For example, a
                        // device reporting Latitude 0 and Longitude 0 only produces the toast.
                        if (d.LastPosition.Latitude == 0 && d.LastPosition.Longitude == 0) {
                            // Listeners already run on the UI thread, so runOnUiThread executes
                            // the toast at once rather than posting it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, R.string.ItemPosicionNoValida, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            if (devices.get(position).isSelectStatus()) {
                                d.setSelectStatus(false);
                                devices.set(position, d);
                            } else {
                                d.setSelectStatus(true);
                                devices.set(position, d);
                            }
                            itemListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press, so the item click listener does not
                    // also fire and toggle the same row back.
                    return true;
                }
            });
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                    ArrayList<Device> imgSelectedList = new ArrayList<>();
                    // Same (0, 0) rule as the long press, so a tap can never select a device
                    // without a fix.
                    if (devices.get(position).LastPosition.Latitude == 0 && devices.get(position).LastPosition.Longitude == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.ItemPosicionNoValida, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // The selected devices are gathered only to see whether none is selected.
                        // In that case imageStatus is reset and the list redrawn before the tapped
                        // row is toggled. Example: nothing selected, tap row 2 with a valid fix:
                        // imageStatus becomes false, then row 2 becomes selected.
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).isSelectStatus())
                                imgSelectedList.add(devices.get(i));
                        }
                        Log.e("imgSelectedList size = ", "" + imgSelectedList.size());
                        if (imgSelectedList.size() <= 0) {
                            imageStatus = false;
                            Log.e("imgSelectedList  = ", "false");
                            itemListAdapter.notifyDataSetChanged();
                        }
                        imageSelection(position);
                    }

                }
            });
            // Called last, after all listeners are set. It shows nothing unless the configuration
            // flag asks for the warning.
            showUnderstoodDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Firebase
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);
        // The flag is not cleared here, so every resume reloads the list while it stays true. On
        // first start this comes on top of the load begun in onCreate.
        if (CVariablesGlobales.getInstance().ForzarRecargarListaDispositivos) {
            onRefresh();
        }

        //Google Analytics
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onRefresh() {
        // The Handler is created on the UI thread, since onRefresh is called from onCreate,
        // onResume or the swipe listener. The 50 ms delay runs there, and the fetch itself goes to
        // a new thread so it does not block the UI.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Called from the worker thread; setDataOnList posts its own work to the
                        // UI thread, where the new list replaces the devices field.
                        setDataOnList(m_userBL.GetDevicesWithLastPosition(mContext));
                        // The setRefreshing(false) post is queued after the one made inside
                        // setDataOnList, so the new list is on screen before the spinner stops.
                        if (swipeLayout == null) {
                            Log.e("swipelayout", "swipelayout=null");
                        } else {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeLayout.setRefreshing(false);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("swipelaypout", e.getMessage());
                            }
                        }
                    }
                }).start();

            }
        }, 50);

    }

    /**
     * Flips the selection flag of the device at index i and redraws the list. An index out of
     * range, or a null devices field, throws inside the try and is only printed, leaving the list
     * unchanged.
     */
    public void imageSelection(int i) {

        try {
            if (devices.get(i).isSelectStatus()) {
                Device device = devices.get(i);
                device.setSelectStatus(false);
                devices.set(i, device);
            } else {
                Device device = devices.get(i);
                device.setSelectStatus(true);
                devices.set(i, device);
            }
            itemListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built for each load because every fetch returns a new Vector. The devices
     * field and the adapter take the list passed in together, on the UI thread, so a tap always
     * indexes the list on screen.
     */
    public void setDataOnList(final Vector<Device> devices) {

        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    DispositivesActivity.this.devices = devices;
                    itemListAdapter = new DeviceItemListAdapter(devices, mContext);
                    list_view.setAdapter(itemListAdapter);
                    // The ListView shows this new adapter's rows; devices picked in the previous
                    // list are not carried over by this code.
                    itemListAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initializeViews() {

        try {
            view_position_bt = findViewById(R.id.view_position_bt);
            view_route_bt = findViewById(R.id.view_route_bt);
            back_img_btn = findViewById(R.id.back_img_btn);
            list_view = findViewById(R.id.list_view);
            // The ListView shows this view in place of rows whenever the adapter reports no items,
            // for example when a load returns an empty Vector.
            list_view.setEmptyView(findViewById(R.id.empty));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUnderstoodDialog() {
        try {
            final Configuracion config = Configuracion.getInstance();
            // Read on every onCreate, so the warning comes back each time this screen opens until
            // the user opts out.
            if (config.MostrarAdvertenciaMapa) {
                final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_dispositivos);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Copies the window's current attributes and overrides only width, height and
                // gravity. The dialog then spans the full width and sits at the top, sized to its
                // content.
                LayoutParams WMLP = new LayoutParams();
                Window window = dialog.getWindow();
                WMLP.copyFrom(window.getAttributes());
                WMLP.width = LayoutParams.MATCH_PARENT;
                WMLP.height = LayoutParams.WRAP_CONTENT;
                WMLP.gravity = Gravity.TOP;
                window.setAttributes(WMLP);
                // Cancelling with back or outside touch skips the button handler, so the flag and
                // stored configuration stay as they were and the warning appears again next time.
                dialog.setCancelable(true);
                final CheckBox text_tv = dialog.findViewById(R.id.text_tv);
                Button understood_bt = dialog.findViewById(R.id.understood_bt);
                understood_bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag ends up as the inverse of the checkbox: checked stores false,
                        // so no more warnings, and unchecked stores true.
                        config.MostrarAdvertenciaMapa = true;
                        if (text_tv.isChecked()) {
                            config.MostrarAdvertenciaMapa = false;

                        }
                        // Writes the whole configuration through the global DB object so the
                        // choice outlives this screen.
                        CVariablesGlobales.getInstance().DB.GrabarConfiguracion();
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup whose single button starts the route screen. The popup is closed first, then
     * the selected devices are gathered exactly as for the map button and sent to RouteActivity.
     */
    public void showRouteDialog() {
        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_route_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            Button bt_route = dialog.findViewById(R.id.route_bt);
            bt_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        ArrayList<Device> imgSelectedList = new ArrayList<>();
                        ArrayList<LatLongBean> routeLatLongList = new ArrayList<>();
                        // Same null guard as the map button: before the first load both lists stay
                        // empty and the toast is shown.
                        for (int i = 0; devices != null && i < devices.size(); i++) {
                            if (devices.get(i).isSelectStatus()) {
                                imgSelectedList.add(devices.get(i));
                                routeLatLongList.add(new LatLongBean(devices.get(i).LastPosition.Latitude, devices.get(i).LastPosition.Longitude));
                            }
                        }
                        if (routeLatLongList.size() == 0) {
                            UtilMethod.showToast("You are not select any image.", mContext);
                        } else {
                            // As with the map button, the network is checked only when something
                            // is selected.
                            if (UtilMethod.isNetworkAvailable(mContext)) {
                                Intent viewRouteIntent = new Intent(mContext, RouteActivity.class);
                                viewRouteIntent.putExtra("selectedList", routeLatLongList);
                                viewRouteIntent.putExtra("select", imgSelectedList);
                                startActivity(viewRouteIntent);
                            } else {
                                UtilMethod.showNetworkError(mContext);
                            }
                        }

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
}
