/*
 * A broadcast receiver that copies the battery level carried by each intent into the shared
 * Estado.NivelBateria, which Estado later writes into its status XML. Any exception here is
 * swallowed.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class LectorNivelBateria extends BroadcastReceiver
{
	private CVariablesGlobales m_variablesGlobales;

	public LectorNivelBateria()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			m_variablesGlobales = CVariablesGlobales.getInstance();
			// A missing EXTRA_LEVEL gives 0, and the raw level is stored without scaling by
			// EXTRA_SCALE.
			int Nivel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			if(m_variablesGlobales != null)
			{
				if (m_variablesGlobales.Estado != null)
					m_variablesGlobales.Estado.NivelBateria = Nivel;
			}
		}catch(Exception ex)
		{

		}
	}
}
