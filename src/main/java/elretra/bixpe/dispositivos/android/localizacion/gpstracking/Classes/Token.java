package elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes;

import java.util.Date;

/**
 * Access token of the web API. ExpirationDate is when it ends, ExpiresIn seconds after it was
 * issued.
 */
public class Token
{
	public String AccessToken;
	public String TokenType;
	public int ExpiresIn;
	public Date ExpirationDate;
}
