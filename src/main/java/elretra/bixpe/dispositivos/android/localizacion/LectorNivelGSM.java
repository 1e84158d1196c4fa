/*
 * Listens for signal-strength changes through the telephony service of the shared BService and
 * stores the GSM strength in Estado.NivelGSM for the status XML. The constructor registers the
 * listener, so creating the object starts updates, and Parar stops them.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class LectorNivelGSM extends PhoneStateListener
{
	private CVariablesGlobales m_vg;
	private TelephonyManager m_telManager;
	
	public LectorNivelGSM()
	{
		super();
		
		try
		{
			m_vg = CVariablesGlobales.getInstance();
			// If this fails, the exception is swallowed and m_telManager stays null; Parar uses
			// m_telManager without a null check, so it relies on this step having succeeded.
			m_telManager = (TelephonyManager)m_vg.BService.getSystemService(Context.TELEPHONY_SERVICE);
			m_telManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		catch(Exception ex)
		{
				
		}
		
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength strength) 
	{
		super.onSignalStrengthsChanged(strength);
		
		if(m_vg.Estado != null)
			m_vg.Estado.NivelGSM = strength.getGsmSignalStrength();
	}
	
	public void Parar()
	{
		m_telManager.listen(this, PhoneStateListener.LISTEN_NONE);
	}
}
