/*
 * Wraps the server's web API over HTTP. Each public call except GetToken builds a URL from
 * BASE_URL_API and goes through Get or Post into RequestServer; GetToken calls RequestServer
 * directly with a form body. RequestServer opens an HttpURLConnection, adds a bearer token from
 * the shared CVariablesGlobales instance when asked, writes any POST body and reads the body only
 * for status 200. Before an authorized call it asks GetToken for a new token when none is held or
 * fewer than 180 seconds remain, and GetToken stores the new token and credentials back into that
 * shared state. The parsing methods mostly fall back to defaults rather than throw, so callers see
 * empty strings, empty vectors or default booleans on failure.
 */
package elretra.bixpe.dispositivos.android.localizacion.TCPClients;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Device;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.EDevicePositionStatus;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.EPositionType;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Position;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Session;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.Token;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.User;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BixpeAPIClient {
    /**
     * Shared singleton that holds the current token and the last credentials that logged in; every
     * instance of this client reads and replaces the same token.
     */
    private CVariablesGlobales          m_vg                = CVariablesGlobales.getInstance();
    private Configuracion               m_Configuracion     = Configuracion.getInstance();
    /**
     * Read once when the client is built, so a later change to the configuration is not seen by
     * this instance; endpoint paths are appended directly, as in BASE_URL_API + "token".
     */
    public String                       BASE_URL_API        = m_Configuracion.UrlWebAPI;
    private static String TAG = "TCPClients";

    /**
     * Defaults the Content-Type to JSON; GetToken uses the five-argument form to send a
     * form-encoded body instead.
     */
    private BixpeAPIClientResponse RequestServer(String p_Url, String p_Request, boolean p_UsarToken, String p_AccionHTTP){
        return RequestServer(p_Url,p_Request,p_UsarToken,p_AccionHTTP,"application/json");
    }

    /**
     * Returns a response object in every case instead of throwing. Codigo stays 0 if an exception
     * happens before the status is read, and is ERROR_NOHAYINTERNET when there is no connection;
     * otherwise it is the HTTP status. Respuesta stays null on those two paths and is "" for any
     * status but 200.
     */
    private BixpeAPIClientResponse RequestServer(String p_Url, String p_Request, boolean p_UsarToken, String p_AccionHTTP, String p_ContentType){
        BixpeAPIClientResponse vResponse=new BixpeAPIClientResponse();

        long    FaltanSegundos = 0;
        // With no token held, FaltanSegundos stays 0, so the renewal check below forces a login
        // first.
        if(p_UsarToken && m_vg.BixpeClientToken!=null){
            FaltanSegundos = Utiles.ObtenerSegundosDiferencia(m_vg.BixpeClientToken.ExpirationDate, new Date());
        }

        //Si queda menos de 3 minutos para que expire el token, renovamos
        if(p_UsarToken && FaltanSegundos<180){
            // Example: a token with 120 seconds left gives 120 < 180 and is renewed here. GetToken
            // posts without a token, so this never recurses. If renewal fails, the old or null
            // token is still used below.
            GetToken(m_Configuracion.UsuarioLogin,m_Configuracion.PasswordLogin);
        }

        OutputStream            outS = null;
        InputStream             inS = null;
        BufferedWriter          mWriter = null;

        final String            TAGNAME = "RequestServer";

        Log.i(TAG, "Enviando linea a server");

        try{
            if(!Utiles.HayInternet()){
                vResponse.Codigo = Constantes.ERROR_NOHAYINTERNET;
                Log.i(TAG, TAGNAME + ": NO HAY INTERNET");
            }else{
                URL                     mUrl = new URL(p_Url);

                HttpURLConnection       mURLConnection = (HttpURLConnection) mUrl.openConnection();
                // Connect and read are each capped at 30 000 ms, so a silent server can hold the
                // calling thread for about 30 seconds per phase.
                mURLConnection.setConnectTimeout(30000);
                mURLConnection.setReadTimeout(30000);
                mURLConnection.setRequestMethod(p_AccionHTTP);
                mURLConnection.setDoInput(true);
                mURLConnection.setRequestProperty("Content-Type", p_ContentType);
                mURLConnection.setRequestProperty("Accept", "application/json");

                // Without a token the request is still sent, with no Authorization header, and the
                // server's status decides the outcome.
                if(p_UsarToken){
                    if(m_vg.BixpeClientToken!=null){
                        mURLConnection.setRequestProperty("Authorization", "Bearer " + m_vg.BixpeClientToken.AccessToken);
                    }else{
                        Log.e(TAG, "RequestServer: m_vg.BixpeClientToken is null" );

                    }
                }

                // Only POST gets an output stream; for GET, p_Request is ignored.
                if(p_AccionHTTP.equalsIgnoreCase("POST")){
                    mURLConnection.setDoOutput(true);

                    // An empty body skips opening the stream, as in the sign-privacy-conditions
                    // posts; a non-empty body is sent as UTF-8 and closed before the status is
                    // read.
                    if(p_Request.length()>0){
                        outS = mURLConnection.getOutputStream();
                        mWriter = new BufferedWriter(new OutputStreamWriter(outS, "UTF-8"));
                        mWriter.write(p_Request);
                        mWriter.flush();
                        mWriter.close();
                        outS.close();
                    }
                }

                // Reading the status sends the request and waits for the reply, which is where the
                // timeouts above take effect.
                vResponse.Codigo = mURLConnection.getResponseCode();

                vResponse.Respuesta="";
                vResponse.EstadoSuscripcion="";

                Log.i(TAG, TAGNAME + ": Respuesta <- " + vResponse.Codigo);

                // For 400, 404 and 500 the server's error stream is written to the app log; other
                // non-200 codes reach only the Android log.
                if(vResponse.Codigo==400){
                    Utiles.GrabarLog(Utiles.InputToString(mURLConnection.getErrorStream()));
                }

                // The body is read only for 200, and its lines are concatenated with the line
                // breaks dropped.
                if (vResponse.Codigo == 200) {
                    //Setting the response message
                    inS = mURLConnection.getInputStream();
                    BufferedReader reader=new BufferedReader(new InputStreamReader(inS));

                    String line = null;
                    while((line=reader.readLine())!=null)
                    {
                        vResponse.Respuesta += line;
                    }
                }else{
                    Log.e(TAG, TAGNAME + ": !=200" );
                }

                if(vResponse.Codigo==500){
                    Utiles.GrabarLog(Utiles.InputToString(mURLConnection.getErrorStream()));
                }

                if(vResponse.Codigo==404){
                    Utiles.GrabarLog(Utiles.InputToString(mURLConnection.getErrorStream()));
                }

            }
        }catch(Exception ex)
        {
            // Any failure, such as a malformed URL or a timeout, is logged and swallowed, and the
            // partly filled response is returned.
            Utiles.GrabarLog("Ex enviar linea:"+ex.getMessage());
        }
        return vResponse;
    }

    /**
     * p_Authorized decides both whether the bearer header is sent and whether the token may be
     * renewed first.
     */
    private BixpeAPIClientResponse Post(String p_URL_API_Method, String p_JSONData,boolean p_Authorized){
        return RequestServer(p_URL_API_Method,p_JSONData,p_Authorized,"POST");
    }

    private BixpeAPIClientResponse Get(String p_URL_API_Method, boolean p_Authorized){
        return RequestServer(p_URL_API_Method,"",p_Authorized,"GET");
    }


    /**
     * Exchanges a user name and password for a bearer token with a form-encoded password grant. It
     * returns true only for status 200 with a non-empty body that holds access_token, token_type
     * and expires_in. In that case the token, with ExpirationDate derived from ExpiresIn by
     * Utiles, and both credentials replace those in the shared state. Any other outcome returns
     * false and leaves the shared state unchanged.
     */
    public boolean GetToken(String p_UserName, String p_Password){
        String response="";
        String tokenEndPoint="token";
        String vEncoded_Usuario=p_UserName;
        String vEncoded_Password;

        // If the user name can't be encoded, neither value is encoded
        try{
            vEncoded_Usuario=URLEncoder.encode(p_UserName,"UTF-8");
            vEncoded_Password=URLEncoder.encode(p_Password,"UTF-8");
        } catch (Exception ex) {
            vEncoded_Password=p_Password;
        }

        // Example: user name a b with password p&q is sent as username=a+b&password=p%26q, so
        // neither value can split the form fields.
        String tokenData="grant_type=password&username="+vEncoded_Usuario+"&password="+vEncoded_Password;
        // Sent without a token, so this call never triggers a renewal itself.
        BixpeAPIClientResponse vResponse=RequestServer(BASE_URL_API + tokenEndPoint, tokenData,false,"POST","application/x-www-form-urlencoded");
        response=vResponse.Respuesta;

        try {
            if (vResponse.Codigo==200 && response.length()>0) {
                JSONObject jsonResult=new JSONObject(response);

                Token vToken=new Token();
                vToken.AccessToken=jsonResult.getString("access_token");
                vToken.TokenType=jsonResult.getString("token_type");
                vToken.ExpiresIn=jsonResult.getInt("expires_in");
                vToken.ExpirationDate=Utiles.ObtenerFechaSumandoSegundos(vToken.ExpiresIn);

                m_vg.BixpeClientToken=vToken;
                m_vg.Usuario=p_UserName;
                m_vg.Password=p_Password;

                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the device's latest position from the first element of results. On an empty array, a
     * missing field or any error, it returns the Position as filled so far, which for an empty
     * array is a fresh Position.
     */
    public Position GetLastPosition(long deviceId){
        Position vPosicion=new Position();
        String vRespuesta="";
        String vMethod = "positions/last?deviceId=" + String.valueOf(deviceId);


        vRespuesta=Get(BASE_URL_API + vMethod,true).Respuesta;

        try {
            if (vRespuesta!=null && vRespuesta!="null" ){
                JSONObject vJSON_Root=new JSONObject(vRespuesta);
                JSONArray vJSON_ResultArray=vJSON_Root.getJSONArray("results");
                if (vJSON_ResultArray.length()>0){
                    JSONObject vJSON_Posicion=vJSON_ResultArray.getJSONObject(0);
                    vPosicion.Latitude=vJSON_Posicion.getDouble("latitude");
                    vPosicion.Longitude=vJSON_Posicion.getDouble("longitude");
                    vPosicion.Speed = vJSON_Posicion.getDouble("speed");
                    vPosicion.Course = vJSON_Posicion.getInt("course");

                    // The date arrives as 14 digits in yyyyMMddHHmmss order and is parsed by
                    // Utiles.
                    Date vDate = Utiles.ObtenerFechaDesdeCadena(vJSON_Posicion.getString("date"),"yyyyMMddHHmmss");

                    vPosicion.DateTime = vDate;
                    vPosicion.Address=vJSON_Posicion.getString("address");
                    vPosicion.BatteryLevel=vJSON_Posicion.getInt("batteryLevel");

                    //PositionType
                    String          strPositionType = vJSON_Posicion.getString("positionType");

                    // A JSON null read through getString arrives as the text "null" and is treated
                    // as an undefined type.
                    if(strPositionType!=null && !strPositionType.equalsIgnoreCase("null")){
                        // The switch is case-sensitive: "GPS" maps to GPS, but "gps" falls to
                        // NOT_DEFINED.
                        switch (strPositionType)
                        {
                            case "GPS":
                                vPosicion.PositionType = EPositionType.GPS;
                                break;
                            case "NETWORK":
                                vPosicion.PositionType = EPositionType.NETWORK;
                                break;
                            default:
                                vPosicion.PositionType = EPositionType.NOT_DEFINED;
                                break;
                        }
                    }else{
                        vPosicion.PositionType = EPositionType.NOT_DEFINED;
                    }
                }
            }
        } catch (Exception ex) {
        }

        return vPosicion;
    }

    /**
     * Lists the logged-in user's devices. With no logged-in user or an empty name it returns an
     * empty vector without calling the server. A null body skips parsing. A non-200 reply has an
     * empty body, which throws a JSONException and also yields an empty vector. A JSONException
     * partway through the loop keeps the devices already added.
     */
    public Vector<Device> GetDevices(){
        Vector<Device> vDevices;
        vDevices=new Vector<Device>();

        User    loggedUser = Session.getInstance().getLoggedUser();

        if(loggedUser!=null && !loggedUser.Name.isEmpty()){
            BixpeAPIClientResponse vResponse=Get(BASE_URL_API + "devices/",true);
            String  JSON_Datos;
            JSONObject jsonResult;
            JSONArray vJSON_ResultArray;
            JSONObject vJSON_Device;
            String strDeviceName;

            boolean boolLocationAuthorized;
            boolean boolUpdatedInfo;
            boolean boolLocationSignal;
            int DeviceId;

            EDevicePositionStatus   vDevicePositionStatus =  EDevicePositionStatus.POSITION_DISABLED;

            try {
                if (vResponse != null && vResponse.Respuesta != null) {
                    JSON_Datos = vResponse.Respuesta;

                    jsonResult = new JSONObject(JSON_Datos);
                    vJSON_ResultArray = jsonResult.getJSONArray("results");

                    for (int i = 0; i < vJSON_ResultArray.length(); i++) {
                        vJSON_Device = vJSON_ResultArray.getJSONObject(i);
                        DeviceId = vJSON_Device.getInt("id");
                        strDeviceName= vJSON_Device.getString("deviceName");
                        boolLocationAuthorized = vJSON_Device.getBoolean("locationAuthorized");
                        boolLocationSignal = vJSON_Device.getBoolean("locationSignal");
                        // updatedInfo is read as text and compared ignoring case, so "TRUE" also
                        // counts as updated.
                        boolUpdatedInfo = vJSON_Device.getString("updatedInfo").equalsIgnoreCase("true");

                        // Example: authorized with no signal gives POSITION_SEARCHING, and
                        // authorized with signal gives POSITION_FIXED. Unauthorized gives
                        // POSITION_DISABLED whatever the signal.
                        if(!boolLocationAuthorized){
                            vDevicePositionStatus = EDevicePositionStatus.POSITION_DISABLED;
                        }else{
                            if(!boolLocationSignal){
                                vDevicePositionStatus = EDevicePositionStatus.POSITION_SEARCHING;
                            }else{
                                vDevicePositionStatus = EDevicePositionStatus.POSITION_FIXED;
                            }
                        }

                        vDevices.add(new Device(DeviceId,strDeviceName,boolUpdatedInfo,vDevicePositionStatus));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return vDevices;
    }

    /**
     * Registers a demo account without a token. The JSON body is built by hand, with
     * JSONObject.quote escaping and quoting each text value, and productId is fixed at 1. This
     * overload sends the value of Utiles.ObtenerHorasUTM as utm.
     */
    public ResponseValues RegisterDemo(String p_Email, String p_Password, int p_LanguageId){
        int hh = Utiles.ObtenerHorasUTM();

        BixpeAPIClientResponse vResponse=Post(BASE_URL_API + "accounts/demo/","{"+
                "\"email\":"+JSONObject.quote(p_Email)+","+
                "\"password\":"+JSONObject.quote(p_Password)+","+
                "\"productId\":1,"+
                "\"languageId\":"+String.valueOf(p_LanguageId)+","+
                "\"utm\":"+String.valueOf(hh)+
                "}",false);
        // A non-200 reply leaves Respuesta empty and a missing connection leaves it null; both
        // give a ResponseValues with HasErrors true.
        return new ResponseValues(vResponse.Respuesta);
    }

    /**
     * Same request, but it sends the time zone text in place of utm.
     */
    public ResponseValues RegisterDemo(String p_Email, String p_Password, int p_LanguageId, String p_TimeZone){
        BixpeAPIClientResponse vResponse=Post(BASE_URL_API + "accounts/demo/","{"+
                "\"email\":"+JSONObject.quote(p_Email)+","+
                "\"password\":"+JSONObject.quote(p_Password)+","+
                "\"productId\":1,"+
                "\"languageId\":"+String.valueOf(p_LanguageId)+","+
                "\"timezone\":"+JSONObject.quote(p_TimeZone)+
                "}",false);
        return new ResponseValues(vResponse.Respuesta);
    }

    /**
     * Same as the time-zone overload, plus fixed MobileApp and MobileSO values and the device
     * details passed in, each quoted.
     */
    public ResponseValues RegisterDemo(String p_Email, String p_Password, int p_LanguageId, String p_TimeZone, String p_MobileAppVersion, String p_MobileBrandModel, String p_MobileSOVersion, String p_MobilePhoneNumber, String p_MobileLanguage){
        BixpeAPIClientResponse vResponse=Post(BASE_URL_API + "accounts/demo/","{"+
                "\"email\":"+JSONObject.quote(p_Email)+","+
                "\"password\":"+JSONObject.quote(p_Password)+","+
                "\"productId\":1,"+
                "\"languageId\":"+String.valueOf(p_LanguageId)+","+
                "\"timezone\":"+JSONObject.quote(p_TimeZone)+","+
                "\"MobileApp\":\"GPS Tracking\","+
                "\"MobileAppVersion\":"+JSONObject.quote(p_MobileAppVersion)+","+
                "\"MobileBrandModel\":"+JSONObject.quote(p_MobileBrandModel)+","+
                "\"MobileSO\":\"ANDROID\","+
                "\"MobileSOVersion\":"+JSONObject.quote(p_MobileSOVersion)+","+
                "\"MobilePhoneNumber\":"+JSONObject.quote(p_MobilePhoneNumber)+","+
                "\"MobileLanguage\":"+JSONObject.quote(p_MobileLanguage)+
                "}",false);
        return new ResponseValues(vResponse.Respuesta);
    }

    /**
     * Returns the first results entry of the activation-password call, or "" when the reply has no
     * results or cannot be parsed. Results is null when parsing failed before it was created,
     * hence the null check.
     */
    public String GetActivationKey(){
        String  vRespuesta="";

        BixpeAPIClientResponse vResponse=Get(BASE_URL_API + "accounts/activationpassword?productId=1",true);
        if(vResponse!=null){
            ResponseValues	vResponseValues=new ResponseValues(vResponse.Respuesta);
            if (vResponseValues.Results!=null && vResponseValues.Results.size()>0) {
                vRespuesta=vResponseValues.Results.get(0);
            }
        }

        return vRespuesta;
    }

    /**
     * Returns the raw response body for status 200 and "" for any other outcome, without parsing
     * it.
     */
    public String GetEstadoSuscripcion(){
        String vRespuesta="";
        String vUrl;
        vUrl=BASE_URL_API + "accounts/GetAccountState";
        try {
            BixpeAPIClientResponse vResponse=Get(vUrl,true);
            if(vResponse.Codigo==200){
                vRespuesta=vResponse.Respuesta;
            }
        } catch (Exception ex) {
        }

        return vRespuesta;
    }

    /**
     * Defaults to true: a failed call, a non-200 status or empty results all keep true, and only a
     * 200 reply whose first result does not parse as true gives false. Boolean.parseBoolean
     * accepts true in any case, so "True" gives true and "yes" gives false.
     */
    public boolean GetEstadoFirmaLogin_LOPD() {
        String vRespuesta = "";
        String vUrl;
        vUrl=BASE_URL_API + "accounts/hasprivacyconditionssigned";
        boolean bRespuesta = true;

        BixpeAPIClientResponse vResponse=Get(vUrl,true);
        if(vResponse!=null && vResponse.Codigo==200){
            ResponseValues vResponseValues = new ResponseValues(vResponse.Respuesta);
            try{
                // Results is null if parsing failed early; the catch turns the resulting exception
                // into the default.
                if (vResponseValues.Results.size()>0) {
                    vRespuesta = vResponseValues.Results.get(0);
                    bRespuesta = Boolean.parseBoolean(vRespuesta);
                }
            } catch (Exception ex) {
            }
        }
        return bRespuesta;
    }

    /**
     * Same rule as the login check, for the device id appended to the query string.
     */
    public boolean GetEstadoFirmaDispositivo_LOPD(String p_DeviceId) {
        String vRespuesta="";
        String vUrl;
        vUrl=BASE_URL_API + "devices/hasprivacyconditionssigned?deviceId="+ p_DeviceId;

        Log.i(TAG, "GetEstadoFirmaDispositivo_LOPD <- " + vUrl);

        boolean bRespuesta=true;
        BixpeAPIClientResponse vResponse=Get(vUrl,true);

        Log.i(TAG, "GetEstadoFirmaDispositivo_LOPD <- " + vResponse.Codigo);
        Log.i(TAG, "GetEstadoFirmaDispositivo_LOPD <- " + vResponse.EstadoSuscripcion);

        if(vResponse!=null && vResponse.Codigo==200){
            ResponseValues vResponseValues=new ResponseValues(vResponse.Respuesta);
            try{
                if (vResponseValues.Results.size()>0) {
                    vRespuesta=vResponseValues.Results.get(0);
                    bRespuesta=Boolean.parseBoolean(vRespuesta);
                }
            } catch (Exception ex) {
            }
        }
        return bRespuesta;
    }

    /**
     * Posts an empty body with the token and defaults to false; it returns true only when the
     * first result reads as true in any case. A non-200 reply leaves the body empty, so parsing
     * fails and the result stays false.
     */
    public boolean FirmarCondicionesLogin() {
        String vRespuesta="";
        String vUrl;
        vUrl=BASE_URL_API + "accounts/signprivacyconditions";

        boolean bRespuesta=false;

        BixpeAPIClientResponse vResponse=Post(vUrl,"",true);
        if(vResponse!=null){
            ResponseValues vResponseValues=new ResponseValues(vResponse.Respuesta);
            try{
                if (vResponseValues.Results.size()>0) {
                    vRespuesta=vResponseValues.Results.get(0);
                    bRespuesta=Boolean.parseBoolean(vRespuesta);
                }
            } catch (Exception ex) {
                bRespuesta=false;
            }
        }
        return bRespuesta;
    }

    /**
     * Same as FirmarCondicionesLogin, for the device id given in the query string.
     */
    public boolean FirmarCondicionesDispositivo(String p_DeviceId) {
        String vRespuesta = "";
        String vUrl;
        vUrl=BASE_URL_API + "devices/signprivacyconditions?deviceId="+ p_DeviceId;

        boolean bRespuesta = false;

        BixpeAPIClientResponse vResponse=Post(vUrl,"",true);
        if(vResponse!=null){
            ResponseValues vResponseValues=new ResponseValues(vResponse.Respuesta);
            try {
                if (vResponseValues.Results.size() > 0) {
                    vRespuesta = vResponseValues.Results.get(0);
                    bRespuesta = Boolean.parseBoolean(vRespuesta);
                }
            } catch (Exception ex) {
                bRespuesta = false;
            }
        }
        return bRespuesta;
    }

}
