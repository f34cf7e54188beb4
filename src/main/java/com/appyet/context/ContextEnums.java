/*
 * Enums that name a forum topic list's mode, the analytics screen, an image size and a feed list's
 * display style.
 */
package com.appyet.context;

public class ContextEnums {

    public enum ListMode {
        Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
    }

    public enum AnalyticsScreen {
        Home, FeedArticleView, Explore, Files, LocalMedia, Forum
    }

    public enum ImageSizeType {
        Small, Large
    }

    public enum ListStyle {
        ClassicSimple, ClassicRich, Magazine
    }
}
