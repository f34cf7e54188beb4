/*
 * A flat row record for the topic list, where type says which fields apply: the forum fields for
 * Forum rows, the topic fields and flags for Topic rows.
 */
package model;

import java.util.Date;

/**
 * A row of the topic list: a forum (subscribed forums) or a topic.
 */
public class ForumListItem {

    public enum ItemType {
        Forum, Topic
    }

    public ItemType type;
    public String forumId;
    public String forumName;
    public String forumDescription;
    public boolean isForumSubscribed;
    public String topicId;
    public String title;
    /**
     * Unlike Topic, isApproved starts false here, so code that fills a row from a Topic has to
     * copy it.
     */
    public boolean isSticky, isAnnouncement, isClosed, isDeleted, hasNewPost, isSubscribed, isMoved, isApproved;
    public boolean canClose, canDelete, canStick, canMove, canApprove, canRename;
    public int replyCount, viewCount, likeCount;
    public String authorName, authorDisplayName, authorLoginName;
    public Date lastReplyTime, postTime;
    public String shortContent;
    public String avatarUrl;
}
