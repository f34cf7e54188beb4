package util;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class MimeUtils {

    /**
     * The type for a path's extension, from Android's table and then Java's; null when neither
     * knows it.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_')).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : URLConnection.guessContentTypeFromName(path);
    }
}
