/*
 * Holds one location fix together with device readings: battery level, mobile coverage and
 * power-saving flags. Actualizar fills it from an Android Location, converting speed to km/h,
 * turning NaN readings into 0 and shifting the timestamp by a server offset. Clonar copies it
 * field by field. toXML writes it as a flat Posicion fragment.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.location.Location;
import android.os.Build;

import java.util.Date;

public class CPosicion
{
    public double Latitud;
    public double Longitud;
    public Date Fecha;
    public float Velocidad; //Kilometros por hora
    public float Rumbo; //Rumbo siendo 0 norte
    /**
     * Actualizar always sets this to the fixed value 4; it is not read from the Location.
     */
    public int Satelites;
    public int EstadoBateria;
    public int CoberturaMovil;
    public boolean IdleMode;
    public boolean DozeMode;
    public boolean OptimizacionBateria;

    public ETipoPosicion TipoPosicion;
    /**
     * Location accuracy in metres, or 0 when the reading is NaN.
     */
    public float Precision;


    /**
     * OptimizacionBateria starts true while both mode flags start false. Numbers default to 0, and
     * Fecha and TipoPosicion to null.
     */
    public CPosicion()
    {
        IdleMode=false;
        OptimizacionBateria=true;
        DozeMode=false;
    }


    /**
     * The Date is shared, not copied, so changing the clone's Fecha object also changes the
     * original's.
     */
    public CPosicion Clonar()
    {
        CPosicion _posicion;

        _posicion = new CPosicion();
        _posicion.Latitud = Latitud;
        _posicion.Longitud = Longitud;
        _posicion.Fecha = Fecha;
        _posicion.Rumbo = Rumbo;
        _posicion.Satelites = Satelites;
        _posicion.Velocidad = Velocidad;
        _posicion.EstadoBateria = EstadoBateria;
        _posicion.CoberturaMovil = CoberturaMovil;
        _posicion.TipoPosicion = TipoPosicion;
        _posicion.IdleMode=IdleMode;
        _posicion.DozeMode=DozeMode;
        _posicion.OptimizacionBateria=OptimizacionBateria;
        _posicion.Precision=Precision;


        return _posicion;
    }

    public String toXML()
    {
        String _tipoPosicion = "";

        if (TipoPosicion == ETipoPosicion.GPS)
            _tipoPosicion = "g";
        else if (TipoPosicion == ETipoPosicion.NETWORK)
            _tipoPosicion = "n";

        // Values are concatenated without escaping, using String.valueOf formatting. For example,
        // 40.5 gives "<Latitud> 40.5</Latitud>", with the space kept inside the element.
        String _resultado = "<Posicion>" +
                "  <Latitud> " + String.valueOf(Latitud) + "</Latitud>" +
                "  <Longitud> " + String.valueOf(Longitud) + "</Longitud>" +
                "  <Fecha> " + Utiles.ObtenerFechaEnCadena(Fecha) + "</Fecha>" +
                "  <Rumbo> " + String.valueOf(Rumbo) + "</Rumbo>" +
                "  <Satelites> " + String.valueOf(Satelites) + "</Satelites>" +
                "  <Velocidad> " + String.valueOf(Velocidad) + "</Velocidad>" +
                "  <NivelBateria>" + String.valueOf(EstadoBateria) + "</NivelBateria>" +
                "  <NivelCobertura>" + String.valueOf(CoberturaMovil) + "</NivelCobertura>" +
                "  <Precision>" + String.valueOf(Precision) + "</Precision>";

        //Los modos de suspension solo existen a partir de Android 6
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            _resultado = _resultado +
                    "  <Idle>" + IdleMode + "</Idle>" +
                    "  <Doze>" + DozeMode + "</Doze>";

        // The closing tag goes last so the optional Idle and Doze elements stay inside Posicion.
        _resultado = _resultado + "</Posicion>";

        return _resultado;
    }

    /**
     * pLocation is dereferenced at once, so it must not be null.
     */
    public void Actualizar(Location pLocation, int pMinutosDiferenciaServidor, ETipoPosicion pTipoPosicion, int pNivelBateria, int pNivelCobertura, long pCurrentTime, boolean pModoSuspension, boolean pModoSuspensionProfundo, boolean pOptimizacionDesactivada)
    {
        Latitud = pLocation.getLatitude();
        Longitud = pLocation.getLongitude();

        // getSpeed is in m/s, so multiplying by 3.6 gives km/h. For example, 2.5 m/s becomes 9.0
        // km/h, while 0.25 m/s becomes 0.9 km/h and is then forced to 0.
        if (Double.isNaN(pLocation.getSpeed()) == true)
            Velocidad = 0;
        else
            Velocidad = pLocation.getSpeed() * 3.6f;

        //Si la velocidad está por debajo de 1Km / hora la forzamos a 0
        if (Velocidad < 1.0)
        {
            Velocidad = 0;
        }

        // A NaN bearing becomes 0, which cannot be told apart from a heading of due north.
        if (Float.isNaN(pLocation.getBearing()) == true)
            Rumbo = 0;
        else
            Rumbo = pLocation.getBearing();

        if (Float.isNaN(pLocation.getAccuracy()) == true)
            Precision = 0;
        else
            Precision = pLocation.getAccuracy();


        TipoPosicion = pTipoPosicion;
        EstadoBateria = pNivelBateria;
        CoberturaMovil = pNivelCobertura;
        Satelites = 4;

        // The offset is multiplied in int before being added to the long time. For example, 120
        // minutes adds 7,200,000 ms. Results hold only up to about ±35,791 minutes.
        Date suFecha = new Date(pCurrentTime + (pMinutosDiferenciaServidor * 60 * 1000));
        // The shifted date goes through Utiles.ObtenerFechaGMT, and the date it returns is what
        // gets stored.
        Fecha = Utiles.ObtenerFechaGMT(suFecha);

        IdleMode=pModoSuspension;
        DozeMode=pModoSuspensionProfundo;
        // The flag is stored exactly as passed, with no inversion.
        OptimizacionBateria=pOptimizacionDesactivada;


    }

}
