/*
 * Shows a status screen with the device name, whether location providers are on, the last position
 * fix and the last send, and refreshes it while the activity is in front. onCreate binds the views
 * and sets the name from stored configuration. It also starts a worker thread that asks the TCP
 * client for the name and then redraws the label on the UI thread. onResume draws the status once
 * and posts a Handler runnable that redraws it through CrearPantalla every second until onPause
 * removes it. Each redraw reads the global singletons again and updates the provider flags kept in
 * fields.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.ETipoPosicion;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class BusinessDeviceDataActivity extends AppCompatActivity {

	Context mContext;
	Button accept_bt;
	ImageView accept_img;
	ImageButton back_img_btn;
	TextView labelNombreDisp;
	
	/**
	 * Markers for which drawing step ran last, stored in m_ultimaPantalla.
	 */
	private static int PANTALLA_DATOS = 0, PANTALLA_BLOQUEO = 1;	
	/**
	 * Same name is reported to both Firebase and the Analytics tracker on each resume.
	 */
	private static String screenName = "Pantalla de estado (empresa)";
	private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_device_data);

		try
		{
			mContext = this;

			initializeViews();
    		
    		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // The cast needs the application class to be BixpeApplication; a ClassCastException
            // falls into the outer catch and the listeners below are not set.
            mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();

    		try
    		{
	    		// The ClienteTCP name lookup runs on a worker thread, not on the main thread.
	    		Thread hilo = new Thread(new Runnable()
				{	
					@Override
					public void run() 
					{
						CVariablesGlobales var_glob = CVariablesGlobales.getInstance();
						
						// Without a global instance the lookup is skipped, but the label is still
						// refreshed from Configuracion.
						if (var_glob != null)
						{
							var_glob.ClienteTCP.ObtenerNombreDispositivo();
						}
						
						// Views may only be changed on the UI thread, so the label update is
						// posted back with runOnUiThread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ActualizarNombreDispositivoEnPantalla();
							}
						});
					}
				});
	    		
	    		hilo.start();
    		} catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}

    		// Shows any name already stored right away, so the label is filled while the worker
    		// runs; the worker's post may replace it later.
    		ActualizarNombreDispositivoEnPantalla();
			
			back_img_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						finish();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Opens the terms screen for reading only: type 2 and the accept buttons hidden,
			// through extras read by TermsOfUseActivity.
			TextView linkCondicionesEmpl = findViewById(R.id.linkCondicionesEmpleado); 
			linkCondicionesEmpl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intentCondiciones = new Intent(mContext, TermsOfUseActivity.class);
					intentCondiciones.putExtra("TipoCondicion", 2);
					intentCondiciones.putExtra("BotonesAceptarVisibles", false);
					startActivity(intentCondiciones);
				}
			});
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * With no configuration or no name, the label is left as it is rather than cleared.
	 */
	private void ActualizarNombreDispositivoEnPantalla()
	{
		Configuracion conf = Configuracion.getInstance();
		
		if (conf != null && conf.NombreDispositivo != null) 
			labelNombreDisp.setText(conf.NombreDispositivo);
	}
	
	/**
	 * The layout must hold back_img_btn and user_name_tv; a null result makes setOnClickListener
	 * in onCreate throw, which the outer catch swallows.
	 */
	public void initializeViews(){
		try{
		back_img_btn=findViewById(R.id.back_img_btn);
		labelNombreDisp=findViewById(R.id.user_name_tv);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Created on the main thread when the activity is built, so the posted runnables run on the UI
	 * thread.
	 */
	private Handler m_HandlerRefresco = new Handler();
	private int m_ultimaPantalla = 0;
	private boolean m_GPSActivado = false,  m_NetworkActivado = false;
	
	/**
	 * Redraws, drops any other pending copy, then reposts itself one second later, so at most one
	 * tick is queued. After onResume posts it at 500 ms, redraws happen at about 0.5 s, 1.5 s, 2.5
	 * s and so on.
	 */
	private Runnable ActualizarDatos = new Runnable() 
	{
		@Override
		public void run() 
		{
			CrearPantalla();	
			m_HandlerRefresco.removeCallbacks(ActualizarDatos);
			m_HandlerRefresco.postDelayed(this, 1000);	
		}	
	};	
	
	/**
	 * CrearPantalla calls this after MostrarDatosDispositivo, so after each tick m_ultimaPantalla
	 * ends as PANTALLA_BLOQUEO.
	 */
	private void MostrarInfoBloqueo()
	{		
		m_ultimaPantalla  = PANTALLA_BLOQUEO;		
		findViewById(R.id.Estado_LayoutBatteryOptimization).setVisibility(View.GONE);
	}
	
	public final void CrearPantalla()
	{
		//Asegurarse de que las variables globales que pintan no se han limpiado ya
		CVariablesGlobales conf_global_var = CVariablesGlobales.getInstance();
		// The runnable keeps reposting even while this is true, so the check repeats every second.
		if (!conf_global_var.TerminandoAplicacion)
		{
			MostrarDatosDispositivo();
			MostrarInfoBloqueo();
		}
	}
	
	/**
	 * Provider settings are read again on every redraw, so a change the user makes shows up within
	 * about a second.
	 */
	private void DetectarLocalizacionesPermitidas()
	{
		m_GPSActivado = Utiles.EstaGPSHabilitado(this);
		m_NetworkActivado = Utiles.EstaNetworkHabilitado(this);
	}
	
	/**
	 * Resets three views to GONE. MostrarDatosDispositivo then shows again only the parts it
	 * needs, so the change button and the battery-optimization block stay hidden.
	 */
	private void OcultarTodo()
	{
		LinearLayout layoutEstadoOpt = findViewById(R.id.Estado_LayoutBatteryOptimization);
		LinearLayout layoutEstado = findViewById(R.id.LayoutEstado);
		Button btnCambiarApp = findViewById(R.id.employee_changetobusiness_bt);
		
		layoutEstadoOpt.setVisibility(View.GONE);
		layoutEstado.setVisibility(View.GONE);
		btnCambiarApp.setVisibility(View.GONE);
	}
	
	private void MostrarDatosDispositivo()
	{
        Configuracion conf = Configuracion.getInstance();
        CVariablesGlobales conf_global_var = CVariablesGlobales.getInstance();
        
        DetectarLocalizacionesPermitidas();
		
		m_ultimaPantalla  = PANTALLA_DATOS;
			
		OcultarTodo();	
		
		((TextView)findViewById(R.id.EmployeeDeviceDatalinkPrivacyPolicy)).setMovementMethod(LinkMovementMethod.getInstance());
		
		//Cargar vista de datos
		LinearLayout layoutEstado = findViewById(R.id.LayoutEstado);
					
		LinearLayout sinDatos = findViewById(R.id.layoutEstado_sin_datos);
		// With PantallaSinDatos set, only the placeholder layout shows and none of the position or
		// send details are filled.
		if (conf.PantallaSinDatos)
		{
			layoutEstado.setVisibility(View.GONE);
			sinDatos.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutEstado.setVisibility(View.VISIBLE);
			sinDatos.setVisibility(View.GONE);
			
			ImageView imgEstado = findViewById(R.id.estado_imageview_estadoposicion);
			TextView  labelEstadoPos = findViewById(R.id.estado_textview_estadoposicion);
			TextView  labelProveedor =  findViewById(R.id.estado_textview_tipoposicion);
			TextView estadolocalizacionpermitidas = findViewById(R.id.estado_textview_estadolocalizacionpermitida);
			ImageView imagenProveedor = findViewById(R.id.estado_imageview_tipoposicion);
			
			// Either provider switched on counts as active (green pin); only both off gives the
			// red pin.
			if(m_NetworkActivado || m_GPSActivado)
			{
				estadolocalizacionpermitidas.setText(R.string.EstadoTipoPosicionLocalizacionActiva);
				imagenProveedor.setImageResource(R.drawable.pin_verde);
			}
			else
			{
				estadolocalizacionpermitidas.setText(R.string.EstadoTipPosicionPermitidaDesactivadas);
				imagenProveedor.setImageResource(R.drawable.pin_rojo);
			}
			
			// Holds the date and time suffix; it stays empty when there is no position and is
			// reused below for the send block.
			String info_mostar = "";
			if (conf_global_var.UltimaPosicion != null)
			{
				info_mostar = "\n\n"+ getResources().getString(R.string.EstadoFechaUltimaPosicion) + " " + Utiles.ObtenerFechaEnCadena(conf_global_var.UltimaPosicion.Fecha,
						"dd/MM/yyyy") + 
			    			"\n" + getResources().getString(R.string.EstadoHoraUltimaPosicion) + " " + Utiles.ObtenerFechaEnCadena(conf_global_var.UltimaPosicion.Fecha, "HH:mm");
				
				if (conf_global_var.UltimaPosicion.TipoPosicion == ETipoPosicion.GPS)
				{
					// A GPS fix is current when the seconds difference between GMT now and the fix
					// time is below three times SegundosGPS. For example, with SegundosGPS 30 the
					// limit is 90, so a difference of 100 shows the red icon.
					boolean EsPosicionActual = Utiles.ObtenerSegundosDiferencia(Utiles.ObtenerFechaGMT(), conf_global_var.UltimaPosicion.Fecha) < (conf.SegundosGPS*3);
					
					labelProveedor.setText("GPS");
					if (EsPosicionActual)
					{
						imgEstado.setImageResource(R.drawable.gpsstatus_verde);
						labelEstadoPos.setText(getResources().getString(R.string.EstadoPosicionFijada)+info_mostar);
					}
					else
					{
						imgEstado.setImageResource(R.drawable.gpsstatus_rojo);
						labelEstadoPos.setText(getResources().getString(R.string.EstadoPosicionNoFijada) + info_mostar);
					}
				}
				else if (conf_global_var.UltimaPosicion.TipoPosicion == ETipoPosicion.NETWORK)
				{
					labelProveedor.setText("NETWORK");
					// Network fixes are not checked by age; the Estado.NetworkFijado flag alone
					// picks green or red.
					if (!conf_global_var.Estado.NetworkFijado)
					{
						imgEstado.setImageResource(R.drawable.networkstatus_rojo);
						labelEstadoPos.setText(getResources().getString(R.string.EstadoPosicionNoFijada) + info_mostar);
					}
					else
					{
						imgEstado.setImageResource(R.drawable.networkstatus_verde);
						labelEstadoPos.setText(getResources().getString(R.string.EstadoNetworkFijado) + info_mostar);
					}
				}
				else
				{
					// Any other position type gets the neutral icon and the not-fixed text.
					imgEstado.setImageResource(R.drawable.gpsstatus);
					labelEstadoPos.setText(getResources().getString(R.string.EstadoPosicionNoFijada) + info_mostar);
				}
			}
			else
			{
				// With no position yet, the screen shows GPS in red with no date suffix.
				labelProveedor.setText("GPS");
				imgEstado.setImageResource(R.drawable.gpsstatus_rojo);
				labelEstadoPos.setText(getResources().getString(R.string.EstadoPosicionNoFijada));				
			}
			
			ImageView imgUltimoEnvio = findViewById(R.id.estado_imageview_ultimoenvio);
			TextView labelUltimoEnvio =  findViewById(R.id.estado_textview_estadoenvio);
			
			// A null date means nothing has been sent yet.
			if (conf_global_var.FechaUltimoEnvio == null)
			{
				imgUltimoEnvio.setImageResource(R.drawable.sent);
				labelUltimoEnvio.setText(R.string.EstadoInformacionNoEnviada);
			}
			else
			{
				info_mostar = "\n\n" + getResources().getString(R.string.EstadoFechaUltimoEnvio) + " "+ Utiles.ObtenerFechaEnCadena(conf_global_var.FechaUltimoEnvio,
						"dd/MM/yyyy") + 
						 "\n" + getResources().getString(R.string.EstadoHoraUltimoEnvio) + " " + Utiles.ObtenerFechaEnCadena(conf_global_var.FechaUltimoEnvio, "HH:mm");
					
				// Measured against new Date(), not the GMT helper used for fixes. The limit is
				// three times SegundosEnvio; for example, 60 gives 180 seconds. Only the icon
				// differs between the two branches.
				boolean EsPosicionEnviadaActual = (Utiles.ObtenerSegundosDiferencia(new Date(), conf_global_var.FechaUltimoEnvio)) < (conf.SegundosEnvio*3);
				
				if (EsPosicionEnviadaActual)
				{
					imgUltimoEnvio.setImageResource(R.drawable.sent_verde);
					labelUltimoEnvio.setText(getResources().getString(R.string.EstadoInformacionEnviada) + info_mostar);
				}
				else
				{
					imgUltimoEnvio.setImageResource(R.drawable.sent_rojo);
					labelUltimoEnvio.setText(getResources().getString(R.string.EstadoInformacionEnviada) + info_mostar);
				}
			}		
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		Log.i("FEstado :","onResume executes ...");
		
		// Removing before posting keeps a single pending refresh when onResume runs again; the
		// first tick comes 500 ms later.
		m_HandlerRefresco.removeCallbacks(ActualizarDatos);
		m_HandlerRefresco.postDelayed(ActualizarDatos, 500);
		
		// Draws at once so the screen does not wait for the first tick.
		MostrarDatosDispositivo();
		
		mFirebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.i("FEstado :","onPause executes ...");
		
		// Stops the refresh loop while the activity is not in front; onResume starts it again.
		m_HandlerRefresco.removeCallbacks(ActualizarDatos);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
