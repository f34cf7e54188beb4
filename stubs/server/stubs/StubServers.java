/*
 * Starts the stand-ins for the forum's server and the feeds' web sites on this machine's
 * loopback, at the ports that the app's settings file names.
 */
package stubs;

public class StubServers {

    public static final int FORUM_PORT = 18080;
    public static final int FEED_PORT = 18081;
    public static ForumServer forum;
    public static FeedServer feeds;

    /**
     * Starts both once; a later call gives the forum a fresh copy of its data.
     */
    public static synchronized void start() throws Exception {
        ForumServer fresh = new ForumServer("stubs/server/data/forum.json");
        if (forum == null) {
            forum = fresh.start(FORUM_PORT);
            feeds = new FeedServer("stubs/server/data/feeds").start(FEED_PORT);
        } else {
            fresh.web = forum.web;
            fresh.web.getXmlRpcServer().setHandlerMapping(fresh);
            forum = fresh;
        }
    }

    /**
     * Runs the stand-ins until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("forum on 127.0.0.1:" + FORUM_PORT + ", feeds on 127.0.0.1:" + FEED_PORT);
    }
}
