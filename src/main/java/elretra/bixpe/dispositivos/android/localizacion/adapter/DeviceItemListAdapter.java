/*
 * Binds a Vector of Device objects to list rows, showing each device's name, last address,
 * formatted time, battery, speed and a position-source badge, and tints the row of a selected
 * device. getView reuses recycled rows through a ViewHolder stored in the row's tag, so each bind
 * has to reset or overwrite every field it shows. The last bound row and holder sit in the shared
 * view and mHolder fields and are reassigned on every call. getItem and getItemId both return the
 * position, so callers look devices up in the vector themselves.
 */
package elretra.bixpe.dispositivos.android.localizacion.adapter;

import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.EPositionType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class DeviceItemListAdapter extends BaseAdapter {
    Context mContext;
    Vector<Device> devices;
    View view;
    ViewHolder mHolder;
    LayoutInflater inflator;


    public DeviceItemListAdapter(Vector<Device> devices, Context mContext) {
        this.devices = devices;
        this.mContext = mContext;
        inflator = LayoutInflater.from(mContext);


    }


    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns the boxed position rather than the Device.
        return i;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    public class ViewHolder {
        public TextView device_name_tv;
        public TextView address_tv;
        public TextView date_time_tv;
        public TextView battery_tv;
        public TextView km_tv;
        public LinearLayout parent_layout;
        public TextView gps_tv;
        public ImageView edit_img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        view = convertView;


        try{
            // Only a freshly inflated row runs the findViewById lookups. A recycled row gets its
            // holder back from the tag set here.
            if (convertView == null) {
                view = inflator.inflate(R.layout.device_list_item_view,parent,false);
                mHolder = new ViewHolder();

                mHolder.device_name_tv = view.findViewById(R.id.device_name_tv);
                mHolder.address_tv = view.findViewById(R.id.address_tv);
                mHolder.date_time_tv = view.findViewById(R.id.date_time_tv);
                mHolder.battery_tv = view.findViewById(R.id.battery_tv);
                mHolder.km_tv = view.findViewById(R.id.km_tv);
                mHolder.gps_tv= view.findViewById(R.id.gps_tv);
                mHolder.edit_img= view.findViewById(R.id.edit_img);
                mHolder.parent_layout = view.findViewById(R.id.parent_layout);
                view.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // The badge is reset to the neutral icon and empty label first, because a recycled row
            // still carries the previous device's badge and the stale-position case below leaves
            // it untouched.
            mHolder.gps_tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.gps,0,0);
            mHolder.gps_tv.setText("");

            // A position older than 15 minutes keeps the neutral GPS icon
            boolean isOld=false;
            try{
                Date date_1=devices.get(position).LastPosition.DateTime;
                // Example: a fix 20 minutes old gives diff 1,200,000 ms, and 1,200,000 / 60,000 =
                // 20 minutes, which is above 15, so the row is old. Integer division truncates, so
                // 15 min 59 s still counts as fresh. A null LastPosition or DateTime throws here,
                // and the exception is swallowed, leaving isOld false.
                long diff=new Date().getTime()-date_1.getTime();
                long minutes=diff/(1000*60);
                if (minutes>15) isOld=true;


            }
            catch (Exception e)
            {



            }
            if (!isOld){
                // GPS fixes get the green pin labelled GPS, network fixes get a green status icon
                // labelled WIFI, and any other type keeps the neutral icon.
                if (devices.get(position).LastPosition.PositionType== EPositionType.GPS) {
                    mHolder.gps_tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.pin_verde,0,0);
                    mHolder.gps_tv.setText("GPS");
                }
                else  if (devices.get(position).LastPosition.PositionType== EPositionType.NETWORK) {
                    mHolder.gps_tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.gpsstatus_verde,0,0);
                    mHolder.gps_tv.setText("WIFI");
                }
                else
                {
                    mHolder.gps_tv.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.gps,0,0);
                    mHolder.gps_tv.setText("");
                }
            }


            mHolder.device_name_tv.setText(devices.get(position).Name);
            if (devices.get(position).LastPosition.Address!=null) {
                mHolder.address_tv.setText(devices.get(position).LastPosition.Address);
            }
            else
            {
                mHolder.address_tv.setText("");
            }
            // Cleared so that a recycled row shows no old date when this device has none.
            mHolder.date_time_tv.setText("");
            if (devices.get(position).LastPosition.DateTime!=null) {
                DateFormat df;
                try
                {
                    // Uses a full date with a long time in the device locale, and falls back to
                    // English if building that format throws.
                    df=DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, Locale.getDefault());
                }
                catch (Exception e)
                {
                    df=DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, Locale.ENGLISH);
                }
                mHolder.date_time_tv.setText(df.format(devices.get(position).LastPosition.DateTime));
            }
            mHolder.battery_tv.setText("");
            // Values are joined as text: for example, BatteryLevel 80 shows "80 %", and Speed 42
            // below shows "42 Km/h".
            mHolder.battery_tv.setText(devices.get(position).LastPosition.BatteryLevel+" %");

            mHolder.km_tv.setText("");
            mHolder.km_tv.setText(devices.get(position).LastPosition.Speed+" Km/h");

        // Selection is read from the device on every bind, so a recycled row never keeps another
        // device's highlight.
        if (devices.get(position).isSelectStatus())
            mHolder.parent_layout.setBackgroundColor(mContext.getResources().getColor(R.color.galley_item_footer_bg_color));
        else
            mHolder.parent_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

        }catch (Exception e){
            // Any failure while binding is logged, and the row is returned as filled so far.
            e.printStackTrace();
        }
        return view;
    }



}
