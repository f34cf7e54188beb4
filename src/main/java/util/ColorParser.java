package util;

import android.graphics.Color;

public class ColorParser {

    /**
     * Settings write colours with or without the leading '#'.
     */
    public static int parseColor(String value) {
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }
}
