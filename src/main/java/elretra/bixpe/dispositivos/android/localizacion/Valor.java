package elretra.bixpe.dispositivos.android.localizacion;

//clase que almacena valores
public class Valor {
    /**
     * Public fields with no defaults; each stays null until assigned.
     */
    public String Id;
    public String Padre;
    public String Texto;
}
