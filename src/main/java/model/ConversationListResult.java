/*
 * Holds one fetched batch of conversations with an int total beside it.
 */
package model;

import java.util.List;

public class ConversationListResult {
    public List<ForumConversation> conversations;
    public int total;
}
