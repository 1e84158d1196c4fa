/*
 * Collects static helpers for the location app: local-time and UTC-shifted date strings, an XML
 * request header, photo-folder file handling, MD5 hashing, a geodesic distance and device, network
 * and analytics queries. Several helpers read shared state from the Configuracion and
 * CVariablesGlobales singletons, such as BService, UltimaPosicion, Estado and
 * TerminandoAplicacion. HayInternet and ObtenerImei need CVariablesGlobales.BService set before
 * they are called. The photo helpers all work inside the folder from ObtenerDirFotos, and
 * RenombrarAFicheroErroneo and RenombrarAFicheroEnTransmision add and strip
 * Constantes.PREFIJO_ERROR_FOTO on the same file names. Only the two image-saving methods need an
 * instance, built with a Context and the Bitmap to encode.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.PatternSyntaxException;

public class Utiles {

    /**
     * Log tag used by HayInternet.
     */
    private static String TAG = "Utiles";
    /**
     * Bitmap encoded by GrabarPNG and GrabarJPEG; it is set only by the constructor and must be
     * non-null before either save.
     */
    private Bitmap mBitmap;
    /**
     * Supplies the content resolver through which both save methods insert and open MediaStore
     * rows.
     */
    private Context context;

    public Utiles(Context ctx, Bitmap b)
    {
        context = ctx;
        mBitmap = b;
    }

    /**
     * Formats the current local time as 14 digits: year, month, day, 24-hour hour, minutes and
     * seconds. Fixed-width digits make string order match time order. A new SimpleDateFormat is
     * built on each call, so no formatter instance is shared between callers.
     */
    public static String ObtenerCadenaFechaActualCompleta()
    {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String actualDate = sdf.format(currentTime);
        return actualDate;
    }

    /**
     * Gives the 8-digit local date; GrabarLog puts it in the log file name, so each local day gets
     * its own file.
     */
    public static String ObtenerCadenaFechaActual()
    {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String actualDate = sdf.format(currentTime);
        return actualDate;
    }

    /**
     * Gives the 6-digit local time, 24-hour clock; GrabarLog starts each log line with it.
     */
    public static String ObtenerCadenaHoraActual()
    {
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String actualDate = sdf.format(currentTime);
        return actualDate;
    }

    /**
     * Builds the XML declaration plus the opening root tag. The closing tag from ObtenerFinRootXML
     * uses the same ROOT_PRODUCTO_XML name, so the two always match.
     */
    public static String ObtenerRootXML()
    {
        //Cabecera XML
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<" + CVariablesGlobales.ROOT_PRODUCTO_XML + ">";
    }

    public static String ObtenerFinRootXML()  {
        return "</" + CVariablesGlobales.ROOT_PRODUCTO_XML + ">";
    }

    /**
     * Builds the header elements in a fixed order: version, Operacion, then IdDispositivo and
     * Password only when config exists and the value is non-empty, then Texto only when non-empty,
     * then the last position. Values are concatenated without XML escaping, so callers must pass
     * text that is already valid inside an element. texto must not be null, because its length is
     * read. Example: operacion "X", texto "", Id "7", empty password and enviarFecha false give
     * "<version>1.1.0</version><Operacion>X</Operacion><IdDispositivo>7</IdDispositivo>".
     */
    public static String ObtenerCabeceraXML(String operacion, String texto, boolean enviarFecha) {
        String salida = "";
        Configuracion config = Configuracion.getInstance();
        CVariablesGlobales globalV = CVariablesGlobales.getInstance();


        //Añadir versión
        salida = salida + "<version>" + "1.1.0" + "</version>";

        //Añadir Operacion
        salida = salida + "<Operacion>" + operacion + "</Operacion>";

        //Añadir Id
        if (config != null) {
            if (config.Id.length() > 0)
                salida = salida + "<IdDispositivo>" + config.Id.toString() + "</IdDispositivo>";
        }

        //Añadir password
        if (config != null) {
            if (config.Password.length() > 0)
                salida = salida + "<Password>" + config.Password + "</Password>";
        }

        //Añadir Texto
        if (texto.length() > 0) {
            salida = salida + "<Texto>" + texto + "</Texto>";
        }

        // The position element is added only when asked for and when a last position has been
        // stored; otherwise the header has no position.
        if (enviarFecha && globalV.UltimaPosicion != null) {
            salida = salida + globalV.UltimaPosicion.toXML();
        }

        return salida;
    }

    /**
     * Integer division truncates toward zero. Example: ahora 90500 ms after anterior gives 90, and
     * 1500 ms before gives -1.
     */
    public static int ObtenerSegundosDiferencia(Date ahora, Date anterior)
    {
        long fecha1_ms = ahora.getTime();
        long fecha2_ms = anterior.getTime();

        return  (int)( (fecha1_ms - fecha2_ms) / 1000);
    }


    /**
     * Adds the offset to the current clock, so a negative value gives a past time. Example: 60
     * gives now plus 60000 ms.
     */
    public static Date ObtenerFechaSumandoSegundos(int segundos)
    {
        Date salida = new Date();
        salida.setTime(System.currentTimeMillis() + segundos * 1000);
        return salida;
    }

    /**
     * Returns true only for MEDIA_MOUNTED. A read-only mount sets just the read flag, and the
     * result needs both flags, so it returns false. GrabarLog calls this before writing.
     */
    public static boolean ComprobarEstadoSD()
    {
        String estado = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        if (Environment.MEDIA_MOUNTED.equals(estado)) {
            // Podemos leer y escribir
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado)) {
            // Podemos leer pero no escribir
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // No se puede leer ni escribir
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }


    /**
     * Each save inserts a new MediaStore row titled with the current millis. PNG is lossless, so
     * quality 100 has no effect. Returns false when the media store gives no row, or on a write
     * or encoding error.
     */
    public boolean GrabarPNG()
    {
         String nombre = "BixpeDyns" + String.valueOf(System.currentTimeMillis());

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.TITLE,nombre);
        cv.put(MediaStore.Images.Media.DATE_ADDED,System.currentTimeMillis());
        cv.put(MediaStore.Images.Media.MIME_TYPE,"image/png");

        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        if (uri == null)
            return false;

        // try-with-resources closes the stream on every path, including the early false return
        // when compress fails.
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            // compress reports encoding failure by returning false rather than throwing, so the
            // result is checked here.
            if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream))
                return false;
            outputStream.flush();
            Log.d("Grabar png " + nombre, "ok");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }

    /**
     * Works like GrabarPNG but writes a JPEG row. Quality 100 is the highest JPEG setting, though
     * JPEG is still lossy. It returns false when no row is created or on an encoding or write
     * error.
     */
    public boolean GrabarJPEG()
    {
        String nombre = "BixpeDyns" + String.valueOf(System.currentTimeMillis());

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.TITLE,nombre);
        cv.put(MediaStore.Images.Media.DATE_ADDED,System.currentTimeMillis());
        cv.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");

        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        if (uri == null)
            return false;

        // The stream is closed automatically, even when the method returns false from inside the
        // block.
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
                return false;
            outputStream.flush();
            Log.d("Grabar jpg " + nombre, "ok");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Creates bixpe/DynApp/Imagenes under external storage on first use. The mkdirs result is not
     * checked, so the returned File may point to a folder that could not be created.
     */
    public static File ObtenerDirFotos()
    {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/bixpe/DynApp/Imagenes");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Wraps the path in a File and uses the File overload, with the same result rules.
     */
    public static boolean delete(String path)
    {
        return delete(new File(path));
    }

    /**
     * Returns true whenever the file is absent afterwards, whether it was just deleted or never
     * existed. Returns false only when deletion fails and the file is still there. The exception
     * is thrown and caught locally only to turn that case into false. A null argument also ends in
     * the catch and returns false.
     */
    public static boolean delete( final File pathFile )
    {
        boolean deleted = true;
        try {
            if( !pathFile.delete() && pathFile.exists() ) {
                throw new Exception( String.format("No se ha podido borrar el archivo. Path: %s", pathFile.getAbsolutePath()) );
            }
        } catch (Exception e) {
            deleted = false;
        }
        return deleted;
    }

    /**
     * Lists entry names in a folder, optionally filtered by a regex. Returns null, never an empty
     * list, when the folder is missing, has no entries or none match. orderBy 0 keeps the listing
     * order, a positive value sorts ascending ignoring case, and a negative value sorts
     * descending. An invalid regex throws PatternSyntaxException.
     */
    public static ArrayList<String> getFileNames(String directory, String extensionsRegExp, int orderBy) throws PatternSyntaxException
    {
        ArrayList<String> fileNames = null;
        File dir = new File(directory);
        if( dir.exists() && dir.isDirectory() ) {
            fileNames = new ArrayList<String>();
            String files[] = dir.list();
            if( files.length == 0 ) {
                return null;
            }
            String fileName;
            for( int i = 0; i < files.length; i++ ) {
                fileName = files[i];
                boolean addFile = false;
                if( extensionsRegExp != null ) {
                    // String.matches must match the whole name. Example: ".*\\.jpg" accepts
                    // "a.jpg", but "jpg" alone accepts only a file named exactly "jpg".
                    if( fileName.matches(extensionsRegExp) ) {
                        addFile = true;
                    }
                } else {
                    addFile = true;
                }
                if( addFile ) {
                    fileNames.add(fileName);
                }
            }
            if( fileNames.size() == 0 ) {
                return null;
            }
            // Descending order is built by sorting ascending and then reversing. Example:
            // "b","A","c" with orderBy -1 becomes "c","b","A".
            if( orderBy != 0 ) {
                Collections.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
                if( orderBy < 0 ) {
                    Collections.reverse(fileNames);
                }
            }
        }
        return fileNames;
    }

    /**
     * Takes everything after the last slash. Example: "a/b/c.jpg" gives "c.jpg". With no slash,
     * lastIndexOf is -1, so the whole string is returned. A trailing slash gives an empty string.
     */
    public static String extractFileNameFromString( final String filePathOrUriString )
    {
        return filePathOrUriString.substring( filePathOrUriString.lastIndexOf("/") + 1, filePathOrUriString.length() );
    }

    public static byte[] readFile(String filePath) { return readFile(new File(filePath)); }
    /**
     * Reads the whole file into one array. Any failure, such as a missing file, a read error or a
     * size too large for an int, is swallowed and gives null.
     */
    public static byte[] readFile(File fileObj)
    {
        byte [] buffer = null;
        RandomAccessFile	file = null;
        try {
            file = new RandomAccessFile(fileObj, "r");
            long	fileLength = file.length();
            // A length that does not fit in an int changes when cast. Example: 2^31 bytes becomes
            // negative, so the comparison fails and the IOException is thrown.
            int	fileLengthInt = (int)fileLength;
            if (fileLengthInt != fileLength) throw new IOException("File size >= 2 GB");
            buffer = new byte[fileLengthInt];
            file.readFully(buffer);
        }
        catch (Exception ex) {
        }
        finally {
            try { file.close(); } catch (Exception ex) {}
        }
        return buffer;
    }

    /**
     * Returns the MD5 digest as 32 uppercase hex characters. If MD5 is unavailable, the result is
     * the empty string. A null buffer is not caught and throws.
     */
    public static String CalcularMD5(final byte [] buffer)
    {
        String salida = "";
        MessageDigest digest = null;

        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(buffer, 0, buffer.length);
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255. Example: byte -1 gives "ff",
                // and byte 10 gives "a", which the loop pads to "0a" so every byte takes two
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) {
                    h = "0" + h;
                }

                hexString.append(h);
            }
            salida = hexString.toString();
        }
        catch (NoSuchAlgorithmException ex)
        {}

        return salida.toUpperCase();
    }

    /**
     * Keeps at most the first 15 digits of the device id and drops every other character, so
     * "12-34" becomes "1234". Returns empty when READ_PHONE_STATE is not granted or the system gives
     * no device id.
     */
    public static String ObtenerImei(Context context)
    {

        CVariablesGlobales globalValue = CVariablesGlobales.getInstance();
        // The telephony manager comes from the global BService, while the permission is checked
        // against the context argument. BService must be non-null or this line throws.
        TelephonyManager tMgr =(TelephonyManager)globalValue.BService.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED){

            //MIRA MAXIMO 15 DIGITOS
            String salida = "";
            String mensaje = null;
            try {
                // When the call is refused, mensaje stays null, the loop below never runs, and the
                // result is empty.
                mensaje = tMgr.getDeviceId();
            } catch (SecurityException ex) {
                // Android 10 and later keep the device id from ordinary apps
            }
            // Stops at the end of the id or as soon as 15 digits have been collected, whichever
            // comes first.
            for (int i=0;(mensaje != null) && (salida.length() < 15) && (i<mensaje.length()); i++) {
               Character c = mensaje.charAt(i);
               if (Character.isDigit(c)) {
                   salida += c;
               }
            }
            return salida;

        } else {
            // Permission is not granted
            //OSEA NO SABEMOS
            return "";
        }
    }

    /**
     * Returns an empty string for a null date. It also returns an empty string when the pattern is
     * invalid or null, because the exception is caught and only logged.
     */
    public static String ObtenerFechaEnCadena(Date fecha, String formato)
    {
        String salida = "";
        SimpleDateFormat sdf;
        if (fecha != null) {
            try {
                sdf = new SimpleDateFormat(formato);
                salida = sdf.format(fecha);
            } catch (Exception s) {
                Log.e("UtilFechas", "Excepcion convirtiendo fecha.");
            }
        }
        return salida;
    }

    /**
     * Uses the same 14-digit pattern as ObtenerCadenaFechaActualCompleta, applied to the given
     * date.
     */
    public static String ObtenerFechaEnCadena(Date fecha)
    {
        return ObtenerFechaEnCadena(fecha, "yyyyMMddHHmmss");
    }


    /**
     * Formats the UTC-shifted current time from ObtenerFechaGMT with the 14-digit pattern.
     */
    public static String ObtenerFechaGMTEnCadena()
    {
        return ObtenerFechaGMTEnCadena("yyyyMMddHHmmss");
    }

    public static Date ObtenerFechaGMT()
    {
        Date now = new Date(); //Fecha actual
        return ObtenerFechaGMT(now);
    }

    /**
     * Builds today's date in the default zone with the given clock time. GregorianCalendar is
     * lenient by default, so out-of-range values roll over. Example: hora 25 gives 01:00 of the
     * next day.
     */
    public static Date CrearFechaHoy(int hora, int minutos, int segundos)
    {
        Calendar hoy = Calendar.getInstance();
        GregorianCalendar hoy_max = new GregorianCalendar(hoy.get(Calendar.YEAR),
                hoy.get(Calendar.MONTH), hoy.get(Calendar.DATE),
                hora, minutos, segundos);
        return hoy_max.getTime();
    }

    /**
     * Subtracts the default zone's offset so the local wall-clock reading of the result equals
     * UTC. The offset is taken for today at a fixed time of day, not at fecha, so every date is
     * shifted by today's offset. Example: in a zone two hours ahead, the offset is 7200000 ms and
     * the result is fecha minus two hours.
     */
    public static Date ObtenerFechaGMT(Date fecha)
    {
        TimeZone timezone = TimeZone.getDefault();
        Calendar hoy = Calendar.getInstance();
        // Desplazamiento de la zona horaria para el día actual a una hora fija del día (en milisegundos)
        int offset = timezone.getOffset(GregorianCalendar.AD, hoy.get(Calendar.YEAR),
                hoy.get(Calendar.MONTH), hoy.get(Calendar.DATE),
                hoy.get(Calendar.DAY_OF_WEEK), 40333000);

        long utcTimeMillis = fecha.getTime() - offset;
        Date result = new Date(utcTimeMillis);
        return result;
    }

    /**
     * Rounds the local-minus-UTC difference to whole hours. Example: +2 hours gives 7200 s, 2.0
     * and then 2. A +5:30 zone gives 5.5, which Math.round turns into 6.
     */
    public static int ObtenerHorasUTM()
    {
        Date now = new Date(); //Fecha actual
        Date nowGMT = ObtenerFechaGMT();
        float horas = ObtenerSegundosDiferencia(now,nowGMT) / 3600f;
        return Math.round(horas);
    }

    /**
     * Builds a new formatter for the given pattern on each call. An invalid pattern is not caught
     * here.
     */
    public static String ObtenerFechaGMTEnCadena(String formato)
    {
        Date nowGMT = ObtenerFechaGMT();

        SimpleDateFormat sdf = new SimpleDateFormat(formato);
        return sdf.format(nowGMT);
    }

    /**
     * Appends one line to a per-day log file under bixpeloc on external storage. It writes only
     * when config exists, config.Log is true and storage is writable. Each line reads
     * "HHmmss(Bat:level: message", with "No" as the level when unknown. Every failure is
     * swallowed, so logging never throws to the caller.
     */
    public static void GrabarLog(String mensaje) {

        Configuracion config = Configuracion.getInstance();
        CVariablesGlobales globalValue = CVariablesGlobales.getInstance();
        if (config != null) {

          try {

          if (config.Log) {
              if (ComprobarEstadoSD()) {

                  File sdCard = Environment.getExternalStorageDirectory();
                  File dir = new File(sdCard.getAbsolutePath() + "/" + "bixpeloc");
                  dir.mkdirs();
                  File writefile = null;
                  FileOutputStream fos = null;
                  PrintWriter pw;

                  String currentDate = ObtenerCadenaFechaActual();

                  writefile = new File(dir, "bixpeloc" + currentDate + ".log");

                  try {
                      // Append mode keeps the lines already written that day; each call opens and
                      // closes the file again.
                      fos = new FileOutputStream(writefile, true);
                      pw = new PrintWriter(fos);
                      String bateria = "No";
                      // Falls back to "No" when the globals or their Estado are missing.
                      if (globalValue != null)
                        if (globalValue.Estado != null)
                            bateria = String.valueOf(globalValue.Estado.NivelBateria);
                      pw.println(ObtenerCadenaHoraActual() + "(Bat:" + bateria +": "  + mensaje);
                      pw.flush();
                      pw.close();
                      fos.close();
                  } catch (FileNotFoundException e) {
                      e.printStackTrace();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
          }
      }catch (Exception e)
      {

      }
        }
    }

    /**
     * Returns the current time, not null, when parsing fails, so a bad string cannot be told apart
     * from "now". SimpleDateFormat parses from the start and ignores trailing text after a match.
     */
    public static Date ObtenerFechaDesdeCadena(String cadena, String patron)
    {
        Date fecha = new Date();

        SimpleDateFormat formato = new SimpleDateFormat(patron);
        try {
            Date fechaRe = formato.parse(cadena);
            fecha =  fechaRe;
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return fecha;
    }

    /**
     * Computes the distance in metres between two points given in degrees, using the iterative
     * inverse geodesic method on the ellipsoid defined below. It returns 0.0 for coincident points
     * and also when iteration runs out.
     */
    public static double DistanciaEntreDosPuntos (double lat_a_degrees, double lng_a_degrees, double lat_b_degrees, double lng_b_degrees)
    {

        // Flattening comes from the two semiaxes as (major - minor) / major; all distances are in
        // metres because the semiaxes are.
        double  major = 6378137.0,           // Major semiaxis [m]
                minor = 6356752.3142,           // Minor semiaxis [m]
                f = (major-minor)/major,            // Ellipsoid Flatenning
                pi=Math.PI;               // Circunference/diameter


        //degrees to radians
        double lat_a = ConvertirEnRadianes(lat_a_degrees);
        double lng_a = ConvertirEnRadianes(lng_a_degrees);
        double lat_b = ConvertirEnRadianes(lat_b_degrees);
        double lng_b = ConvertirEnRadianes(lng_b_degrees);

        double  distance =0,                // Distance between points
                L=(lng_b-lng_a),                    // Difference in Longitude
                U_a=Math.atan((1-f) * Math.tan(lat_a)),    // Reduced Latitude
                U_b=Math.atan((1-f) * Math.tan(lat_b)),    // Reduced Latitude
                sin_U_a=Math.sin((U_a)),                // sin U_a
                cos_U_a=Math.cos((U_a)),                // cos U_a
                sin_U_b=Math.sin((U_b)),                // sin U_b
                cos_U_b=Math.cos((U_b)),                // cos U_b
                lambda =L,                         // Difference in Longitude
                cos2_alpha,                                 // (cos(alpha))^2
                cos_sig_m;                              // Cos(2*sig_m)

        // Starts far from lambda so the loop condition holds and the first pass runs.
        double  prev_lambda = 2 * pi;               // Previous _lambda (forces the first iteration)
        int     iterations = 19;                    // Iterations of calc

        double sin_lambda = 0;
        double cos_lambda = 0;
        double sin2_sig = 0;
        double sin_sig = 0;
        double cos_sig = 0;
        double sig = 0;
        double sin_alpha = 0;
        cos2_alpha = 0;
        double C = 0;
        double uSq = 0;
        cos_sig_m = 0;
        double A = 0;
        double B = 0;

        // Repeats until lambda changes by no more than 1e-12 radians or the 19 allowed passes are
        // used.
        while (Math.abs(lambda-prev_lambda) > 1e-12
                && iterations > 0) {
            sin_lambda = Math.sin(lambda);
            cos_lambda = Math.cos(lambda);
            sin2_sig = (cos_U_b *sin_lambda)*(cos_U_b *sin_lambda) +
                    (cos_U_a * sin_U_b - sin_U_a*cos_U_b *cos_lambda) *
                            (cos_U_a * sin_U_b - sin_U_a*cos_U_b *cos_lambda);
            sin_sig = Math.sqrt(sin2_sig);	// (14)
            // Identical points give sin_sig 0; returning here avoids the division by sin_sig on
            // the next lines.
            if (sin_sig == 0) 	// co-incident points
                return 0.0;
            cos_sig = sin_U_a*sin_U_b + cos_U_a*cos_U_b *cos_lambda;	// (15)
            sig = Math.atan2(sin_sig, cos_sig);	// (16)
            sin_alpha = cos_U_a*cos_U_b *sin_lambda / sin_sig;	// (17)
            cos2_alpha = 1.0 - sin_alpha*sin_alpha;	// (18)
            // cos2_alpha is 0 for lines along the equator, so the term is set to 0 instead of
            // dividing by zero.
            cos_sig_m = (cos2_alpha > 0.0) ?
                    cos_sig - 2.0 * sin_U_a*sin_U_b / cos2_alpha : 0.0;	// (19)
            C = f/16.0*cos2_alpha*(4.0+f*(4.0-3.0*cos2_alpha));	// (10)
            iterations--;
            prev_lambda = lambda;
            lambda = L + (1.0-C)*f*sin_alpha*
                    (sig+C*sin_sig*(cos_sig_m+C*cos_sig*(-1.0+2.0*cos_sig_m*cos_sig_m))); // (11)
        }

        // A counter at zero means all 19 passes ran, and 0.0 is returned instead of a distance. A
        // zero result can therefore mean coincident points or iteration running out.
        if (iterations == 0) {
            return 0.0;
        }
        // uSq scales the squared cosine of the azimuth by the ellipsoid's (major^2 - minor^2) /
        // minor^2, and it feeds the A and B series.
        uSq = cos2_alpha * (major*major - minor*minor) / (minor*minor);								// (2)
        A = 1 + (uSq/16384.0) *(4096.0 +uSq*(-768.0+uSq*(320.0-175.0*uSq)));				// (3)
        B = (uSq/1024.0)*(256.0+uSq*(-128.0+uSq*(74.0-47.0*uSq)));										// (4)
        double delta_sig = B*sin_sig*(cos_sig_m +B/4*(cos_sig*(-1.0+2.0*cos_sig_m*cos_sig_m)-(B/6.0*cos_sig_m *(-3.0+4.0*sin_sig*sin_sig)*(-3.0+4.0*cos_sig_m*cos_sig_m)))); 	// (6)
        // The geodesic length is the minor semiaxis times A times the corrected arc, in metres.
        double s = minor*A*(sig-delta_sig);			// (19)
        distance = s;

        return distance;
    }

    /**
     * Joins all lines with no separator, so "a\nb" becomes "ab", using the platform default
     * charset. A read error stops reading and returns what was read so far. The stream is not
     * closed here, so the caller keeps ownership.
     */
    public static String InputToString(InputStream input) {
        InputStreamReader reader = new InputStreamReader(input);
        StringBuilder sb = new StringBuilder();
        BufferedReader bufReader = new BufferedReader(reader);
        try {
            String line = bufReader.readLine();
            while (line != null) {
                sb.append(line);
                line = bufReader.readLine();
            }
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Example: 180 degrees gives PI.
     */
    private static double ConvertirEnRadianes(double gradosDegree)
    {
        //Convertir de grados a radianes
        return gradosDegree* Math.PI/180d;
    }


    /**
     * Returns true only when BService is set and the active network reports connected. It returns
     * false when BService is null or there is no connected network.
     */
    public static boolean HayInternet()
    {
        boolean salida = false;
        CVariablesGlobales globalV = CVariablesGlobales.getInstance();

        if (globalV.BService != null) {

            ConnectivityManager cm = (ConnectivityManager) globalV.BService.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                salida = true;
            } else
            {
                Log.i(TAG, "HayInternet: false");
                salida = false;
            }
        }else {
            Log.i(TAG, "HayInternet: BService is null");
        }
        return salida;
    }

    /**
     * Reports the global TerminandoAplicacion flag, or false when the globals are missing.
     */
    public static boolean CerrandoAplicacion()
    {
        boolean salida = false;
        CVariablesGlobales globalV = CVariablesGlobales.getInstance();

        if (globalV != null)
            salida = globalV.TerminandoAplicacion;

        return salida;
    }


    /**
     * Decodes application/x-www-form-urlencoded UTF-8. Example: "a+b%20c" gives "a b c". Malformed
     * input such as "%zz" throws inside and the original string is returned unchanged.
     */
    public static String Decode(String cadena) {
        String salida = cadena;

        try {
            salida = URLDecoder.decode(cadena, "UTF-8");
        }catch (Exception s)
        {}

        return salida;
    }

    /**
     * Encodes as form data in UTF-8. Example: "a b&c" gives "a+b%26c". On failure, including null
     * input, the argument is returned as given.
     */
    public static String Encode(String cadena)
    {
        String salida = cadena;

        try {
            salida = URLEncoder.encode(cadena, "UTF-8");
        }catch (Exception s)
        {}

        return salida;
    }

    /**
     * Takes a full path. A missing file is ignored, and a failed delete is silent.
     */
    public static void BorrarFicheroTransmitido(String rutaFichero)
    {
        File f = new File(rutaFichero);
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception s) {
            }
        }
    }

    /**
     * Takes a bare file name inside the photo folder and renames it to the same name with
     * PREFIJO_ERROR_FOTO in front. RenombrarAFicheroEnTransmision undoes this. Nothing happens if
     * the file is missing, and the renameTo result is not checked.
     */
    public static void RenombrarAFicheroErroneo(String fichero)
    {
        String rutaFichero = ObtenerDirFotos().getAbsolutePath() + "/" + fichero;
        String ficheroErroneo = ObtenerDirFotos().getAbsolutePath() + "/" + Constantes.PREFIJO_ERROR_FOTO + fichero;
        File fOriginal = new File(rutaFichero);
        File fErroneo = new File(ficheroErroneo);

        if (fOriginal.exists())
        {
            try {
                fOriginal.renameTo(fErroneo);
            } catch (Exception s) {
            }
        }
    }

    /**
     * The argument is the prefixed name. The target name removes every occurrence of the prefix,
     * not only the leading one, and the renameTo result is not checked.
     */
    public static void RenombrarAFicheroEnTransmision(String fichero)
    {
        String ficheroErroneo = ObtenerDirFotos().getAbsolutePath() + "/" + fichero;
        fichero = fichero.replace(Constantes.PREFIJO_ERROR_FOTO,"");
        String rutaFichero = ObtenerDirFotos().getAbsolutePath() + "/" + fichero;
        File fOriginal = new File(ficheroErroneo);
        File fErroneo = new File(rutaFichero);

        if (fOriginal.exists())
        {
            try {
                fOriginal.renameTo(fErroneo);
            } catch (Exception s) {
            }
        }
    }

    /**
     * Scans the whole photo folder without a filter or sorting, and renames back each name that
     * starts with the error prefix. An empty folder makes getFileNames return null, so nothing
     * runs.
     */
    public static void RenombrarTodosFicherosErroneosATransmision()
    {
        String rutaFotografias = Utiles.ObtenerDirFotos().getAbsolutePath();
        ArrayList<String> files = Utiles.getFileNames(rutaFotografias, null, 0);
        if (files != null) {

            String s = "";
            for (int i = 0; i < files.size(); i++) {
                s = files.get(i);
                if (s.startsWith(Constantes.PREFIJO_ERROR_FOTO)) {
                    RenombrarAFicheroEnTransmision(s);
                }
            }
        }
    }

    /**
     * An interruption ends the wait early and is not passed to the caller.
     */
    public static void Sleep(int miliSegundos)
    {
        try {
            Thread.sleep(miliSegundos);
        } catch (Exception e) {}

    }


    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        // Example: manufacturer "maker" and model "maker Z1" give "Maker Z1", while model "Z1"
        // gives "Maker Z1". startsWith is case-sensitive, so "Maker Z1" with manufacturer "maker"
        // gives "Maker Maker Z1".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is; null or empty gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Looks through the running services for one whose class name equals BixpeService's. Any
     * exception gives false.
     */
    public static boolean IsServiceRunning(Context context)
    {
        boolean salida = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BixpeService.class.getName().equals(service.service.getClassName())) {
                    salida = true;
                    break;
                }
            }
        }catch(Exception s)
        {
            salida = false;
        }
        return salida;
    }

    /**
     * Uses the same lookup as IsServiceRunning, matching BixpeService by class name. Exceptions
     * also give false.
     */
    public static boolean IsServiceLocationRunning(Context context)
    {
        boolean salida = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BixpeService.class.getName().equals(service.service.getClassName())) {
                    salida = true;
                    break;
                }
            }
        }catch(Exception s)
        {
        }
        return salida;
    }

    /**
     * Reports whether the GPS provider is switched on in settings; it says nothing about whether a
     * fix is available.
     */
    public static boolean EstaGPSHabilitado(Context context)
    {
        LocationManager locationManager = null;
        boolean isGPSEnabled = false;

        //compruebo si el GPS esta encendido
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    /**
     * Reports whether network-based location is switched on in settings.
     */
    public static boolean EstaNetworkHabilitado(Context context)
    {
        LocationManager locationManager = null;
        boolean isNetworkEnabled = false;

        //compruebo si la localizacion por red esta habilitada
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isNetworkEnabled;
    }

    /**
     * Returns the package's versionName, or "" when c is null or the lookup throws.
     */
    public static String GetSoftwareVersion(Context c)
    {
        String salida = "";
        if (c != null) {
            try {
                return c.getPackageManager()
                        .getPackageInfo(c.getPackageName(), 0).versionName;
            } catch (Exception e) {

            }
        }
        return salida;
    }

    /**
     * Returns "n/a" on any exception and "" when neither READ_SMS nor READ_PHONE_STATE is granted.
     * Otherwise it returns whatever getLine1Number gives, which may be null or empty.
     */
    public static String GetNumeroTelefono(Context context)
    {
        String salida = "n/a";
        try {
            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // mPhoneNumber may or may not be available or accurate.
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED))
            {

                salida = tMgr.getLine1Number();

            } else {
                // Permission is not granted
                //OSEA NO SABEMOS
                salida = "";
            }

        } catch (Exception ex) {
            salida = "n/a";
        }
        return salida;
    }

    /**
     * Sends the same event to two analytics back ends in separate try blocks, so a failure in one
     * does not stop the other. Errors are only logged. The Firebase event name joins category and
     * action with a hyphen, for example "menu-open".
     */
    public static void GenerarEventoAnalytics(Tracker tracker, FirebaseAnalytics firebaseAnalytics, String categoria, String action)
    {
        try {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoria)
                    .setAction(action)
                    .setLabel("Android").build());
        } catch (Exception s) {
            Log.e("Envío nanalytics", "GenerarEventoAnalytics: " + s.getMessage());
        }

        try {
            Bundle params = new Bundle();

            // Additional fields.
            params.putString("category", categoria);
            params.putString("action", action);
            params.putString("label", "Android");
            params.putString("name", "start");

            firebaseAnalytics.logEvent(categoria + "-" + action, params);
        } catch (Exception s) {
            Log.e("Envío firebase", "GenerarEventoAnalytics: " + s.getMessage());
        }
    }
}
