/*
 * Supplies ViewPager pages that each show one drawable from a list of resource IDs, loaded through
 * Picasso with a spinner that is hidden once loading succeeds or fails. Each page's root view also
 * serves as its key object, which isViewFromObject compares by identity and destroyItem removes.
 * Tapping the image on the third page opens AcceptActivity.
 */
package elretra.bixpe.dispositivos.android.localizacion.adapter;

import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.activity.AcceptActivity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter{

    Context context;
    ArrayList<Integer> mList;
    LayoutInflater inflator;


    public ImageAdapter(Context context,ArrayList<Integer> mList) {
        this.context = context;
        this.mList=mList;
        inflator = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The cast assumes the page layout's root is a RelativeLayout, and destroyItem relies on
        // the same assumption.
        return view==(RelativeLayout) o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflator.inflate(R.layout.viewpager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.full_img);
        final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.i("TAG", "This page was clicked: " + position);


                    // Index 2 is the third page. Taps on other pages are only logged.
                    if (position == 2 ) {
                        Log.i("TAG", "case 3" + position);
                        Intent intent = new Intent(context, AcceptActivity.class);
                        context.startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // mList holds resource IDs, so Picasso loads local drawables. A failed load shows
        // logo_icon, and both callbacks hide the spinner, so it disappears either way.
        Picasso.with(context).load(mList.get(position)).error(R.drawable.logo_icon).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });


        ((ViewPager) container).addView(itemView);

        // The inflated view itself is returned as the page key that isViewFromObject and
        // destroyItem later receive.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
