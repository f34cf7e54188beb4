/*
 * Robolectric tests that drive the forum module's screens against the stub servers: browsing,
 * paging, load failures, sign-in, posting, context actions, search and conversations. Each test
 * starts the app and opens module 1 through openForum, which sets the activity and forum fields
 * that the other helpers read, so it has to run first. Loads run as background tasks, so every
 * check waits with waitFor, polling until a fragment or task reaches the state under test.
 * Failures are forced by pointing the module's url at a closed port partway through paging, and
 * tests put the saved address back afterwards.
 */
package app.forum.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumFormActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ContextEnums.ListMode;
import com.appyet.fragment.ForumFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import common.AppTask.TaskStatus;
import model.ForumListItem;
import nigerian.job.updates.appachi.R;
import stubs.StubServers;

public class ForumTest extends AppTest {

    /**
     * A port on this machine where nothing listens, so a request meets a network error.
     */
    public static final String CLOSED_PORT = "http://127.0.0.1:1/";

    /**
     * Set by openForum; the search test replaces it with a ForumSearchActivity so that find and
     * loaded look for fragments inside that screen instead.
     */
    public androidx.fragment.app.FragmentActivity activity;
    /**
     * The forum screen fragment; its view holds the forum_tabs strip and its child fragment
     * manager hosts the topic frame.
     */
    public ForumFragment forum;

    /**
     * Starts the app, opens module 1 and blocks until a ForumFragment is attached, storing it in
     * forum from inside the wait's lambda.
     */
    public void openForum() {
        MainActivity main = startApp();
        activity = main;
        main.openModule(app.moduleManager.getModule(1));
        waitFor("forum screen", () -> (forum = find(activity, ForumFragment.class)) != null);
    }

    /**
     * Clicks the tab at that index and waits for the shown list's load to finish; in these tests
     * tab 1 is the subscribed list, tab 4 the timeline and tab 7 the conversation box.
     */
    public ForumTopicFragment list(int tab) {
        ((ViewGroup) forum.getView().findViewById(R.id.forum_tabs)).getChildAt(tab).performClick();
        return loaded(null);
    }

    /**
     * The shown topic list, once a load other than the given one has finished.
     */
    public ForumTopicFragment loaded(ForumTopicFragment.LoadTopicsTask previous) {
        // A one-element array lets the polling lambda hand back the fragment it found, since a
        // lambda can only capture effectively final locals.
        ForumTopicFragment[] shown = new ForumTopicFragment[1];
        // The task identity check matters: after a tap or reload the old task is already FINISHED,
        // so passing it as previous keeps the wait going until a new task has run to its end.
        waitFor("topics", () -> (shown[0] = find(activity, ForumTopicFragment.class)) != null && shown[0].loadTask != null
                && shown[0].loadTask != previous && shown[0].loadTask.getStatus() == TaskStatus.FINISHED);
        return shown[0];
    }

