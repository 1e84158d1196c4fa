/*
 * Parses the server's standard reply envelope: errorCode, errorMessage, a hasError flag compared
 * as text ignoring case, and a results array read as strings. Any failure while reading sets
 * HasErrors to true instead of throwing.
 */
package elretra.bixpe.dispositivos.android.localizacion.TCPClients;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseValues {
	public boolean	HasErrors;
	public int		ErrorCode;
	public String	ErrorMessage;
	public Vector<String>	Results;
	
	public ResponseValues(String p_ResponseString){
		try {
			JSONObject vResponseJsonObject=new JSONObject(p_ResponseString);
			
			ErrorCode=vResponseJsonObject.getInt("errorCode");
			ErrorMessage=vResponseJsonObject.getString("errorMessage");
			HasErrors=vResponseJsonObject.getString("hasError").equalsIgnoreCase("true");
			
			Results=new Vector<String>();
			
			JSONArray vJSONArray=vResponseJsonObject.getJSONArray("results");
			if (vJSONArray!=null) {
				for (int i = 0; i < vJSONArray.length(); i++) {
					Results.add(vJSONArray.getString(i));
				}				
			}
		} catch (Exception e) {
			// Fields read before the failure keep their values, and Results stays null if the
			// failure came before it was created.
			HasErrors=true;
		}
	}
}
