package elretra.bixpe.dispositivos.android.localizacion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

/**
 * Saving an image to the gallery when the system's media store refuses it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilesTest
{
    /** A media store that gives no row for a new image, as when storage is full or unavailable. */
    public static class GaleriaLlena extends ContentProvider
    {
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues valores) { return null; }
        public Cursor query(Uri uri, String[] columnas, String filtro, String[] argumentos, String orden) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String filtro, String[] argumentos) { return 0; }
        public int update(Uri uri, ContentValues valores, String filtro, String[] argumentos) { return 0; }
    }

    @Test
    public void imagenQueLaGaleriaNoAdmiteNoSeDaPorGrabada()
    {
        Robolectric.setupContentProvider(GaleriaLlena.class, MediaStore.AUTHORITY);
        Utiles imagen = new Utiles(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertFalse(imagen.GrabarPNG());
        assertFalse(imagen.GrabarJPEG());
    }
}
