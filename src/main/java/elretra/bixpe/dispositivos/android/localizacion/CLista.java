/*
 * Mutable list entry with three id strings, a caption and an extra-values string. The constructor
 * sets all of them, and each can be read and replaced on its own.
 */
package elretra.bixpe.dispositivos.android.localizacion;

public class CLista
{
    private String Id;
    private String IdPadre;
    private String IdAbuelo;
    private String titulo;
    private String valoresExtra;

    public CLista(String id, String idPadre, String idAbuelo, String title, String extra)
    {
        this.Id = id;
        this.IdPadre = idPadre;
        this.IdAbuelo = idAbuelo;
        this.titulo = title;
        this.valoresExtra = extra;
    }

    public String getId()
    {
        return Id;
    }

    public String getIdPadre()
    {
        return IdPadre;
    }

    public String getIdAbuelo()
    {
        return IdAbuelo;
    }

    /**
     * Returns the titulo field, which the constructor and setcaption fill.
     */
    public String getcaption()
    {
        return titulo;
    }

    public String getExtra()
    {
        return valoresExtra;
    }

    /**
     * Anything that turns the entry into text through toString shows only the caption. A null
     * caption gives null.
     */
    public String toString()
    {
        return titulo;
    }

    public void setId(String id)
    {
        this.Id = id;
    }

    public void setIdPadre(String idPadre)
    {
        this.IdPadre = idPadre;
    }

    public void setIdAbuelo(String idAbuelo)
    {
        this.IdAbuelo = idAbuelo;
    }

    public void setcaption(String title)
    {
        this.titulo = title;
    }

    public void setExtra(String extra)
    {
        this.valoresExtra = extra;
    }
}
