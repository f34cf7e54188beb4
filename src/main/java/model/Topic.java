/*
 * A topic as the forum reports it: its flags, the user's permissions on it, counts, author names
 * and times.
 */
package model;

import java.util.Date;

public class Topic {
    public String id;
    public String forumId;
    public String title;
    /**
     * Only isApproved is given a starting value, true; the other flags start false.
     */
    public boolean isSticky, isAnnouncement, isClosed, isDeleted, hasNewPost, isSubscribed, isMoved, isApproved = true;
    public boolean canClose, canDelete, canStick, canMove, canApprove, canRename;
    public int replyCount, viewCount, likeCount;
    public String authorName, authorDisplayName, authorLoginName;
    public Date lastReplyTime, postTime;
    public String shortContent;
    public String avatarUrl;
}
