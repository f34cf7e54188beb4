package com.appyet.entity.mediastore;

/**
 * A row of the local media lists: a group header (viewType 0), a folder or a media file.
 */
public class MediaStoreItem {
    public int viewType;
    public String name;
    public String path;
    /**
     * "Local.Image" or "Local.Video".
     */
    public String mediaType;
    /**
     * Seconds, for videos.
     */
    public int duration;
    /**
     * Files in a folder.
     */
    public int count;
    public String thumbnailUrl;
}
