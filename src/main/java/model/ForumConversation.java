package model;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
    public String id;
    public String title;
    /**
     * The author's user id, the key of their entry in authorInfo.
     */
    public String author;
    /**
     * Per participant: "username" as bytes and "icon_url".
     */
    public HashMap<String, Object> authorInfo;
    public Date date;
}
