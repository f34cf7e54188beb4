package com.appyet.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One module of the settings file: a forum, a feed list, explore, the download folder or local
 * media.
 */
public class Module {

    public long moduleId;
    public String name;
    public String type;
    /**
     * Feed modules: the list style, and whether rows show titles alone or expanded.
     */
    public String layout;
    public boolean titleOnly, expanded;
    public String icon;
    /**
     * Forum modules: the forum's XML-RPC address and its web address.
     */
    public String forumUrl;
    public String webUrl;
    public final List<Feed> feeds = new ArrayList<>();

    public Module(JSONObject json) {
        moduleId = json.optLong("Id");
        name = json.optString("Name");
        type = json.optString("Type");
        layout = json.optString("Layout", null);
        titleOnly = json.optBoolean("TitleOnly");
        expanded = json.optBoolean("Expanded");
        icon = json.optString("Icon", null);
        forumUrl = json.optString("ForumUrl", null);
        webUrl = json.optString("WebUrl", null);
        JSONArray list = json.optJSONArray("Feeds");
        for (int i = 0; list != null && i < list.length(); i++) {
            feeds.add(new Feed(moduleId, list.optJSONObject(i)));
        }
    }

    public String getLayout() {
        return layout;
    }
}
