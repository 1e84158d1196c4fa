/*
 * Shows the third slider page, whose three buttons open BusinessLoginActivity,
 * EmployeeSignupActivity or AcceptActivity. onCreateView inflates the layout, binds the buttons
 * through initializeViews, fetches the application's default tracker and a Firebase Analytics
 * instance, then attaches the click listeners. The business and employee clicks log a usage
 * analytics event before navigating; the help click only navigates.
 */
package elretra.bixpe.dispositivos.android.localizacion.fragment;

import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.activity.AcceptActivity;
import elretra.bixpe.dispositivos.android.localizacion.activity.BixpeApplication;
import elretra.bixpe.dispositivos.android.localizacion.activity.BusinessLoginActivity;
import elretra.bixpe.dispositivos.android.localizacion.activity.EmployeeSignupActivity;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ThirdSliderFragment extends Fragment {
	Context mContext;
	Button help_bt;
	Button employee_bt;
	Button business_bt;
	private Tracker mTracker;
	private static String screenName = "Slider 3";
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview=inflater.inflate(R.layout.fragment_third_slider, container, false);
		try {
			mContext=getActivity();
			// Buttons must be bound before any listener is attached; a null button makes
			// setOnClickListener throw, the outer catch swallows it, and the later listeners stay
			// unset.
			initializeViews(rootview);
			// The cast requires the app's Application class to be BixpeApplication; otherwise the
			// exception skips all listener setup.
			mTracker=((BixpeApplication)getActivity().getApplication()).getDefaultTracker();
			
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			business_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {

						// Logging happens first, so the event is recorded even if starting the
						// activity fails.
						Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO,
								Constantes.ANALYTICS_ACCION_SOY_EMPRESA1);
						
						// ICE_CREAM_SANDWICH is API level 14; on older devices no activity starts
						// and the application_required text is shown as a toast.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							Intent intent = new Intent(mContext, BusinessLoginActivity.class);
							startActivity(intent);
						}
						else {
							UtilMethod.showToast(mContext.getResources().getString(R.string.application_required), mContext);
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			employee_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO,
								Constantes.ANALYTICS_ACCION_SOY_EMPLEADO1);

						Intent intent = new Intent(mContext, EmployeeSignupActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			help_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// No analytics event is sent for this button.
						Intent intent = new Intent(mContext, AcceptActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootview;
	}
	public void initializeViews(View rootview){
		// findViewById returns null for an id missing from the layout instead of throwing, so such
		// a miss surfaces only when listeners are attached.
		try {
			help_bt=rootview.findViewById(R.id.help_bt);
			employee_bt=rootview.findViewById(R.id.employee_bt);
			business_bt=rootview.findViewById(R.id.business_bt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
