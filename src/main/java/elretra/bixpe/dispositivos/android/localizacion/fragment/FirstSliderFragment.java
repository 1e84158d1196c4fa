/*
 * Inflates the fragment_first_slider layout as one page of a slider and returns it, passing the
 * root to initializeViews for view binding.
 */
package elretra.bixpe.dispositivos.android.localizacion.fragment;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FirstSliderFragment extends Fragment {
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview=inflater.inflate(R.layout.fragment_first_slider, container, false);
		// Any exception from reading the activity or binding views is only printed, and the
		// inflated view is still returned, so the page shows without its bindings.
		try {
			mContext=getActivity();
			initializeViews(rootview);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootview;
	}

	public void initializeViews(View rootview) {

	}
}
