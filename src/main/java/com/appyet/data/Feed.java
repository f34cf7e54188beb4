/*
 * One feed of a module, read from its JSON object in the settings file, with plain getters over
 * the parsed fields.
 */
package com.appyet.data;

import org.json.JSONObject;

public class Feed {

    public long feedId;
    public long moduleId;
    public String title;
    public String url;
    public String favIcon;
    public boolean isModuleImageDefault;
    public boolean isShowPublisher;
    public boolean isShowPubDate;

    /**
     * Missing keys give Id 0, empty title and url, null favIcon, false for ModuleImageDefault, and
     * true for both show flags.
     */
    public Feed(long moduleId, JSONObject json) {
        this.moduleId = moduleId;
        feedId = json.optLong("Id");
        title = json.optString("Title");
        url = json.optString("Url");
        // Null rather than empty when absent, so null checks on getFavIcon see a missing icon.
        favIcon = json.optString("FavIcon", null);
        isModuleImageDefault = json.optBoolean("ModuleImageDefault");
        isShowPublisher = json.optBoolean("ShowPublisher", true);
        isShowPubDate = json.optBoolean("ShowPubDate", true);
    }

    public long getFeedId() {
        return feedId;
    }

    public long getModuleId() {
        return moduleId;
    }

    public String getFavIcon() {
        return favIcon;
    }

    public boolean getIsModuleImageDefault() {
        return isModuleImageDefault;
    }

    public String getTitle() {
        return title;
    }

    public boolean getIsShowPublisher() {
        return isShowPublisher;
    }

    public boolean getIsShowPubDate() {
        return isShowPubDate;
    }
}
