package model;

import java.util.List;
import java.util.Map;

/**
 * A forum module's state in the client: its address, forums, server config and account.
 */
public class ForumModule {
    public long moduleId;
    public String url;
    public String webUrl;
    public List<Forum> forums;
    public List<Forum> subscribedForums;
    public Map<String, Object> config;
    /**
     * Empty when signed out; "user_name", "user_id" and "token" when signed in.
     */
    public Map<String, String> account;

    public boolean tracksUnread() {
        return config != null && Boolean.TRUE.equals(config.get("can_unread"));
    }

    public boolean isSignedIn() {
        return account != null && account.get("token") != null;
    }

    public boolean allowsGuestSearch() {
        return config != null && Boolean.TRUE.equals(config.get("guest_search"));
    }
}
