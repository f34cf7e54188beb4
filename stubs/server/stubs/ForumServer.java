/*
 * Stand-in for the forum's server, which can't be had here: a small XML-RPC server on this
 * machine's loopback that holds the forums, topics, users and conversations of data/forum.json
 * in memory and answers the app's forum client for real. Every answer is a struct with "result"
 * and, when it refuses, "result_text"; names go out as bytes. The first parameter of every call
 * is the sign-in token, empty for a guest.
 */
package stubs;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ForumServer implements XmlRpcHandlerMapping, XmlRpcHandler {

    public final List<JSONObject> users = new ArrayList<>();
    public final JSONArray forumTree;
    public final List<JSONObject> forums = new ArrayList<>();
    public final List<JSONObject> topics = new ArrayList<>();
    public final List<JSONObject> conversations = new ArrayList<>();
    public final Map<String, JSONObject> sessions = new HashMap<>();
    public final Map<String, Set<String>> subscribedTopics = new HashMap<>();
    public final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public WebServer web;

    public ForumServer(String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (int i = 0; i < data.getJSONArray("users").length(); i++) {
            JSONObject user = data.getJSONArray("users").getJSONObject(i);
            users.add(user);
            Set<String> subscribed = new HashSet<>();
            JSONArray list = user.optJSONArray("subscribed");
            for (int j = 0; list != null && j < list.length(); j++) {
                subscribed.add(list.getString(j));
            }
            subscribedTopics.put(user.getString("id"), subscribed);
        }
        forumTree = data.getJSONArray("forums");
        flatten(forumTree);
        for (int i = 0; i < data.getJSONArray("topics").length(); i++) {
            topics.add(data.getJSONArray("topics").getJSONObject(i));
        }
        for (int i = 0; i < data.getJSONArray("conversations").length(); i++) {
            conversations.add(data.getJSONArray("conversations").getJSONObject(i));
        }
    }

    public ForumServer start(int port) throws Exception {
        web = new WebServer(port, InetAddress.getLoopbackAddress());
        web.getXmlRpcServer().setHandlerMapping(this);
        web.start();
        return this;
    }

    @Override
    public XmlRpcHandler getHandler(String name) {
        return this;
    }

    @Override
    public synchronized Object execute(XmlRpcRequest request) throws XmlRpcException {
        Object[] p = new Object[request.getParameterCount()];
        for (int i = 0; i < p.length; i++) {
            p[i] = request.getParameter(i);
        }
        try {
            return answer(request.getMethodName(), sessions.get((String) p[0]), p);
        } catch (Exception ex) {
            throw new XmlRpcException(ex.toString(), ex);
        }
    }

    public Map<String, Object> answer(String method, JSONObject user, Object[] p) throws Exception {
        switch (method) {
            case "get_config":
                return ok("can_unread", true, "guest_search", true, "plugins", "");
            case "login":
                for (JSONObject candidate : users) {
                    if (candidate.getString("name").equals(text(p[1])) && candidate.getString("password").equals(p[2])) {
                        String token = UUID.randomUUID().toString();
                        sessions.put(token, candidate);
                        return ok("user_id", candidate.getString("id"), "username", bytes(candidate.getString("name")), "token", token);
                    }
                }
                return refuse("Wrong user name or password");
            case "get_forum":
                return ok("forums", forumStructs(forumTree, user, false));
            case "get_latest_topic":
                return page(topics, user, p[1], p[2]);
            case "get_topic":
                List<JSONObject> inForum = new ArrayList<>();
                for (JSONObject topic : topics) {
                    if (topic.getString("forum_id").equals(p[1]) && topic.optString("kind").equals(p[4])) {
                        inForum.add(topic);
                    }
                }
                return page(inForum, user, p[2], p[3]);
            case "search_topic":
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject topic : topics) {
                    String text = (topic.getString("title") + " " + topic.getString("content")).toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String word : ((String) p[1]).toLowerCase(Locale.ROOT).split("\\s+")) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        found.add(topic);
                    }
                }
                return page(found, user, p[2], p[3]);
            case "get_user_topic":
            case "get_user_reply_post":
                JSONObject who = named(text(p[1]), (String) p[2], user);
                if (who == null) {
                    return refuse("Sign in to see your topics");
                }
                List<JSONObject> theirs = new ArrayList<>();
                for (JSONObject topic : topics) {
                    if (method.equals("get_user_topic") ? topic.getString("author").equals(who.getString("id")) : repliedBy(topic, who)) {
                        theirs.add(topic);
                    }
                }
                return page(theirs, user, 0, theirs.size() - 1);
            default:
                break;
        }
        if (user == null) {
            return refuse("Sign in first");
        }
        String me = user.getString("id");
        switch (method) {
            case "get_subscribed_topic":
            case "get_unread_topic":
            case "get_participated_topic":
                JSONObject whose = method.equals("get_participated_topic") ? named(text(p[3]), (String) p[4], user) : user;
                List<JSONObject> chosen = new ArrayList<>();
                for (JSONObject topic : topics) {
                    boolean take = method.equals("get_subscribed_topic") ? subscribedTopics.get(me).contains(topic.getString("id"))
                            : method.equals("get_unread_topic") ? isUnread(topic, user)
                            : topic.getString("author").equals(whose.getString("id")) || repliedBy(topic, whose);
                    if (take) {
                        chosen.add(topic);
                    }
                }
                return page(chosen, user, p[1], p[2]);
            case "get_subscribed_forum":
                return ok("forums", forumStructs(new JSONArray(forums), user, true));
            case "subscribe_topic":
            case "unsubscribe_topic":
                if (topic((String) p[1]) == null) {
                    return refuse("No such topic");
                }
                if (method.equals("subscribe_topic")) {
                    subscribedTopics.get(me).add((String) p[1]);
                } else {
                    subscribedTopics.get(me).remove(p[1]);
                }
                return ok();
            case "new_topic":
                JSONObject forum = forum((String) p[1]);
                if (forum == null || forum.optBoolean("sub_only")) {
                    return refuse("Topics can't be started here");
                }
                String now = iso.format(new Date());
                topics.add(new JSONObject().put("id", String.valueOf(topics.size() + 1)).put("forum_id", p[1])
                        .put("title", p[2]).put("content", p[3]).put("author", me).put("time", now).put("last_reply", now));
                return ok();
            case "get_conversations":
                List<Object> list = new ArrayList<>();
                for (int i = conversations.size() - 1; i >= 0; i--) {
                    JSONObject conversation = conversations.get(i);
                    if (conversation.getJSONArray("participants").toString().contains("\"" + me + "\"")) {
                        list.add(conversationStruct(conversation));
                    }
                }
                return ok("total_conversation_num", list.size(), "list", slice(list, p[1], p[2]).toArray());
            case "new_conversation":
                JSONObject recipient = named(text(p[1]), null, null);
                if (recipient == null) {
                    return refuse("No such user");
                }
                conversations.add(new JSONObject().put("id", "c" + (conversations.size() + 1)).put("subject", p[2])
                        .put("author", me).put("participants", new JSONArray().put(me).put(recipient.getString("id")))
                        .put("time", iso.format(new Date())));
                return ok();
            default:
                return refuse("Unknown call " + method);
        }
    }

    public Map<String, Object> page(List<JSONObject> list, JSONObject user, Object start, Object end) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((JSONObject t) -> t.optString("last_reply")).reversed());
        List<Object> structs = new ArrayList<>();
        for (JSONObject topic : slice(sorted, start, end)) {
            JSONObject author = user(topic.getString("author"));
            Map<String, Object> struct = struct("topic_id", topic.getString("id"), "forum_id", topic.getString("forum_id"),
                    "topic_title", topic.getString("title"), "topic_author_name", bytes(author.getString("name")),
                    "short_content", topic.getString("content"), "reply_number", topic.optJSONArray("replies") == null ? 0 : topic.getJSONArray("replies").length(),
                    "view_number", topic.optInt("views"), "like_count", topic.optInt("likes"), "is_closed", topic.optBoolean("closed"),
                    "new_post", user != null && isUnread(topic, user),
                    "is_subscribed", user != null && subscribedTopics.get(user.getString("id")).contains(topic.getString("id")),
                    "post_time", iso.parse(topic.getString("time")), "last_reply_time", iso.parse(topic.getString("last_reply")));
            if (author.has("avatar")) {
                struct.put("icon_url", author.getString("avatar"));
            }
            structs.add(struct);
        }
        return ok("topics", structs.toArray());
    }

    /**
     * Items start to end, both inclusive.
     */
    public static <T> List<T> slice(List<T> list, Object start, Object end) {
        int from = Math.min((Integer) start, list.size());
        return list.subList(from, Math.max(from, Math.min((Integer) end + 1, list.size())));
    }

    public Object[] forumStructs(JSONArray list, JSONObject user, boolean subscribedOnly) throws Exception {
        List<Object> structs = new ArrayList<>();
        Set<String> subscribed = new HashSet<>();
        JSONArray mine = user == null ? null : user.optJSONArray("subscribed_forums");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            subscribed.add(mine.getString(i));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject forum = list.getJSONObject(i);
            if (subscribedOnly && !subscribed.contains(forum.getString("id"))) {
                continue;
            }
            Map<String, Object> struct = struct("forum_id", forum.getString("id"), "forum_name", bytes(forum.getString("name")),
                    "description", forum.optString("description"), "sub_only", forum.optBoolean("sub_only"),
                    "is_subscribed", subscribed.contains(forum.getString("id")));
            if (!subscribedOnly && forum.has("child")) {
                struct.put("child", forumStructs(forum.getJSONArray("child"), user, false));
            }
            structs.add(struct);
        }
        return structs.toArray();
    }

    public Map<String, Object> conversationStruct(JSONObject conversation) throws Exception {
        Map<String, Object> participants = new HashMap<>();
        JSONArray ids = conversation.getJSONArray("participants");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = user(ids.getString(i));
            Map<String, Object> info = new HashMap<>();
            info.put("username", bytes(user.getString("name")));
            if (user.has("avatar")) {
                info.put("icon_url", user.getString("avatar"));
            }
            participants.put(user.getString("id"), info);
        }
        return struct("conv_id", conversation.getString("id"), "conv_subject", conversation.getString("subject"),
                "msg_author_id", conversation.getString("author"), "participants", participants,
                "last_conv_time", iso.parse(conversation.getString("time")));
    }

    public boolean isUnread(JSONObject topic, JSONObject user) throws Exception {
        JSONArray read = user.optJSONArray("read");
        return read == null || !read.toString().contains("\"" + topic.getString("id") + "\"");
    }

    public boolean repliedBy(JSONObject topic, JSONObject user) throws Exception {
        JSONArray replies = topic.optJSONArray("replies");
        return replies != null && replies.toString().contains("\"" + user.getString("id") + "\"");
    }

    /**
     * The user of that name or id; with neither, the signed-in user.
     */
    public JSONObject named(String name, String id, JSONObject fallback) throws Exception {
        for (JSONObject user : users) {
            if (user.getString("name").equals(name) || user.getString("id").equals(id)) {
                return user;
            }
        }
        return (name == null || name.isEmpty()) && (id == null || id.isEmpty()) ? fallback : null;
    }

    public JSONObject user(String id) throws Exception {
        return named(null, id, null);
    }

    public JSONObject topic(String id) throws Exception {
        for (JSONObject topic : topics) {
            if (topic.getString("id").equals(id)) {
                return topic;
            }
        }
        return null;
    }

    public JSONObject forum(String id) throws Exception {
        for (JSONObject forum : forums) {
            if (forum.getString("id").equals(id)) {
                return forum;
            }
        }
        return null;
    }

    public void flatten(JSONArray list) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            forums.add(list.getJSONObject(i));
            if (list.getJSONObject(i).has("child")) {
                flatten(list.getJSONObject(i).getJSONArray("child"));
            }
        }
    }

    public static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> struct = struct(pairs);
        struct.put("result", true);
        return struct;
    }

    public static Map<String, Object> struct(Object... pairs) {
        Map<String, Object> struct = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            struct.put((String) pairs[i], pairs[i + 1]);
        }
        return struct;
    }

    public static Map<String, Object> refuse(String message) {
        Map<String, Object> struct = ok("result_text", bytes(message));
        struct.put("result", false);
        return struct;
    }

    public static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : (String) value;
    }
}
