/*
 * Builds forum web links and carries the outcome of subscribe calls. Each link is the module's web
 * address plus a path and two query parameters.
 */
package api;

import android.net.Uri;

import model.ForumModule;

public class ContentFormatter {

    /**
     * Filled by ForumClient.subscribeResult from the answer's "result" and "result_text".
     */
    public static class SubscribeResult {
        public boolean success;
        public String message;
    }

    /**
     * The topic's page on the forum's web site.
     */
    public static String buildTopicUrl(ForumModule forum, String topicId, String title, String forumId, boolean isAnnouncement) {
        // Topic 42 in forum 7 gives the web address plus /topic/42?f=7&title=..., or
        // /announcement/42 for an announcement, with the title encoded by Uri.Builder.
        return Uri.parse(forum.webUrl).buildUpon()
                .appendPath(isAnnouncement ? "announcement" : "topic").appendPath(topicId)
                .appendQueryParameter("f", forumId).appendQueryParameter("title", title).build().toString();
    }
}
