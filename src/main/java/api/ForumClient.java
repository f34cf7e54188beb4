/*
 * Turns the forum module's XML-RPC methods into typed calls. Every request goes through call,
 * which puts the sign-in token before the parameters, sends them to the module's URL and returns
 * the answer struct. result, topicResult, subscribeResult and addForums then turn that struct into
 * a ServiceResult, a Topic list, a SubscribeResult or a flat Forum list. Per-module state lives in
 * ForumModule objects that getForumModule caches in modules: config, account, forum tree and
 * subscribed forums. The sign-in itself is kept in one SharedPreferences file per module. Paged
 * methods turn a zero-based page and a size into inclusive start and end indexes.
 */
package api;

import android.content.SharedPreferences;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ConversationListResult;
import model.Forum;
import model.ForumConversation;
import model.ForumModule;
import model.Topic;

/**
 * The forum client. It speaks XML-RPC to the address of each forum module; every answer is a
 * struct whose "result" says whether the server did what was asked and whose "result_text" says
 * why not. Names come as bytes. Calls block, so they run in the screens' background tasks.
 */
public class ForumClient {

    /**
     * success is true only when "result" is exactly Boolean true. message is the decoded
     * "result_text" and may be null. data stays null on failure.
     */
    public static class ServiceResult<T> {
        public boolean success;
        public String message;
        public T data;
    }

    /**
     * Supplies the module manager and the per-module preference files.
     */
    public final ApplicationContext app;
    /**
     * Per-module state keyed by module id. getForumModule fills it lazily and nothing in this
     * class removes entries, so cached forums and accounts last as long as the client.
     */
    public final Map<Long, ForumModule> modules = new HashMap<>();
    /**
     * Set by initialize and read only through isInitialized in this class.
     */
    public boolean initialized;
    public String forumList, pluginList;

    public ForumClient(ApplicationContext app) {
        this.app = app;
    }

    /**
     * synchronized, so two background tasks asking for the same new module get one shared entry
     * instead of each creating and storing its own. Returns null when the module is neither cached
     * nor known to the module manager.
     */
    public synchronized ForumModule getForumModule(long moduleId) {
        ForumModule forum = modules.get(moduleId);
        // Looked up on every call, but used only when a new entry is created.
        Module module = app.moduleManager.getModule(moduleId);
        if (forum == null && module != null) {
            forum = new ForumModule();
            forum.moduleId = moduleId;
            forum.url = module.forumUrl;
            forum.webUrl = module.webUrl;
            modules.put(moduleId, forum);
        }
        return forum;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Keeps both strings as given; nothing in this class reads them back.
     */
    public void initialize(String forumList, String pluginList) {
        this.forumList = forumList;
        this.pluginList = pluginList;
        initialized = true;
    }

    public void loadConfig(long moduleId) throws Exception {
        // The whole get_config answer struct becomes the module's config, without checking its
        // "result".
        getForumModule(moduleId).config = call(moduleId, "get_config");
    }

    /**
     * The account kept by the last sign-in; an empty one when there was none.
     */
    public void loadAccount(long moduleId) {
        Map<String, String> account = new HashMap<>();
        // Copies every stored preference as text via String.valueOf. After a sign-in the map holds
        // user_name, user_id and token; before any sign-in it is empty.
        for (Map.Entry<String, ?> entry : prefs(moduleId).getAll().entrySet()) {
            account.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Once account is set, call reads the token from this map instead of from preferences.
        getForumModule(moduleId).account = account;
    }

    public ServiceResult<Void> signIn(long moduleId, String userName, String password) throws Exception {
        // The user name goes as UTF-8 bytes, the same form names arrive in; the password goes as a
        // plain string.
        Map<String, Object> answer = call(moduleId, "login", userName.getBytes(StandardCharsets.UTF_8), password);
        ServiceResult<Void> result = result(answer);
        if (result.success) {
            // Saved before loadAccount, so loadAccount copies the new values into the account map
            // and later calls send the new token. A missing user_id or token is stored as the text
            // "null".
            prefs(moduleId).edit().putString("user_name", text(answer.get("username")))
                    .putString("user_id", String.valueOf(answer.get("user_id")))
                    .putString("token", String.valueOf(answer.get("token"))).commit();
            loadAccount(moduleId);
        }
        return result;
    }

    /**
     * Every forum of the module, each with its parent's id ("-1" at the top).
     */
    public List<Forum> loadForums(long moduleId) throws Exception {
        List<Forum> forums = new ArrayList<>();
        // addForums flattens the tree with each parent before its children; top-level forums get
        // parent "-1".
        addForums(forums, (Object[]) call(moduleId, "get_forum").get("forums"), "-1");
        // Replaces the cached list on each load, so getForum and ForumBrowseFragment.openForum see
        // the latest tree.
        getForumModule(moduleId).forums = forums;
        return forums;
    }

    public Forum getForum(long moduleId, String forumId) throws Exception {
        ForumModule forum = getForumModule(moduleId);
        // Fetches the list only when none is cached yet. Returns null when no forum has the id.
        for (Forum f : forum.forums != null ? forum.forums : loadForums(moduleId)) {
            if (f.id.equals(forumId)) {
                return f;
            }
        }
        return null;
    }

    /**
     * mode "" lists the forum's plain topics, "TOP" its stickies and "ANN" its announcements.
     */
    public List<Topic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
        // Page 2 of size 20 asks for indexes 40 to 59. After the token come the forum id, start,
        // end and mode.
        return topics(moduleId, "get_topic", forumId, start(page, pageSize), end(page, pageSize), mode);
    }

    public List<Topic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(moduleId, "get_subscribed_topic", start(page, pageSize), end(page, pageSize));
    }

