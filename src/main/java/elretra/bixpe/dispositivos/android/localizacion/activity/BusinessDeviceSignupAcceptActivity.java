/*
 * Shows a confirmation screen after a device is registered, where both the accept button and the
 * back button just close the activity. onCreate binds the views, gets the analytics objects and
 * sets the listeners. onResume reports a screen view to Firebase and to the Analytics tracker each
 * time the screen comes to the front.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BusinessDeviceSignupAcceptActivity extends AppCompatActivity 
{
	Context mContext;
	Button accept_bt;
	ImageView accept_img;
	ImageButton back_img_btn;
    /**
     * Reported as the current screen on each resume.
     */
    private static String screenName = "Confirmación dispositivo registrado (empresa)";
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_accept);
		
		try
		{
			mContext = this;
			initializeViews();
			
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Requires the application class to be BixpeApplication; otherwise the outer catch
            // takes the exception and no listeners are set.
            mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();
			
			// The listener is empty, so taps on the image do nothing.
			accept_img.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				}
			});
			
			// finish returns to the activity below in the back stack.
			accept_bt.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						finish();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}					
				}
			});
			
			back_img_btn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						finish();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		mFirebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());		
	}
	
	/**
	 * If an id is not found, the field stays null and the listener setup in onCreate throws; the
	 * catch there skips the remaining listeners.
	 */
	public void initializeViews()
	{
		try
		{
			accept_bt =findViewById(R.id.accept_bt);
			accept_img =findViewById(R.id.accept_img);
			back_img_btn =findViewById(R.id.back_img_btn);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}	
}
