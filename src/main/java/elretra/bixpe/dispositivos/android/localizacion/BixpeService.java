package elretra.bixpe.dispositivos.android.localizacion;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

/**
 * The tracking service. Its behaviour comes with the service issue; for now it only binds and
 * holds the members its callers use.
 */
public class BixpeService extends Service
{
    private final IBinder m_Binder = new LocalBinder();

    public class LocalBinder extends Binder
    {
        public BixpeService getService()
        {
            return BixpeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_Binder;
    }

    public void ReiniciarLocalizacion()
    {

    }

    public void CerrarServicio()
    {

    }

    public void RealizarRegistroPorImei()
    {

    }

    public void RealizarRegistroPorPassword(String pPassword, String pNombre, String pTelefono)
    {

    }

    public void RealizarTareasArranqueRegistrado()
    {

    }

    public void RealizarTareasArranqueRegistradoDesdeEmpresa()
    {

    }

    public void checkLocationStatus()
    {

    }

    /**
     * Null while no location is known.
     */
    public Location getLastLocation()
    {
        return null;
    }

    public void ActivarWakeLock()
    {

    }
}
