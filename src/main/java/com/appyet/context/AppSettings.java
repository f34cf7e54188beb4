package com.appyet.context;

import org.json.JSONObject;

/**
 * The layout part of the settings file. refresh() reads it again from the file.
 */
public class AppSettings {

    public final ApplicationContext app;
    public JSONObject layout;

    public AppSettings(ApplicationContext app) {
        this.app = app;
        refresh();
    }

    public void refresh() {
        layout = app.readSettings().optJSONObject("Layout");
        if (layout == null) {
            layout = new JSONObject();
        }
    }

    public ContextEnums.ListStyle getListStyle() {
        return ContextEnums.ListStyle.valueOf(layout.optString("ListStyle", "ClassicRich"));
    }

    /**
     * 1 is a round thumbnail; anything else has rounded corners.
     */
    public int getThumbnailShape() {
        return layout.optInt("ThumbnailShape", 0);
    }

    /**
     * 1 puts search in the menu, 2 in a field under the app bar.
     */
    public int getSearchStyle() {
        return layout.optInt("SearchStyle", 1);
    }
}
