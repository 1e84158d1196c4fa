/*
 * Keeps the app's local state in SQLite across four tables: a single configuration row mirrored to
 * and from the Configuracion singleton, a queue of pending messages with a retry counter, one
 * service-state row holding a last-alive timestamp and a keep-open flag, and form content keyed by
 * template id. LeerConfiguracion loads row 1 into the singleton and GrabarConfiguracion rewrites
 * it from the singleton, so settings travel through that shared object. Older layouts are brought
 * up to date either through onUpgrade or by probing for missing tables and columns at runtime
 * before reading.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BixpeDB extends SQLiteOpenHelper {

    private static final String TABLA_CONFIGURACION       = "Configuracion";
    private static final String TABLA_MENSAJES_PENDIENTES = "MensajesPendientes";
    private static final String TABLA_ESTADO_SERVICIO     = "EstadoServicio";
    private static final String TABLA_STATUS_FORMULARIO     = "StatusFormulario";

    public BixpeDB(Context context) {
        // Passes schema version 1 to the helper; the runtime probes in CheckBBDDActual and
        // LeerConfiguracion add the later columns to tables that lack them.
        super(context, CVariablesGlobales.NOMBRE_DB, null, 1);
    }

    public void Cerrar()
    {
        close();
    }

    /**
     * A fresh database gets every table at once, including all the columns that
     * ActualizarVersion32 would otherwise add.
     */
    public void onCreate(SQLiteDatabase db) {
        CrearBBDD(db);
    }

    // Recrea la base de datos conservando los datos básicos de la configuración anterior
    private void ActualizarAVersion11(SQLiteDatabase db)
    {
        try {
            SQLiteDatabase dbLectura = getReadableDatabase();
            // Reads the first configuration row through its own readable handle; on an empty table
            // the getString calls throw and the empty catch leaves the database as it was.
            Cursor cursor = dbLectura.query(TABLA_CONFIGURACION, new String[]{"Url", "Url_Envio_Ficheros", "id_dispositivo","password", "segundos_gps", "segundos_envio","precision_gps"}, null, null, null, null, null);
            cursor.moveToFirst();
            String url = cursor.getString(0);
            String urlEnvioFicheros = cursor.getString(1);
            String id = cursor.getString(2);
            String password = cursor.getString(3);
            int segundosGPS = cursor.getInt(4);
            int segundosEnvio = cursor.getInt(5);
            int precisionGPS = cursor.getInt(6);
            cursor.close();
            Configuracion config = Configuracion.getInstance();
            // Recreating drops every table, so pending messages and form status are lost; only
            // these seven configuration values are carried over, through the singleton, before it
            // is written back.
            CrearBBDD(dbLectura);
            config.Url = url;
            config.UrlEnvioFicheros = urlEnvioFicheros;
            config.Id = id;
            config.Password = password;
            config.SegundosGPS = segundosGPS;
            config.SegundosEnvio = segundosEnvio;
            config.PrecisionGPS = precisionGPS;
            // Writes the whole singleton, so every setting not restored above is saved with
            // whatever value the singleton currently holds.
            GrabarConfiguracion();
        }
        catch (Exception ex)
        {
        }
    }


    private void ExecSQLInTryCatch(SQLiteDatabase db, String comando)
    {
        try {
            // Failures are logged and swallowed so a caller can run a series of statements where
            // some may already have been applied.
            db.execSQL(comando);
        }
        catch (Exception ex) {
            Log.i("ErrorSQL", "Error sql.Ex" + ex.getMessage());
        }
    }
    private void ActualizarVersion32(SQLiteDatabase db)
    {
        // Each column is added in its own guarded statement: if one already exists its ALTER fails
        // and is logged while the rest still run, e.g. a table that already has nombre_dispositivo
        // still gains the other five.
        ExecSQLInTryCatch(db, " alter table "+TABLA_CONFIGURACION+  " add guardar_datos_login integer");
        ExecSQLInTryCatch(db, " alter table "+TABLA_CONFIGURACION+  " add usuario_login text");
        ExecSQLInTryCatch(db, " alter table "+TABLA_CONFIGURACION+  " add password_login text");
        ExecSQLInTryCatch(db, " alter table "+TABLA_CONFIGURACION+  " add mostrar_slide_inicial integer");
        ExecSQLInTryCatch(db, " alter table "+TABLA_CONFIGURACION+  " add mostrar_advertencia_mapa integer");
        ExecSQLInTryCatch(db, " alter table "+TABLA_CONFIGURACION+  " add nombre_dispositivo text");
    }
    private void ActualizarVersion32()
    {
        ActualizarVersion32(getWritableDatabase());
    }

    public void onUpgrade(SQLiteDatabase db, int antigua, int actual)
    {
        // The branches are independent, so upgrading from version 5 runs both: recreation already
        // builds the version-32 columns, so the later ALTERs just fail and are logged.
        if (antigua < 11) {
            ActualizarAVersion11(db);
        }
        if (antigua < 32) {
            ActualizarVersion32(db);
        }
    }

    public void CrearBBDD()
    {
        CrearBBDD(getWritableDatabase());
    }
    /**
     * Drops and recreates all four tables, discarding every stored row; callers that need
     * configuration values must read them first, as ActualizarAVersion11 does.
     */
    public void CrearBBDD(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_CONFIGURACION);
        db.execSQL("create table " + TABLA_CONFIGURACION + "( " +
                "id_configuracion integer primary key, " +
                "Url text, " +
                "Url_Envio_Ficheros text, "+
                "id_dispositivo text, " +
                "nombre_dispositivo text, " +
                "password text, " +
                "segundos_gps integer,  "+
                "segundos_envio integer, "+
                "posible_cerrar integer,  "+
                "precision_gps integer, "+
                "restringir_horario integer, "+
                "hora_inicio string, "+
                "hora_fin string,  "+
                "pantalla_sin_datos integer,  "+
                "log integer,  "+
                "activar_gps_remoto integer,  "+
                "num_minutos_ajuste integer,  "+
                "metodo_localizacion integer,  "+
                "num_validasGPS_antes_fijar integer,  "+
                "precision_celda integer,  "+
                "mostrar_solo_pantalla_estado integer,  " +
                "activar_wifi_automaticamente integer,  " +
                "mostrar_boton_configurar integer, " +
                "guardar_datos_login integer,  " +
                "usuario_login text,  " +
                "password_login text,  " +
                "mostrar_slide_inicial integer, " +
                "mostrar_advertencia_mapa integer)"
        );


        db.execSQL("DROP TABLE IF EXISTS " + TABLA_MENSAJES_PENDIENTES);
        db.execSQL("create table " + TABLA_MENSAJES_PENDIENTES + "( " +
                "id_mensaje integer primary key autoincrement , " +
                "mensaje text,  "+
                "num_intentos integer)"
        );

        // esta tabla guarda la fecha del último alive del servicio
        db.execSQL("DROP TABLE IF EXISTS " + TABLA_ESTADO_SERVICIO);
        db.execSQL("create table " + TABLA_ESTADO_SERVICIO + "( " +
                "ultima_fecha integer,  "+
                "mantener_abierto integer)" // indica si hay que mantener los servicios abiertos
        );
        // Seeds the single service-state row with the current epoch milliseconds and keep-open set
        // to 1; the update and read methods below have no WHERE clause and rely on this being the
        // only row.
        db.execSQL("insert into " + TABLA_ESTADO_SERVICIO +
                "(ultima_fecha,mantener_abierto) values (" + Long.toString(System.currentTimeMillis()) + ",1)" );

        db.execSQL("DROP TABLE IF EXISTS " + TABLA_STATUS_FORMULARIO);
        db.execSQL("create table " + TABLA_STATUS_FORMULARIO + "( " +
                "id_plantilla text,  "+
                "contenido text)"
        );

    }

    public void BorrarConfiguracion()
    {
        // Empties the table without recreating it; GrabarConfiguracion calls this before inserting
        // the fresh row.
        getWritableDatabase().execSQL("DELETE FROM "+TABLA_CONFIGURACION);
    }

    public void ActualizarAliveEstadoServicio()
    {
        long fecha = System.currentTimeMillis();
        Configuracion.getInstance();
        try {
            // Updates every row of the state table, which CrearBBDD leaves holding one; on failure
            // a message with the timestamp goes to Utiles.GrabarLog and the method returns
            // normally.
            getWritableDatabase().execSQL("update " + TABLA_ESTADO_SERVICIO + " set ultima_fecha = " + Long.toString(fecha));
        }
        catch (Exception ex)
        {
            Utiles.GrabarLog("Error update TABLA_ESTADO_SERVICIO set ultima_fecha = " + Long.toString(fecha));
        }
    }

    public void CambiarEstadoMantenerAbiertoServicio(int mantenerAbierto)
    {
        try {
            // Any integer is stored, but ObtenerMantenerAbiertoServicio treats only exactly 1 as
            // true, so passing 2 reads back as false.
            getWritableDatabase().execSQL("update " + TABLA_ESTADO_SERVICIO + " set mantener_abierto = " + Integer.toString(mantenerAbierto));
        }
        catch (Exception ex)
        {
            Utiles.GrabarLog("Error update TABLA_ESTADO_SERVICIO set mantener_Abierto =  = " + Integer.toString(mantenerAbierto));
        }
    }

    public boolean ObtenerMantenerAbiertoServicio()
    {
        Cursor cursor = getReadableDatabase().query(TABLA_ESTADO_SERVICIO, new String[]{"mantener_abierto"}, null, null, null, null, null);
        // Reads the first row without checking the cursor, so it depends on the row seeded by
        // CrearBBDD; an empty table makes getInt throw.
        cursor.moveToFirst();
        int mantenerAbierto = cursor.getInt(0);
        cursor.close();
        return mantenerAbierto == 1;
    }


    public long ObtenerUltimaFechaServidor()
    {
        Cursor cursor = getReadableDatabase().query(TABLA_ESTADO_SERVICIO, new String[]{"ultima_fecha"}, null, null, null, null, null);
        cursor.moveToFirst();
        long ultimafecha = cursor.getLong(0);
        cursor.close();
        return ultimafecha;
    }

    public void GrabarConfiguracion()
    {
        Configuracion config = Configuracion.getInstance();
        // Replaces rather than updates: all rows are deleted and one row with id_configuracion 1
        // is inserted, the id that LeerConfiguracion filters on.
        BorrarConfiguracion();
        // Flags become the literals 1 or 0 in the SQL, e.g. PosibleCerrar true gives
        // posible_cerrar 1, which LeerConfiguracion turns back into true by comparing the text
        // with "1".
        String posibleCerrar = config.PosibleCerrar? "1":"0";
        String restringirHorario = config.RestringirHorario? "1":"0";
        String log = config.Log? "1":"0";
        String activarGPSRemotamente = config.ActivarGPSRemotamente? "1":"0";
        String mostrarSoloPantallaEstado = config.MostrarSoloPantallaEstado? "1":"0";
        String activarWifiAutomaticamente = config.ActivarWifiAutomaticamente? "1":"0";
        String mostrarBotonConfigurar = config.MostrarBotonConfigurar? "1":"0";
        String mostrarSinDatos = config.PantallaSinDatos? "1":"0";
        String guardarDatosLogin =  config.GuardarDatosLogin? "1":"0";
        String mostrarSlideInicial = config.MostrarSlideInicial? "1":"0";
        // In the insert below, numbers and flags are concatenated while the nine texts are bound
        // to the ? marks in the order of the array; String.valueOf stores a null field as the text
        // "null". MetodoLocalizacion is saved as its ordinal and read back through values(), so
        // reordering that enum changes the meaning of saved rows.
        String mostrarAdvertenciaMapa = config.MostrarAdvertenciaMapa? "1":"0";

        // los textos se pasan como parámetros para que las comillas no rompan la sentencia
        getWritableDatabase().execSQL( "insert into "+TABLA_CONFIGURACION+" (" +
                "id_configuracion," +
                "url,"+
                "Url_Envio_Ficheros,"+
                "id_dispositivo,"+
                "nombre_dispositivo,"+
                "password,"+
                "segundos_gps,"+
                "segundos_envio," +
                "posible_cerrar,"+
                "precision_gps,"+
                "restringir_horario,"+
                "hora_inicio,"+
                "hora_fin," +
                "pantalla_sin_datos," +
                "log," +
                "activar_gps_remoto,"+
                "num_minutos_ajuste,"+
                "metodo_localizacion,"+
                "num_validasGPS_antes_fijar,"+
                "precision_celda,"+
                "mostrar_solo_pantalla_estado,"+
                "activar_wifi_automaticamente,"+
                "mostrar_boton_configurar,"+
                "guardar_datos_login,"+
                "usuario_login,"+
                "password_login,"+
                "mostrar_slide_inicial,"+
                "mostrar_advertencia_mapa) " +
                "values (1," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?,"+
                Integer.toString(config.SegundosGPS) + ","+
                Integer.toString(config.SegundosEnvio) + "," +
                posibleCerrar+ "," +
                Integer.toString(config.PrecisionGPS) + ","+
                restringirHorario + "," +
                "?," +
                "?," +
                mostrarSinDatos +
                ","+log+ "," +
                activarGPSRemotamente+ "," +
                Integer.toString(config.NumMinutosAjuste)+ "," +
                Integer.toString(config.MetodoLocalizacion.ordinal())+ ", "+
                Integer.toString(config.NumeroValidasGPSAntesFijar)+ ", "+
                Integer.toString(config.PrecisionCelda) + ", " +
                mostrarSoloPantallaEstado + "," +
                activarWifiAutomaticamente +  "," +
                mostrarBotonConfigurar + "," +
                guardarDatosLogin + "," +
                "?,"+
                "?," +
                mostrarSlideInicial + "," +
                mostrarAdvertenciaMapa + ")",
                new Object[]{
                        String.valueOf(config.Url),
                        String.valueOf(config.UrlEnvioFicheros),
                        String.valueOf(config.Id),
                        String.valueOf(config.NombreDispositivo),
                        String.valueOf(config.Password),
                        String.valueOf(config.HoraInicio),
                        String.valueOf(config.HoraFin),
                        String.valueOf(config.UsuarioLogin),
                        String.valueOf(config.PasswordLogin)
                }
        );
    }


    private boolean ExistenColumnasNivel32()
    {
        try {
            // Selecting the six version-32 columns fails if any of them is missing, so a
            // successful query, even on an empty table, means the schema already has them.
            Cursor cursor = getReadableDatabase().query(TABLA_CONFIGURACION, new String[]{"guardar_datos_login",  "usuario_login", "password_login", "mostrar_slide_inicial", "mostrar_advertencia_mapa","nombre_dispositivo"}, null, null, null, null, null, "1");
            cursor.close();
            return true;
        }
        catch (Exception ex)
        {
            Log.i("ErrorSQL", "Error sql.Ex" + ex.getMessage());
            return false;
        }
    }


    private boolean ComprobarExisteTablaConfiguracion()
    {
       try {
           // Same probe for the table itself: any exception from the query, such as a missing
           // table, counts as absent.
           Cursor cursor = getReadableDatabase().query(TABLA_CONFIGURACION, new String[]{"id_configuracion"}, null, null, null, null, null, "1");
           cursor.close();
           return true;
       }
       catch (Exception ex)
       {
           Log.i("ErrorSQL", "Error sql.Ex" + ex.getMessage());
           return false;
       }
    }


    public void CheckBBDDActual()
    {
        // A missing table triggers a full recreation, which drops the other three tables too; the
        // column probe then passes, since CrearBBDD builds the version-32 columns.
        if (!ComprobarExisteTablaConfiguracion())
            CrearBBDD();

        if (!ExistenColumnasNivel32())
            ActualizarVersion32();

    }

    public void LeerConfiguracion()
    {
        Configuracion config = Configuracion.getInstance();


        boolean grabarNecesario = false;

        // Adds the version-32 columns before the query, which would otherwise fail when selecting
        // them.
        if (!ExistenColumnasNivel32())
            ActualizarVersion32();

        Cursor cursor = null;
        try {
            // Column indexes used below follow this array's order, not the table's; url and
            // url_envio_ficheros match the declared columns because SQLite column names ignore
            // case.
            cursor = getReadableDatabase().query(TABLA_CONFIGURACION, new String[]{"id_configuracion",
                    "url",
                    "url_envio_ficheros",
                    "id_dispositivo",
                    "password",
                    "segundos_gps",
                    "segundos_envio",
                    "posible_cerrar",
                    "precision_gps",
                    "restringir_horario",
                    "hora_inicio",
                    "hora_fin",
                    "pantalla_sin_datos",
                    "log",
                    "activar_gps_remoto",
                    "num_minutos_ajuste",
                    "metodo_localizacion",
                    "num_validasGPS_antes_fijar",
                    "precision_celda",
                    "mostrar_solo_pantalla_estado",
                    "activar_wifi_automaticamente",
                    "mostrar_boton_configurar",
                    "guardar_datos_login",
                    "usuario_login",
                    "password_login",
                    "mostrar_slide_inicial" ,
                    "mostrar_advertencia_mapa",
                    "nombre_dispositivo",
            }, "id_configuracion=1", null, null, null, null);
            cursor.moveToFirst();
            // With no row 1 the singleton keeps its previous values and PrimeraVez is left
            // untouched.
            if (!cursor.isAfterLast()) {

                config.Url                       = cursor.getString(1);
                config.UrlEnvioFicheros          = cursor.getString(2);
                config.Id                        = cursor.getString(3);
                config.Password                  = cursor.getString(4);
                config.SegundosGPS               = cursor.getInt(5);
                config.SegundosEnvio             = cursor.getInt(6);
                // Flag columns are read as text and compared with "1", so the integer 1 written by
                // GrabarConfiguracion reads as true and 0 as false.
                config.PosibleCerrar             = cursor.getString(7).equals("1");
                config.PrecisionGPS              = cursor.getInt(8);
                config.RestringirHorario         = cursor.getString(9).equals("1");
                config.HoraInicio                = cursor.getString(10);
                config.HoraFin                   = cursor.getString(11);
                config.PantallaSinDatos          = cursor.getString(12).equals("1");
                config.Log                       = cursor.getString(13).equals("1");
                config.ActivarGPSRemotamente     = cursor.getString(14).equals("1");
                config.NumMinutosAjuste          = cursor.getInt(15);
                // The stored ordinal indexes straight into values(); e.g. 1 selects the enum's
                // second constant.
                config.MetodoLocalizacion        =  EMetodoLocalizacion.values()[cursor.getInt(16)];
                config.NumeroValidasGPSAntesFijar = cursor.getInt(17);
                config.PrecisionCelda             = cursor.getInt(18);
                config.MostrarSoloPantallaEstado = cursor.getString(19).equals("1");
                config.ActivarWifiAutomaticamente = cursor.getString(20).equals("1");
                config.MostrarBotonConfigurar     = cursor.getString(21).equals("1");
                config.PrimeraVez = false;
                // Rows created before version 32 read back NULL in the columns from here on: the
                // flags keep their defaults and the texts become empty.
                config.GuardarDatosLogin     = "1".equals(cursor.getString(22));
                // GuardarDatosLogin is false on NULL while the two display flags below default to
                // true on NULL, and the login texts fall back to "".
                config.UsuarioLogin          =  cursor.isNull(23) ? "" : cursor.getString(23);
                config.PasswordLogin         =  cursor.isNull(24) ? "" : cursor.getString(24);
                config.MostrarSlideInicial   = cursor.isNull(25) || cursor.getString(25).equals("1");
                config.MostrarAdvertenciaMapa = cursor.isNull(26) || cursor.getString(26).equals("1");
                // nombre_dispositivo is the last column of the array; a NULL from a pre-32 row is
                // replaced by "" just below.
                config.NombreDispositivo      = cursor.getString(27);
                if (config.NombreDispositivo == null)
                {
                    config.NombreDispositivo = "";
                }

            }
            cursor.close();

            // convertimos urls existentes para usar HTTPS
            if (config.Url.startsWith("http:"))
            {
                config.Url = config.Url.replace("http:","https:");
                grabarNecesario = true;
            }

            if (config.UrlEnvioFicheros.startsWith("http:"))
            {
                config.UrlEnvioFicheros = config.UrlEnvioFicheros.replace("http:","https:");
                grabarNecesario = true;
            }

            if (config.UrlWebAPI.startsWith("http:"))
            {
                // UrlWebAPI and UrlSuscripciones are not among the columns GrabarConfiguracion
                // writes, so their rewritten values live only in the singleton.
                config.UrlWebAPI = config.UrlWebAPI.replace("http:","https:");
                grabarNecesario = true;
            }

            if (config.UrlSuscripciones.startsWith("http:"))
            {
                config.UrlSuscripciones = config.UrlSuscripciones.replace("http:","https:");
                grabarNecesario = true;
            }
            if (grabarNecesario)
            {
                GrabarConfiguracion();
            }

        } catch(Exception ex)
        {
            // Any failure, including a null URL reaching startsWith, ends the read here after
            // closing the cursor, leaving the singleton with whatever fields were already
            // assigned.
            if (cursor != null)
                cursor.close();
            Log.e(ex.getMessage(),"Leyendo BD config");
        }
    }

    public void GrabarMensaje(String mensaje)
    {
        // New messages start at zero attempts; a null message is stored as the text "null".
        getWritableDatabase().execSQL("insert into "+TABLA_MENSAJES_PENDIENTES+ "(mensaje,num_intentos) values (?,0)", new Object[]{String.valueOf(mensaje)});
    }

    public String [] ObtenerSiguienteMensaje()
    {
        // The single column string holds both names, giving a two-column cursor; ordering by id
        // with limit 1 picks the oldest message with fewer than 50 attempts.
        Cursor cursor = getReadableDatabase().query(TABLA_MENSAJES_PENDIENTES, new String[]{"id_mensaje,mensaje"}, "num_intentos < 50", null, null, null, "id_mensaje","1");
       cursor.moveToFirst();
        String [] result = null;
        if (!cursor.isAfterLast()) {
            result = new String[2];
            result[0] = cursor.getString(0);
            result[1] = cursor.getString(1);
            // Reading counts as an attempt: the counter rises before the message is returned, e.g.
            // a row with 49 attempts is returned once more and then skipped by later calls until
            // ReenviarMensajesPendientes resets it.
            IncrementarNumeroIntentos(result[0]);
        }
        cursor.close();
        return result;
    }

    public void IncrementarNumeroIntentos(String id)
    {
        getWritableDatabase().execSQL( "update "+TABLA_MENSAJES_PENDIENTES+" set num_intentos = num_intentos + 1 where id_mensaje = ?", new Object[]{String.valueOf(id)});
    }

    public void BorrarMensaje(String id)
    {
        // Removes one message by its id string, as returned in element 0 of
        // ObtenerSiguienteMensaje's result.
        getWritableDatabase().execSQL("delete from "+TABLA_MENSAJES_PENDIENTES+" where id_mensaje=?", new Object[]{String.valueOf(id)});
    }

    public void BorrarStatusFormulario(String plantilla)
    {
        getWritableDatabase().execSQL("delete from "+TABLA_STATUS_FORMULARIO+" where id_plantilla=?", new Object[]{String.valueOf(plantilla)});
    }

    public void InsertarStatusFormulario(String plantilla, String contenido)
    {
        // Deleting first means a second insert for the same template replaces its content instead
        // of adding a row beside it.
        BorrarStatusFormulario(plantilla);
        getWritableDatabase().execSQL("insert into "+TABLA_STATUS_FORMULARIO+" (id_plantilla, contenido) values (?,?)", new Object[]{String.valueOf(plantilla), String.valueOf(contenido)});
    }

    public String ObtenerStatusFormulario(String plantilla)
    {
        Cursor cursor = getReadableDatabase().query(TABLA_STATUS_FORMULARIO, new String[]{"contenido"}, "id_plantilla=?", new String[]{String.valueOf(plantilla)}, null, null, null, null);
        cursor.moveToFirst();
        // Returns "" when the template has no stored row, so callers cannot tell absence from
        // empty content.
        String contenido = "";
        if (!cursor.isAfterLast()) {
            contenido= cursor.getString(0);
        }
        cursor.close();
        return contenido;
    }

    public void BorrarXMensajesPendientes(int x)
    {
        // Deletes the x lowest ids whatever their attempt count, e.g. x = 3 over ids 4, 7, 9, 12
        // removes 4, 7 and 9; x = 0 deletes nothing, and in SQLite a negative LIMIT sets no bound,
        // emptying the table.
        getWritableDatabase().execSQL("delete from "+TABLA_MENSAJES_PENDIENTES+" where id_mensaje in (select id_mensaje from "+TABLA_MENSAJES_PENDIENTES+" order by id_mensaje LIMIT " + String.valueOf(x)+");");
    }

    public void ReenviarMensajesPendientes()
    {
        // Resets every counter to zero, so messages that reached 50 attempts become eligible for
        // ObtenerSiguienteMensaje again.
        getWritableDatabase().execSQL(" update "+TABLA_MENSAJES_PENDIENTES+" set num_intentos=0");
    }

}
