/*
 * Holds one parsed feed entry: its text, date, enclosure and thumbnails, plus read, star, play and
 * download state used by the lists. Identity rests on feedItemId alone.
 */
package com.appyet.data;

import java.util.Date;

/**
 * One item of a fetched feed. Two items are equal when they have the same id.
 */
public class FeedItem {

    public enum ArticleStatusEnum {
        None, DownloadPending, DownloadCompleted
    }

    /**
     * FeedFragment.fetch builds it from the feed id and a hash of the entry's link, title or
     * description.
     */
    public Long feedItemId;
    public Feed feed;
    public String title;
    public String link;
    public String snippet;
    public Date pubDate;
    public String enclosureLink;
    public String enclosureType;
    /**
     * From the enclosure's length attribute; null when absent.
     */
    public Long enclosureLength;
    /**
     * Seconds.
     */
    public Integer enclosureDuration;
    public Long enclosureCurrentPosition;
    /**
     * Filled in order from the entry's first three media:thumbnail tags.
     */
    public String thumbnail, thumbnail1, thumbnail2;
    public boolean isRead, isStar;
    public ArticleStatusEnum articleStatus = ArticleStatusEnum.None;

    public boolean isPlaying;
    public int playState;
    /**
     * -2 until ExoPlayer's download index has been asked, -1 when it holds no download, else the
     * download's state.
     */
    public int DownloadState = -2;
    public float PercentDownloaded;

    public Long getFeedItemId() {
        return feedItemId;
    }

    public Feed getFeed() {
        return feed;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getEnclosureLink() {
        return enclosureLink;
    }

    public String getEnclosureType() {
        return enclosureType;
    }

    public Integer getEnclosureDuration() {
        return enclosureDuration;
    }

    public Long getEnclosureCurrentPosition() {
        return enclosureCurrentPosition;
    }

    /**
     * Same value as getEnclosureLink.
     */
    public String getMediaUrl() {
        return enclosureLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail1() {
        return thumbnail1;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    /**
     * Stands for a thumbnail of the item's own; null when it has none.
     */
    public String getThumbnailMD5() {
        // Hex of the thumbnail string's hashCode: equal thumbnail addresses always give equal
        // strings, while distinct addresses can collide.
        return thumbnail == null ? null : Integer.toHexString(thumbnail.hashCode());
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsStar() {
        return isStar;
    }

    public ArticleStatusEnum getArticleStatus() {
        return articleStatus;
    }

    @Override
    public boolean equals(Object other) {
        // An item whose id is null is equal to no item; ids are compared by value, not by
        // reference.
        return other instanceof FeedItem && feedItemId != null && feedItemId.equals(((FeedItem) other).feedItemId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return feedItemId == null ? 0 : feedItemId.hashCode();
    }
}