    /**
     * Forum rows give their forum name and topic rows their title, in adapter order; a list with
     * no adapter yet gives an empty list.
     */
    public static List<String> titles(ForumTopicFragment list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.adapter != null && i < list.adapter.getCount(); i++) {
            ForumListItem item = list.adapter.getItem(i);
            titles.add(item.type == ForumListItem.ItemType.Forum ? item.forumName : item.title);
        }
        return titles;
    }

    /**
     * Signs in on module 1 through the manager directly, without opening the sign-in screen.
     */
    public void signIn() throws Exception {
        assertTrue(app.forumManager.signIn(1, "ada", "lovelace").success);
    }

    /**
     * Sends the forum's requests to a closed port once the adapter holds that many rows.
     */
    public void failRequestsAt(ArrayAdapter<?> adapter, int rows) {
        // The observer runs on every data change, so the address switches the moment the count
        // first equals rows, just after the first page lands; the next page request then fails.
        // Tests save the url first and restore it later.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (adapter.getCount() == rows) {
                    app.forumManager.getForumModule(1).url = CLOSED_PORT;
                }
            }
        });
    }

    /**
     * Builds a menu item carrying an AdapterContextMenuInfo, as a long press on a list row would,
     * with listPosition as both position and id; callers add headerCount because list positions
     * count the header rows.
     */
    public static RoboMenuItem contextItem(int id, int listPosition) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, listPosition, listPosition);
            }
        };
    }

    /**
     * Fills a forum form with the values, in its shown fields' order, and sends it.
     */
    public static <T extends ForumFormActivity> T submit(Class<T> form, Intent intent, String... values) {
        // Cleared first so the wait below sees only a toast raised by this submission.
        ShadowToast.reset();
        // setup() takes the activity through create, start and resume, so its fields exist before
        // they are filled.
        T screen = Robolectric.buildActivity(form, intent).setup().get();
        // i walks every field and v only the values, so hidden fields are skipped and values line
        // up with the visible fields; more visible fields than values would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0, v = 0; i < screen.fields.length; i++) {
            if (screen.fields[i].getVisibility() == View.VISIBLE) {
                screen.fields[i].setText(values[v++]);
            }
        }
        screen.findViewById(R.id.form_send).performClick();
        // Either outcome ends the wait: success finishes the form, while a refusal such as an
        // empty field or a wrong password shows a toast and leaves it open.
        waitFor("the form's answer", () -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void browseOpensSubforumsThenALeafForumsTopicsWithAnnouncementsAndStickiesFirst() {
        openForum();
        ForumBrowseFragment[] browse = new ForumBrowseFragment[1];
        // The wait holds until the browse fragment's forums list is set, which marks its load as
        // done.
        waitFor("forums", () -> (browse[0] = find(activity, ForumBrowseFragment.class)) != null && browse[0].forums != null);
        assertEquals(List.of("Jobs", "Career advice"), texts(browse[0].listView));
        browse[0].listView.performItemClick(null, 0, 0);
        // Tapping a forum shows a new browse fragment for forum "1", so it is looked up again
        // rather than reused.
        waitFor("subforums", () -> (browse[0] = find(activity, ForumBrowseFragment.class)).forumId.equals("1") && browse[0].forums != null);
        assertEquals(List.of("Banking", "Oil and gas"), texts(browse[0].listView));

        browse[0].listView.performItemClick(null, 0, 0);
        // Tapping a forum with no subforums opens a topic list instead of another browse level.
        ForumTopicFragment topics = loaded(null);
        assertEquals(ListMode.Browse, topics.listMode);
        assertEquals(List.of("Read this before posting", "Graduate trainee programmes 2027", "Bank exam past questions",
                "Teller jobs in Lagos"), titles(topics));
        assertTrue(topics.adapter.getItem(0).isAnnouncement);
        assertTrue(topics.adapter.getItem(1).isSticky);
        // Reads the drawn rows as well as the adapter, so the topics are bound to views and not
        // just loaded.
        assertTrue(texts(topics.listView).contains("Teller jobs in Lagos"));
        // a page shorter than pageSize ends paging
        assertFalse(topics.hasMore);
        assertEquals(0, topics.listView.getFooterViewsCount());

        // the back stack leads back to the subforums
        activity.onBackPressed();
        waitFor("subforums again", () -> find(activity, ForumBrowseFragment.class) != null);
        // Back lands on forum 1's subforums, not on the top-level forums.
        assertEquals("1", find(activity, ForumBrowseFragment.class).forumId);
    }

    @Test
    public void topicListPagesOnScrollAndReloadsOnPullAndMenu() {
        openForum();
        // Built by hand so pageSize can be set to 4 before its first load runs, which list(4)
        // would not allow.
        ForumTopicFragment timeline = new ForumTopicFragment();
        timeline.pageSize = 4;
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        args.putSerializable("ARG_DISPLAY_MODE", ListMode.Timeline);
        timeline.setArguments(args);
        // Putting it in the forum's topic frame through the child manager shows it in place of the
        // tab's own list.
        forum.getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, timeline).commit();
        ForumTopicFragment list = loaded(null);
        // the rows fit on the screen, so the list's own scroll callback asks for the next page at
        // once; that page is short and ends paging
        waitFor("the last page", () -> !list.hasMore && list.loadTask.getStatus() == TaskStatus.FINISHED);
        // Six topics at four per page: page 0 brings 4, page 1 brings 2, and since 2 is short of 4
        // paging stops with page at 1.
        assertEquals(6, titles(list).size());
        assertEquals(1, list.page);
        assertEquals(0, list.listView.getFooterViewsCount());

        // a reload pages again from page 0, with the loading row back and not tappable
        list.onRefresh();
        // onRefresh sets hasMore and adds the footer before the reload runs, so these hold
        // straight after the call.
        assertTrue(list.hasMore);
        assertEquals(1, list.listView.getFooterViewsCount());
        // The footer is the last list position, and isEnabled false there means tapping it does
        // nothing.
        assertFalse(list.listView.getAdapter().isEnabled(list.listView.getCount() - 1));
        waitFor("the last page after a pull", () -> !list.hasMore && list.loadTask.getStatus() == TaskStatus.FINISHED);
        assertEquals(6, titles(list).size());
        assertEquals(1, list.page);

        // The Refresh menu item takes the same path as a pull, and the loading footer is back at
        // once.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals(1, list.listView.getFooterViewsCount());
        waitFor("the last page after Refresh", () -> !list.hasMore && list.loadTask.getStatus() == TaskStatus.FINISHED);
        assertEquals(6, titles(list).size());
        // The footer goes away once the short last page ends paging.
        assertEquals(0, list.listView.getFooterViewsCount());
    }

    @Test
    public void aLaterPageThatFailsKeepsTheLoadedRowsAndScrollingLoadsItAgain() throws Exception {
        signIn();
        openForum();
        // Saved so the real address can be restored once the failure has been seen.
        String url = app.forumManager.getForumModule(1).url;
        ForumTopicFragment timeline = list(4);
        timeline.pageSize = 4;
        // With four per page, the address switches right after the first page's 4 rows, so only
        // the second page request fails.
        failRequestsAt(timeline.adapter, 4);
        ShadowToast.reset();
        timeline.onRefresh();
        waitFor("the failed second page", () -> ShadowToast.shownToastCount() > 0 && timeline.loadTask.getStatus() == TaskStatus.FINISHED);
        assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
        // A failed later page keeps the list and its first 4 rows on screen instead of switching
        // to the empty view.
        assertEquals(View.VISIBLE, timeline.listView.getVisibility());
        assertEquals(4, titles(timeline).size());
        app.forumManager.getForumModule(1).url = url;
        // the last row above the loading row
        timeline.listView.setSelection(timeline.listView.getCount() - 2);
        // With the address restored, selecting a row near the end makes the scroll callback retry
        // the page, which brings the count to 6.
        waitFor("the second page on scrolling", () -> titles(timeline).size() == 6);

        // The same check on the conversation box in tab 7, one conversation per page, so its
        // second page is the one that fails.
        ForumConversationBoxFragment[] box = new ForumConversationBoxFragment[1];
        ((ViewGroup) forum.getView().findViewById(R.id.forum_tabs)).getChildAt(7).performClick();
        waitFor("conversations", () -> (box[0] = find(activity, ForumConversationBoxFragment.class)) != null && box[0].adapter != null);
        box[0].pageSize = 1;
        failRequestsAt(box[0].adapter, 1);
        ShadowToast.reset();
        box[0].onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor("the failed second page", () -> ShadowToast.shownToastCount() > 0 && box[0].loadTask.getStatus() == TaskStatus.FINISHED);
        assertEquals(View.VISIBLE, box[0].listView.getVisibility());
        // Only the first conversation stays after the second page fails.
        assertEquals(1, box[0].adapter.getCount());
        app.forumManager.getForumModule(1).url = url;
        // Count minus 2 is the last conversation above the loading footer.
        box[0].listView.setSelection(box[0].listView.getCount() - 2);
        waitFor("the second page on scrolling", () -> box[0].adapter.getCount() == 2);
    }

    @Test
    public void signedOutListsShowTheirFailures() {
        openForum();
        // The subscribed list fails for a signed-out user and shows the standard error toast.
        ForumTopicFragment subscribed = list(1);
        assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
        // a failed load leaves the page where it was
        assertEquals(-1, subscribed.page);
        // With nothing loaded, the empty view shows instead of rows.
        assertEquals(View.VISIBLE, subscribed.emptyView.getVisibility());

        // Tab 6's list refuses a signed-out user with its own sign-in message rather than the
        // standard error.
        list(6);
        assertEquals("Sign in to see your topics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInListsShowTheUsersTopicsAndSubscribedForumsOpenTheirTopics() throws Exception {
        signIn();
        openForum();
        // Tabs 2 to 6 each list a different selection of the signed-in user's topics from the stub
        // server; tab 4 holds six.
        assertEquals(List.of("How to write a CV for banking", "Bank exam past questions", "Teller jobs in Lagos"), titles(list(2)));
        assertEquals(List.of("How to write a CV for banking", "Offshore safety certificates", "Bank exam past questions",
                "Graduate trainee programmes 2027"), titles(list(3)));
        assertEquals(6, titles(list(4)).size());
        assertEquals(List.of("Teller jobs in Lagos"), titles(list(5)));
        assertEquals(List.of("How to write a CV for banking", "Bank exam past questions"), titles(list(6)));

        ForumTopicFragment subscribed = list(1);
        // The subscribed list mixes a forum row, Banking, with a topic row.
        assertEquals(List.of("Banking", "Graduate trainee programmes 2027"), titles(subscribed));
        // List position 1 is the Banking row, one past the header, and tapping it reloads the list
        // in Browse mode for forum 11.
        subscribed.listView.performItemClick(null, 1, 1);
        // Kept so loaded waits for the task that the tap starts, not the one that had already
        // finished.
        ForumTopicFragment.LoadTopicsTask before = subscribed.loadTask;
        ForumTopicFragment banking = loaded(before);
        assertEquals("11", banking.forumId);
        assertEquals(ListMode.Browse, banking.listMode);
    }

    @Test
    public void tappingATopicOpensItOnTheForumsSite() {
        openForum();
        ForumTopicFragment timeline = list(4);
        // Position 1 is the first topic after the header; its link carries topic 6 and forum 2 on
        // the forum's web address.
        timeline.listView.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // startsWith allows further query parameters after f=2.
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://127.0.0.1:18080/forum/topic/6?f=2"));
    }

    @Test
    public void newTopicSignsInFirstThenPostsAndReloadsTheList() {
        openForum();
        ForumTopicFragment banking = new ForumTopicFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        args.putString("ARG_FORUM_ID", "11");
        args.putSerializable("ARG_DISPLAY_MODE", ListMode.Browse);
        banking.setArguments(args);
        forum.getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, banking).commit();
        // Forum 11 is the Banking forum used in the signed-in test.
        ForumTopicFragment list = loaded(null);

        // While signed out, the floating button opens the sign-in screen instead of the new-topic
        // form.
        list.floatingButton.performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        // An empty password is caught on the screen itself with the fields-required toast.
        submit(ForumSignInActivity.class, signIn, "ada", "");
        assertEquals(app.getString(R.string.fields_required), ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the screen open with the server's refusal; the right one finishes
        // it and leaves the module signed in.
        assertFalse(submit(ForumSignInActivity.class, signIn, "ada", "wrong").isFinishing());
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(submit(ForumSignInActivity.class, signIn, "ada", "lovelace").isFinishing());
        assertTrue(list.forum.isSignedIn());

        // Once signed in, the same button starts the new-topic form for forum 11.
        list.floatingButton.performClick();
        Intent newTopic = shadowOf(activity).getNextStartedActivity();
        assertEquals("11", newTopic.getStringExtra("ARG_FORUM_ID"));
        ForumNewTopicActivity form = submit(ForumNewTopicActivity.class, newTopic, "Bank jobs in Kano", "Who is hiring?");
        // A successful post ends the form with result code 1, which the next lines hand back to
        // the host activity.
        assertEquals(1, shadowOf(form).getResultCode());
        ForumTopicFragment.LoadTopicsTask before = list.loadTask;
        // Delivering that result reloads the list, and the new topic shows up in the reloaded
        // rows.
        shadowOf(activity).receiveResult(newTopic, 1, null);
        assertTrue(titles(loaded(before)).contains("Bank jobs in Kano"));
    }

    @Test
    public void contextMenuSubscribesUnsubscribesAndShares() throws Exception {
        signIn();
        openForum();
        ForumTopicFragment timeline = list(4);
        // The row's adapter index; menu positions add headerCount to reach the list position.
        int teller = titles(timeline).indexOf("Teller jobs in Lagos");
        assertFalse(timeline.adapter.getItem(teller).isSubscribed);
        timeline.onContextItemSelected(contextItem(R.id.menu_toggle_subscribe, teller + timeline.headerCount));
        // The stub server records topic 3 under key "1" in its subscribed topics once the request
        // has gone through.
        waitFor("subscribed", () -> StubServers.forum.subscribedTopics.get("1").contains("3"));
        // The row's own flag flips too, without a reload.
        assertTrue(timeline.adapter.getItem(teller).isSubscribed);
        timeline.onContextItemSelected(contextItem(R.id.menu_toggle_subscribe, teller + timeline.headerCount));
        waitFor("unsubscribed", () -> !StubServers.forum.subscribedTopics.get("1").contains("3"));

        timeline.onContextItemSelected(contextItem(R.id.menu_share, teller + timeline.headerCount));
        // Sharing starts a chooser whose wrapped intent carries the title, a blank line and the
        // topic's web address.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Teller jobs in Lagos\n\nhttp://127.0.0.1:18080/forum/topic/3"));

        // a request that fails after the user has left the list ends quietly
        app.forumManager.getForumModule(1).url = CLOSED_PORT;
        // Built directly so it can be started and the fragment removed while the request is still
        // in flight.
        ForumTopicFragment.SubscribeTask failed = timeline.new SubscribeTask(teller);
        failed.execute();
        // commitNow removes the list at once; the test only asks that the task then finishes
        // without throwing.
        timeline.getParentFragmentManager().beginTransaction().remove(timeline).commitNow();
        waitFor("the failed request", () -> failed.getStatus() == TaskStatus.FINISHED);
    }

    @Test
    public void aSubmittedQueryOpensTheSearchScreenWithItsResults() {
        openForum();
        // The query's words differ in case and order from the title yet still match it.
        list(4).onQueryTextSubmit("lagos TELLER");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is built from the captured intent, and activity is replaced so loaded
        // finds the result list inside it.
        activity = Robolectric.buildActivity(ForumSearchActivity.class, search).setup().get();
        assertEquals(List.of("Teller jobs in Lagos"), titles(loaded(null)));

        // The same intent with a query that matches nothing leads to the empty view.
        search.putExtra("ARG_SEARCH_QUERY", "plumber");
        activity = Robolectric.buildActivity(ForumSearchActivity.class, search).setup().get();
        assertEquals(View.VISIBLE, loaded(null).emptyView.getVisibility());
    }

    @Test
    public void conversationsListOpenAndStartNewOnesAfterSignIn() throws Exception {
        openForum();
        ForumConversationBoxFragment[] box = new ForumConversationBoxFragment[1];
        ((ViewGroup) forum.getView().findViewById(R.id.forum_tabs)).getChildAt(7).performClick();
        // While signed out, opening tab 7 shows a refusal toast instead of conversations.
        waitFor("refusal", () -> "Sign in first".equals(ShadowToast.getTextOfLatestToast()));
        (box[0] = find(activity, ForumConversationBoxFragment.class)).onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        // The new-conversation action also routes to sign-in while signed out.
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn();
        ((ViewGroup) forum.getView().findViewById(R.id.forum_tabs)).getChildAt(7).performClick();
        waitFor("conversations", () -> (box[0] = find(activity, ForumConversationBoxFragment.class)).adapter != null);
        // The first row's title is "CV review", and the drawn rows also show participants' names
        // and another conversation's title.
        assertEquals("CV review", box[0].adapter.getItem(0).title);
        assertTrue(texts(box[0].listView).containsAll(List.of("ada", "Referral for the teller role", "chinedu")));

        box[0].listView.performItemClick(null, 1, 1);
        // Position 1, past the header, opens conversation c2 on the forum's web address.
        assertEquals("http://127.0.0.1:18080/forum/conversation/c2", shadowOf(activity).getNextStartedActivity().getDataString());

        box[0].onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        Intent compose = shadowOf(activity).getNextStartedActivity();
        // Recipient, subject and body, in the form's field order.
        assertNotNull(submit(ForumNewConversationActivity.class, compose, "bola", "Interview tips", "Any advice?"));
        // the first load ended paging; the reload pages again, two at a time, past the untappable loading row
        box[0].pageSize = 2;
        // Returning result 1 starts the reload; meanwhile the loading footer is the last row and
        // cannot be tapped.
        shadowOf(activity).receiveResult(compose, 1, null);
        assertFalse(box[0].listView.getAdapter().isEnabled(box[0].listView.getCount() - 1));
        waitFor("three conversations", () -> box[0].adapter.getCount() == 3);
        // Three conversations at two per page end on page 1, the short second page.
        assertEquals(1, box[0].currentPage);
        // The new conversation heads the list.
        assertEquals("Interview tips", box[0].adapter.getItem(0).title);
    }
}
