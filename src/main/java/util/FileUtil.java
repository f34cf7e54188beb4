package util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks on local media files that the lists show, and what is done when one has gone.
 */
public class FileUtil {

    /**
     * Files found missing, by key, with the address they were shown from.
     */
    public static final Map<String, String> missing = new HashMap<>();

    /**
     * Only file addresses can go missing; any other address counts as present.
     */
    public static boolean exists(Uri uri) {
        return !"file".equals(uri.getScheme()) || new File(uri.getPath()).exists();
    }

    public static String createKey(String uri) {
        return Integer.toHexString(uri.hashCode());
    }

    /**
     * Drops the gone file's image from Fresco's caches, so no row shows it again, and remembers it.
     */
    public static void handleMissing(String key, String uri) {
        missing.put(key, uri);
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().evictFromCache(Uri.parse(uri));
        }
    }
}
