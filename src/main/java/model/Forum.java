/*
 * A forum or category node; parentId ties each subforum to its parent's id.
 */
package model;

public class Forum {
    public String id;
    public String name;
    public String description;
    /**
     * "-1" for a top-level forum.
     */
    public String parentId;
    public boolean isCategory;
    public boolean hasNewPost;
    public boolean isSubscribed;
}
