/*
 * Fills its public fields by walking an XML response with a pull parser: OPERACION, RESULTADO,
 * ERROR and TEXTO set the matching fields, and a COMANDO element creates a CComandoRemoto that
 * receives the TEXTO and ID found inside it until COMANDO closes. A parsing error is logged and
 * stops the walk, keeping whatever fields were set so far.
 */
package elretra.bixpe.dispositivos.android.localizacion;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class BixpeResponse {

    public String Operacion;
    public boolean Resultado;
    public String Error;
    public String Texto;
    public CComandoRemoto ComandoRemoto;

    public BixpeResponse(InputStream input) {

        XmlPullParser parser;

        boolean dentrocomando = false;
        String elemento = "";
        parser = Xml.newPullParser();
        try {
            parser.setInput(input, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        elemento = parser.getName();
                        if (elemento.equals("OPERACION")) {
                            Operacion = parser.nextText();
                        } else if (elemento.equals("RESULTADO")) {
                            // Only the exact text TRUE sets the flag; "true" or "1" leave it
                            // false.
                            Resultado = parser.nextText().equals("TRUE");
                        } else if (elemento.equals("ERROR")) {
                            Error = parser.nextText();
                        } else if (elemento.equals("TEXTO")) {
                            if (dentrocomando)
                                ComandoRemoto.Texto = parser.nextText();
                            else
                                Texto = parser.nextText();
                        } else if (elemento.equals("ID")) {
                            // An ID outside COMANDO is ignored; non-numeric text makes
                            // Integer.valueOf throw, which ends parsing.
                            if ( dentrocomando )
                                ComandoRemoto.Id = Integer.valueOf(parser.nextText());
                        }
                        else if (elemento.equals("COMANDO")) {
                            // Each COMANDO replaces the previous object, so only the last command
                            // in the response is kept.
                            ComandoRemoto = new CComandoRemoto();
                            dentrocomando = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        elemento = parser.getName();
                        // nextText leaves the parser on the end tag of the element it read and
                        // next() moves past it, so only end tags such as COMANDO's reach this
                        // case.
                        if ( elemento.equals("COMANDO"))
                            dentrocomando = false;

                        break;

                }
                eventType = parser.next();
            }
        }
        catch (Exception ex)
        {
            Log.i("BixpeResponse","Excepcion: "+ex.getMessage());
        }
    }
}