    /**
     * Fetches the subscribed forums unless they are cached already.
     */
    public void loadSubscribedForums(long moduleId) throws Exception {
        ForumModule forum = getForumModule(moduleId);
        // A cached list, even an empty one, is kept until clearSubscribedCache sets it back to
        // null.
        if (forum.subscribedForums == null) {
            List<Forum> forums = new ArrayList<>();
            // Subscribed forums at the top get parent "-1"; their children get their own parent's
            // id.
            addForums(forums, (Object[]) call(moduleId, "get_subscribed_forum").get("forums"), "-1");
            forum.subscribedForums = forums;
        }
    }

    public List<Forum> getSubscribedForums(long moduleId) {
        // Null until loadSubscribedForums has run, and again after clearSubscribedCache.
        return getForumModule(moduleId).subscribedForums;
    }

    public void clearSubscribedCache(long moduleId) {
        getForumModule(moduleId).subscribedForums = null;
    }

    public List<Topic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
        // A null name or id is sent as an empty string, since plain XML-RPC has no null value.
        return topics(moduleId, "get_participated_topic", start(page, pageSize), end(page, pageSize), orEmpty(userName), orEmpty(userId));
    }

    public List<Topic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(moduleId, "get_unread_topic", start(page, pageSize), end(page, pageSize));
    }

    public List<Topic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
        return topics(moduleId, "get_latest_topic", start(page, pageSize), end(page, pageSize));
    }

    /**
     * Every topic the user started, in one call; without a user, the signed-in one's.
     */
    public ServiceResult<List<Topic>> getUserTopics(long moduleId, String userName, String userId) throws Exception {
        // Returns the ServiceResult instead of throwing on refusal, so callers check success and
        // message themselves, unlike the paged list methods.
        return topicResult(call(moduleId, "get_user_topic", orEmpty(userName), orEmpty(userId)));
    }

    public ServiceResult<List<Topic>> getUserReplies(long moduleId, String userName, String userId) throws Exception {
        return topicResult(call(moduleId, "get_user_reply_post", orEmpty(userName), orEmpty(userId)));
    }

    public List<Topic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
        // Here the query comes before the range, whereas get_topic puts the forum id first.
        return topics(moduleId, "search_topic", query, start(page, pageSize), end(page, pageSize));
    }

    public ContentFormatter.SubscribeResult subscribeTopic(long moduleId, String topicId) throws Exception {
        return subscribeResult(call(moduleId, "subscribe_topic", topicId));
    }

    public ContentFormatter.SubscribeResult unsubscribeTopic(long moduleId, String topicId) throws Exception {
        return subscribeResult(call(moduleId, "unsubscribe_topic", topicId));
    }

    public ServiceResult<Void> newTopic(long moduleId, String forumId, String subject, String body) throws Exception {
        return result(call(moduleId, "new_topic", forumId, subject, body));
    }

    public ServiceResult<Void> newConversation(long moduleId, String recipient, String subject, String body) throws Exception {
        // The recipient name goes as UTF-8 bytes, like the sign-in name; subject and body go as
        // strings.
        return result(call(moduleId, "new_conversation", recipient.getBytes(StandardCharsets.UTF_8), subject, body));
    }

    @SuppressWarnings("unchecked")
    public ServiceResult<ConversationListResult> getConversations(long moduleId, int page, int pageSize) throws Exception {
        Map<String, Object> answer = call(moduleId, "get_conversations", start(page, pageSize), end(page, pageSize));
        ServiceResult<ConversationListResult> result = result(answer);
        if (result.success) {
            result.data = new ConversationListResult();
            // The total is cast as sent. Each conversation's participants map is copied into a new
            // HashMap.
            result.data.total = (Integer) answer.get("total_conversation_num");
            result.data.conversations = new ArrayList<>();
            for (Object item : (Object[]) answer.get("list")) {
                Map<String, Object> m = (Map<String, Object>) item;
                ForumConversation conversation = new ForumConversation();
                conversation.id = String.valueOf(m.get("conv_id"));
                conversation.title = text(m.get("conv_subject"));
                conversation.author = String.valueOf(m.get("msg_author_id"));
                conversation.authorInfo = new HashMap<>((Map<String, Object>) m.get("participants"));
                conversation.date = (Date) m.get("last_conv_time");
                result.data.conversations.add(conversation);
            }
        }
        return result;
    }

    /**
     * Sends the call with the module's sign-in token first, the kept one before the account is
     * loaded; a guest sends an empty one.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(long moduleId, String method, Object... params) throws Exception {
        ForumModule forum = getForumModule(moduleId);
        // Index 0 is kept for the token and the parameters move right by one, so ("7", 0, 19) is
        // sent as (token, "7", 0, 19).
        Object[] all = new Object[params.length + 1];
        all[0] = forum.account != null ? orEmpty(forum.account.get("token")) : prefs(moduleId).getString("token", "");
        System.arraycopy(params, 0, all, 1, params.length);
        // A new config and client are built for each call, so threads share no client and a
        // changed forum.url takes effect on the next call.
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(forum.url));
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        // The cast expects every method to answer with a struct; any other answer type throws
        // ClassCastException here.
        return (Map<String, Object>) client.execute(method, all);
    }

    public SharedPreferences prefs(long moduleId) {
        // Mode 0 is private. Module 5 uses the file forum_account_5.
        return app.getSharedPreferences("forum_account_" + moduleId, 0);
    }

    @SuppressWarnings("unchecked")
    public List<Topic> topics(long moduleId, String method, Object... params) throws Exception {
        // Turns a server refusal into an exception carrying result_text, so callers of the list
        // methods handle only exceptions.
        ServiceResult<List<Topic>> result = topicResult(call(moduleId, method, params));
        if (!result.success) {
            throw new Exception(result.message);
        }
        return result.data;
    }

    @SuppressWarnings("unchecked")
    public static ServiceResult<List<Topic>> topicResult(Map<String, Object> answer) {
        // success and message are set first; topics are read only on success.
        ServiceResult<List<Topic>> result = result(answer);
        if (result.success) {
            result.data = new ArrayList<>();
            for (Object item : (Object[]) answer.get("topics")) {
                Map<String, Object> m = (Map<String, Object>) item;
                Topic topic = new Topic();
                topic.id = String.valueOf(m.get("topic_id"));
                topic.forumId = String.valueOf(m.get("forum_id"));
                topic.title = text(m.get("topic_title"));
                topic.authorName = text(m.get("topic_author_name"));
                topic.shortContent = text(m.get("short_content"));
                // The avatar URL is cast, so it must arrive as a string. Missing counts become 0
                // through number, and each flag is true only when it is exactly Boolean true.
                topic.avatarUrl = (String) m.get("icon_url");
                topic.replyCount = number(m.get("reply_number"));
                topic.viewCount = number(m.get("view_number"));
                topic.likeCount = number(m.get("like_count"));
                topic.hasNewPost = Boolean.TRUE.equals(m.get("new_post"));
                topic.isClosed = Boolean.TRUE.equals(m.get("is_closed"));
                topic.isDeleted = Boolean.TRUE.equals(m.get("is_deleted"));
                topic.isSubscribed = Boolean.TRUE.equals(m.get("is_subscribed"));
                // The XML-RPC library decodes dateTime values as java.util.Date; missing dates
                // stay null.
                topic.postTime = (Date) m.get("post_time");
                topic.lastReplyTime = (Date) m.get("last_reply_time");
                result.data.add(topic);
            }
        }
        return result;
    }

    public static <T> ServiceResult<T> result(Map<String, Object> answer) {
        ServiceResult<T> result = new ServiceResult<>();
        // Anything but Boolean true, including a missing value, false or another type, counts as
        // failure.
        result.success = Boolean.TRUE.equals(answer.get("result"));
        result.message = text(answer.get("result_text"));
        return result;
    }

    /**
     * Reads the same two fields as result, but into the type returned by subscribeTopic and
     * unsubscribeTopic.
     */
    public static ContentFormatter.SubscribeResult subscribeResult(Map<String, Object> answer) {
        ContentFormatter.SubscribeResult result = new ContentFormatter.SubscribeResult();
        result.success = Boolean.TRUE.equals(answer.get("result"));
        result.message = text(answer.get("result_text"));
        return result;
    }

    @SuppressWarnings("unchecked")
    public static void addForums(List<Forum> out, Object[] list, String parentId) {
        // A null list, at the top or in a "child" field, adds nothing; this ends the recursion at
        // leaf forums.
        for (Object item : list != null ? list : new Object[0]) {
            Map<String, Object> m = (Map<String, Object>) item;
            Forum forum = new Forum();
            forum.id = String.valueOf(m.get("forum_id"));
            forum.name = text(m.get("forum_name"));
            forum.description = text(m.get("description"));
            forum.parentId = parentId;
            // A true sub_only sets isCategory, which ForumBrowseFragment counts as having children
            // even when none are listed.
            forum.isCategory = Boolean.TRUE.equals(m.get("sub_only"));
            forum.hasNewPost = Boolean.TRUE.equals(m.get("new_post"));
            forum.isSubscribed = Boolean.TRUE.equals(m.get("is_subscribed"));
            out.add(forum);
            // Recurses after adding the parent, so a tree A{B{C}} comes out as A, B, C with
            // parents "-1", A and B.
            addForums(out, (Object[]) m.get("child"), forum.id);
        }
    }

    /**
     * Text that may come as bytes (names) or as a string.
     */
    public static String text(Object value) {
        // Bytes are decoded as UTF-8; any other non-null value gives its toString.
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value == null ? null : value.toString();
    }

    public static int number(Object value) {
        // Null gives 0. Any Number, such as an Integer or a Double, is cut to an int; a value that
        // is not a Number throws ClassCastException.
        return value == null ? 0 : ((Number) value).intValue();
    }

    public static int start(int page, int pageSize) {
        // Pages count from zero: page 0 of size 20 starts at 0, page 3 at 60.
        return page * pageSize;
    }

    /**
     * The last index of the page, inclusive.
     */
    public static int end(int page, int pageSize) {
        // Page 0 of size 20 ends at 19, page 3 at 79.
        return page * pageSize + pageSize - 1;
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
