/*
 * Shows one forum module's topics in a list view and keeps that list in step with the forum
 * manager, one page at a time. onActivityCreated reads the arguments and builds the header,
 * footer, floating button and listeners, then starts a LoadTopicsTask unless a task was kept from
 * an earlier view. That task fetches a page for the list mode in the background and turns forums
 * and topics into ForumListItem rows for TopicListAdapter. The fields page, hasMore, loading and
 * loadTask are shared by the scroll listener, the refresh paths, the menus and the task, and every
 * reload sets page back to -1 so the next task asks for page 0. Taps on topic rows reach the host
 * activity through OnForumSelectedListener, taps on forum rows open nested fragments, and the
 * context menu shares a topic or runs SubscribeTask to flip its subscription.
 */
package app.forum.topic;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ContentFormatter;
import api.ForumClient;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums;
import com.appyet.context.ContextEnums.ListMode;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import common.AppTask;
import common.AppTask.TaskStatus;
import common.ColorUtils;
import common.MenuIconTinter;
import model.Forum;
import model.ForumListItem;
import model.ForumListItem.ItemType;
import model.ForumModule;
import model.Topic;
import nigerian.job.updates.appachi.R;
import util.ColorParser;
import util.DateUtils2;
import util.DisplayUtils;
import util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Lists the topics (and, for subscriptions, the forums) of a forum module for
 * the display mode passed in the arguments, with paging, pull to refresh and a
 * button for starting a new topic.
 */
public class ForumTopicFragment extends Fragment implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener,
        ObservableScrollViewCallbacks {

    /**
     * Set only when the host is MainActivity and the user may search; under other hosts it stays
     * null.
     */
    public SearchView searchView;
    /**
     * Read from ARG_SEARCH_QUERY and sent to the forum manager only in Search mode.
     */
    public String searchQuery;

	/**
	 * Non-null only when the host is MainActivity; onUpOrCancelMotionEvent uses it to hide and
	 * show the toolbar while scrolling.
	 */
	public MainActivity mainActivity;
	public FloatingActionButton floatingButton;
	
	/**
	 * The host activity, cast in onAttach; it receives the ids of each tapped topic row.
	 */
	public OnForumSelectedListener listener;
    public ApplicationContext app;
    /**
     * Forum whose topics Browse mode lists and where a new topic is posted; it stays null when
     * ARG_FORUM_ID is absent.
     */
    public String forumId;

    public MultiSwipeRefreshLayout swipeRefresh;
	public TopicListAdapter adapter;
	public LoadTopicsTask loadTask;
	public ObservableListView listView;
	public View footerView;
	public View headerView;
	/**
	 * Number of header rows above the adapter rows, 0 or 1. A list position minus this gives the
	 * adapter position, so with a header, tapping list position 3 opens adapter item 2.
	 */
	public int headerCount;
	public TextView emptyView;
	/**
	 * Bound to the looper of the thread that creates the fragment; onRefresh posts its delayed
	 * spinner stop here.
	 */
	public final Handler handler = new Handler();
	public ListMode listMode;
	public String userName;
	public String userId;
	public long moduleId;
	public Module module;
	public MenuItem searchMenuItem = null;
	public ForumModule forum;
	/**
	 * Cleared when a page brings fewer than pageSize rows, or by the StartedBy and RepliedBy
	 * modes, which load one whole list; while it is false the scroll listener starts no page.
	 */
	public boolean hasMore = true;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; while it is true the scroll listener
	 * starts no new page.
	 */
	public boolean loading = false;
	/**
	 * Index of the last page added to the list, where -1 means none, so the next LoadTopicsTask
	 * asks for page 0. It is raised only in onPostExecute after a page has passed every failure
	 * check.
	 */
	public int page = -1;
	/**
	 * Rows asked for per page; a page that brings fewer rows than this ends paging.
	 */
	public int pageSize = 20;
	public int pageOffset = 0;
	/**
	 * True only in Browse mode, set in onCreateOptionsMenu; the scroll callback moves the button
	 * only while it is true.
	 */
	public boolean showFab = false;

    /**
     * Reads the action bar size attribute through the activity's styled attributes and recycles
     * the typed array after one read. It gives -1 when the attribute has no value, and it needs an
     * attached activity.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Calculate ActionBar height
        int[] abSzAttr;
        abSzAttr = new int[] { R.attr.actionBarSize };
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    /**
     * Maps a list position, header rows included, to its on-screen child view. Only visible rows
     * have child views, and they are indexed from the first visible one: with first visible
     * position 5, position 7 is child 2. Positions off screen give null.
     */
    public final View getChildViewAt(int position) {
        try {
            if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
                return null;
            }

            return listView.getChildAt(position - listView.getFirstVisiblePosition());
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        return null;
    }

    /**
     * Fades the progress bar out, and the listener sets it to GONE when the fade ends, because the
     * animation alone leaves the bar visible. Once the fragment has no view it does nothing.
     */
    public final void hideProgressBar() {
        try {
            if (getView() != null) {
                ProgressBar mainProgress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                anim.setAnimationListener(new HideProgressAnimationListener(mainProgress));
                mainProgress.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Opens a forum chosen from the list. A forum counts as a parent when it is a category or when
     * any forum of the module names it as parentId. A parent opens a ForumBrowseFragment in the
     * browse frame, apart from the case tested against currentForumId; any other forum opens a new
     * ForumTopicFragment in Browse mode in the topic frame. Both go onto the back stack of the
     * parent fragment's child fragment manager, so this fragment must be nested. An unknown forum
     * id returns without opening anything.
     */
    public void openForum(Long moduleId, String selectedForumId, String currentForumId) {
        try {
            ForumModule forum = app.forumManager.getForumModule(moduleId);

            Forum selectedForum = app.forumManager.getForum(moduleId, selectedForumId);
            if (selectedForum == null) {
                return;
            }

            boolean selectedForumIsParent = false;

            // A category counts as a parent even when no forum in the list names it as parent.
            if (selectedForum.isCategory) {
                selectedForumIsParent = true;
            } else {
                // Otherwise one child that names this forum as its parent is enough.
                for (Forum f : forum.forums) {
                    if (f.parentId.equals(selectedForumId)) {
                        selectedForumIsParent = true;
                        break;
                    }
                }
            }

            if (!selectedForumIsParent || (currentForumId == selectedForumId)) {
                ForumTopicFragment fragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                // The new fragment reads these keys back in onActivityCreated, and
                // ARG_DISPLAY_MODE must hold a ListMode.
                args.putString("ARG_FORUM_ID", selectedForumId);
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", ListMode.Browse);
                fragment.setArguments(args);
                FragmentManager fm = getParentFragment().getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
                ft.addToBackStack("ForumTopicFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            } else {
                ForumBrowseFragment fragment = new ForumBrowseFragment();
                Bundle args = new Bundle();
                // ForumBrowseFragment takes its own key names, which differ from the ARG_ keys
                // used for topic lists.
                args.putString("ForumId", selectedForumId);
                args.putLong("ModuleId", moduleId);
                fragment.setArguments(args);
                FragmentManager fm = getParentFragment().getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                ft.addToBackStack("ForumBrowseFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Takes an adapter position, because the click listener has already subtracted the header
     * rows.
     */
    public final void onForumClick(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            openForum(moduleId, item.forumId, "-1");
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Missing items and forum rows are ignored. The row is stored in the forum session before the
     * listener runs, so it is already set when the host reacts to the selection.
     */
    public final void onTopicClick(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }

            if (item.type != ItemType.Topic) {
                return;
            }

            app.forumSession.selectedItem = item;
            listener.onForumSelected(moduleId, item.forumId, item.topicId);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Sets up the toolbar search view: collapsed to an icon by default, with the search string as
     * hint, and linked to the activity's searchable configuration when the search service exists.
     * Submitted queries then reach onQueryTextSubmit, which opens ForumSearchActivity.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Implemented by the host activity, which onAttach checks. It is called with the module, forum
     * and topic ids of a tapped topic row.
     */
    public interface OnForumSelectedListener {

        public void onForumSelected(Long moduleId, String forumId, String topicId);
    }

    /**
     * Pull to refresh. The spinner stops after one second whatever the load is doing, and the
     * progress bar or footer shows the actual load. Emptying the adapter first means the new
     * task's onPreExecute sees no rows and shows the full progress bar.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

		// Nothing is reloaded while a task is still running.
		if (loadTask == null || loadTask.getStatus() == TaskStatus.FINISHED) {
			if (listMode == ListMode.Subscribed) {
				// Subscribed mode clears the module's subscribed cache first, so the reload starts
				// from a cleared cache.
				app.forumManager.clearSubscribedCache(moduleId);
			}

			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			// Reset to -1 so that the next task loads page 0, including stickies, announcements
			// and subscribed forums. Paging starts again with the loading row back on the list.
			page = -1;
			hasMore = true;
			// The footer is removed when the last page comes in. Adding it only when no footer is
			// present keeps a single loading row.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView, null, false);
			}
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
    }

    /**
     * Renders two kinds of ForumListItem rows: forum rows in a fixed card layout for the theme,
     * and topic rows in layoutResId. The forum module's settings for unread tracking and sign-in
     * are read from the enclosing fragment.
     */
    public class TopicListAdapter extends ArrayAdapter<ForumListItem> {

        public ApplicationContext appContext;
        public int layoutResId;
        public LayoutInflater inflater;

        /**
         * resource goes only to ArrayAdapter, because getView inflates its own layouts. The
         * inflater is taken from the application context.
         */
        public TopicListAdapter(Context context, int resource, List<ForumListItem> objects, int layoutResId) {
            super(context, resource, objects);

            this.appContext = (ApplicationContext) context.getApplicationContext();
            this.layoutResId = layoutResId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The ItemType ordinal serves as the view type, so the list recycles forum cards only into
         * forum rows and topic cards only into topic rows.
         */
        @Override
        public int getItemViewType(int position) {
            return adapter.getItem(position).type.ordinal();
        }

        /**
         * This must stay above the highest ItemType ordinal that getItemViewType returns, so
         * adding a third ItemType needs this value raised.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Every themed colour and every shown or hidden state is set on each call, because a
         * recycled view keeps whatever the previous row left on it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tempView = convertView;
            if (getItemViewType(position) == ItemType.Forum.ordinal()) {
                try {
                    ViewHolder holder;
                    // Child views are looked up once per inflated view and kept in its tag for
                    // reuse.
                    if (tempView == null) {
                        if (appContext.themeManager.isDarkTheme()) {
                            tempView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
                        } else {
                            tempView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }
                        holder = new ViewHolder();

                        holder.forumIcon = (ImageView) tempView.findViewById(R.id.icon);
                        holder.forumName = (TextView) tempView.findViewById(R.id.title);
                        tempView.setTag(holder);
                    } else {
                        holder = (ViewHolder) tempView.getTag();
                    }

                    ForumListItem item = adapter.getItem(position);

                    holder.forumName.setText(item.forumName);

                    // When the forum tracks unread state and the user is signed in, a row with no
                    // new post takes the footer colour; in every other case it takes the title
                    // colour. Topic titles below follow the same rule.
                    if (appContext.themeManager.isDarkTheme()) {
                        if (forum.tracksUnread() && forum.isSignedIn() && (!item.hasNewPost)) {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forum.tracksUnread() && forum.isSignedIn() && (!item.hasNewPost)) {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.forumName.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.forumIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
            } else {
                try {
                    ViewHolder holder;
                    if (tempView == null) {
                        // Topic rows use the layout given at construction, which onPostExecute
                        // picks by theme.
                        tempView = inflater.inflate(layoutResId, null, false);
                        holder = new ViewHolder();
                        holder.title = (TextView) tempView.findViewById(R.id.topictitle);
                        holder.replyCount = (TextView) tempView.findViewById(R.id.reply_num);
                        holder.replyIcon = (ImageView) tempView.findViewById(R.id.reply_icon);
                        holder.replyBreaker = (ImageView) tempView.findViewById(R.id.breaker);
                        holder.likeCount = (TextView) tempView.findViewById(R.id.like_num);
                        holder.likeIcon = (ImageView) tempView.findViewById(R.id.like_icon);
                        holder.likeBreaker = (ImageView) tempView.findViewById(R.id.breaker3);
                        holder.viewCount = (TextView) tempView.findViewById(R.id.view_num);
                        holder.viewIcon = (ImageView) tempView.findViewById(R.id.view_icon);
                        holder.viewBreaker = (ImageView) tempView.findViewById(R.id.breaker2);
                        holder.subscribeIcon = (ImageView) tempView.findViewById(R.id.subscribe_icon);
                        holder.author = (TextView) tempView.findViewById(R.id.topicauthor);
                        holder.shortContent = (TextView) tempView.findViewById(R.id.shortcontent);
                        holder.time = (TextView) tempView.findViewById(R.id.topictime);
                        holder.avatar = (SimpleDraweeView) tempView.findViewById(R.id.usericon);
                        holder.stickyIcon = (ImageView) tempView.findViewById(R.id.topic_sticky);
                        holder.announcementIcon = (ImageView) tempView.findViewById(R.id.topic_ann);
                        holder.closedIcon = (ImageView) tempView.findViewById(R.id.close);

                        holder.forumTitleLayout = (RelativeLayout) tempView.findViewById(R.id.forumtitle_lay);
                        holder.forumTitle = (TextView) tempView.findViewById(R.id.forumtitle);

                        tempView.setTag(holder);
                    } else {
                        holder = (ViewHolder) tempView.getTag();
                    }

                    ForumListItem item = adapter.getItem(position);

                    if (appContext.themeManager.isDarkTheme()) {
                        if (forum.tracksUnread() && forum.isSignedIn() && (!item.hasNewPost)) {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forum.tracksUnread() && forum.isSignedIn() && (!item.hasNewPost)) {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                    // Only the strike-through bit is set or cleared, so the title's other paint
                    // flags stay as they are. Clearing it matters when a recycled view last held a
                    // deleted topic.
                    if (item.isDeleted) {
                        holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    holder.title.setText(item.title);
                    if (appContext.themeManager.isDarkTheme()) {
                        holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.author.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewCount.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.time.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    }

                    // Falls back from authorName to authorDisplayName to authorLoginName, and
                    // shows an empty string when all three are null.
                    String authorName = item.authorName;
                    if (authorName == null) {
                        authorName = item.authorDisplayName;
                    }
                    if (authorName == null) {
                        authorName = item.authorLoginName;
                    }
                    if (authorName == null) {
                        holder.author.setText("");
                    } else {
                        holder.author.setText(authorName);
                    }
                    // Each counter and its icon show only for values above zero, so a topic with 0
                    // views hides both.
                    if (item.viewCount > 0) {
                        holder.viewCount.setText(String.valueOf(item.viewCount));
                        holder.viewCount.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewCount.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }
                    if (item.replyCount > 0) {
                        holder.replyCount.setText(String.valueOf(item.replyCount));
                        holder.replyCount.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyCount.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }
                    if (item.likeCount > 0) {
                        holder.likeCount.setText(String.valueOf(item.likeCount));
                        holder.likeCount.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.likeBreaker.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeCount.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.likeBreaker.setVisibility(View.GONE);
                    }
                    // The last reply time wins over the post time. A date on the current day is
                    // shown as a clock time and any other date as a date, both in the device time
                    // zone.
                    Date itemDate = null;
                    if (item.lastReplyTime != null) {
                        itemDate = item.lastReplyTime;
                    } else if (item.postTime != null) {
                        itemDate = item.postTime;
                    }

                    if (itemDate != null) {
                        holder.time.setVisibility(View.VISIBLE);
                        if (DateUtils2.isSameDay(itemDate, new Date())) {
                            holder.time.setText(DateUtils2.formatTime(appContext, itemDate, TimeZone.getDefault()));
                        } else {
                            holder.time.setText(DateUtils2.formatDate(appContext, itemDate, TimeZone.getDefault()));
                        }
                    } else {
                        // With no date at all the time view stays visible and shows an empty text.
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText("");
                    }

                    if ((item.shortContent != null) && (item.shortContent.length() > 0)) {
                        holder.shortContent.setText(item.shortContent);
                        holder.shortContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortContent.setVisibility(View.GONE);
                    }

                    // A non-empty avatar URL is loaded from its parsed Uri. Otherwise the default
                    // avatar for the theme replaces whatever image a recycled view held.
                    if ((item.avatarUrl != null) && (item.avatarUrl.length() > 0)) {
                        Uri uri = Uri.parse(item.avatarUrl);
                        holder.avatar.setImageURI(uri);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.avatar.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.avatar.setImageResource(R.drawable.default_avatar_light);
                        }
                    }

                    if (item.isClosed) {
                        holder.closedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closedIcon.setVisibility(View.GONE);
                    }

                    if (item.isSticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);
                    }

                    if (item.isAnnouncement) {
                        holder.announcementIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announcementIcon.setVisibility(View.GONE);
                    }

                    // Show the separators only between the visible counters
                    int count = 0;

                    // Both separators are reset first, so a recycled view never keeps separators
                    // from the previous row.
                    holder.replyBreaker.setVisibility(View.GONE);
                    holder.viewBreaker.setVisibility(View.GONE);

                    if (holder.replyCount.getVisibility() == View.VISIBLE) {
                        count++;
                    }

                    if (holder.viewCount.getVisibility() == View.VISIBLE) {
                        count++;
                    }

                    if (holder.time.getVisibility() == View.VISIBLE) {
                        count++;
                    }

                    // With all three shown, both separators appear. With two shown, replyBreaker
                    // appears when the reply and view counts are visible and the time is gone, and
                    // viewBreaker appears otherwise. With one or none shown, both stay gone. For
                    // example, 5 replies, 0 views and a date give a count of 2 and show only
                    // viewBreaker.
                    if (count == 3) {
                        holder.replyBreaker.setVisibility(View.VISIBLE);
                        holder.viewBreaker.setVisibility(View.VISIBLE);
                    } else if (count == 2) {
                        if ((holder.replyCount.getVisibility() == View.VISIBLE) && (holder.viewCount.getVisibility() == View.VISIBLE)
                                && (holder.time.getVisibility() == View.GONE)) {
                            holder.replyBreaker.setVisibility(View.VISIBLE);
                            holder.viewBreaker.setVisibility(View.GONE);
                        } else {
                            holder.replyBreaker.setVisibility(View.GONE);
                            holder.viewBreaker.setVisibility(View.VISIBLE);
                        }
                    }

                    if (item.isSubscribed) {
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
            }
            return tempView;
        }

    }

    /**
     * Shared by both row kinds: forum rows fill only forumName and forumIcon, and topic rows fill
     * the rest.
     */
    public class ViewHolder {

        public TextView title;
        public TextView author;
        public TextView replyCount;
        public ImageView replyIcon;
        public ImageView replyBreaker;
        public TextView likeCount;
        public ImageView likeIcon;
        public ImageView likeBreaker;
        public TextView viewCount;
        public ImageView viewIcon;
        public ImageView viewBreaker;
        public ImageView subscribeIcon;
        public SimpleDraweeView avatar;
        public TextView shortContent;
        public TextView time;
        public ImageView stickyIcon;
        public ImageView announcementIcon;
        public ImageView closedIcon;
        public RelativeLayout forumTitleLayout;
        public TextView forumTitle;
        public TextView forumName;
        public ImageView forumIcon;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ForumTopicFragment() {
    }

    /**
     * Builds the list screen once the view exists, and needs app from onCreate. After the setup
     * below, either a new LoadTopicsTask starts, or a finished task kept from an earlier view has
     * its adapter put back without a reload. A task that is still running leaves the list hidden
     * until its onPostExecute attaches the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            searchQuery = args.getString("ARG_SEARCH_QUERY");

            module = app.moduleManager.getModule(moduleId);
            // The adapter, the menus and both tasks read forum, so it must be set before the first
            // task runs.
            forum = app.forumManager.getForumModule(moduleId);
            // When ARG_DISPLAY_MODE is missing, listMode is null, no branch of doInBackground
            // fetches anything, and the empty view shows.
            listMode = (ListMode) args.getSerializable("ARG_DISPLAY_MODE");
            if (args.containsKey("ARG_FORUM_ID")) {
                forumId = args.getString("ARG_FORUM_ID");
            }

            View view = getView();

            emptyView = (TextView) view.findViewById(R.id.empty);
            listView = (ObservableListView) view.findViewById(R.id.list);

            headerCount = 0;
            // Under ForumSearchActivity or MainActivity a blank header row keeps the first rows
            // below the toolbar. Its height is the action bar height plus the pixels
            // DisplayUtils.dpToPx gives for 54 under MainActivity, or for 4 under
            // ForumSearchActivity, and its minimum height is the action bar height alone.
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerCount = 1;

                int dp = 0;
                if (getActivity() instanceof MainActivity) {
                    dp = 50;
                }

                headerView = new View(getActivity());
                dp = dp + 4;
                headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight()
                        + DisplayUtils.dpToPx(app, dp)));
                headerView.setMinimumHeight(getActionBarHeight());
                headerView.setClickable(true);
                listView.addHeaderView(headerView);
            }

            listView.setScrollViewCallbacks(this);

			floatingButton = (FloatingActionButton) view.findViewById(R.id.float_action_button);
			try {
				// The pressed colour is the normal colour darkened by 0.2. A colour string that
				// fails to parse is logged, and the button keeps its default colours.
				floatingButton.setColorNormal(Color.parseColor(app.themeManager.getThemeSettings().FloatActionButtonBgColor));
				floatingButton.setColorPressed(ColorUtils.darken(Color.parseColor(app.themeManager.getThemeSettings().FloatActionButtonBgColor), 0.2));
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			// showFab is false until onCreateOptionsMenu sets it from the list mode, so this uses
			// whatever value the menu last set.
			if (showFab) {
				floatingButton.setVisibility(View.VISIBLE);
				floatingButton.show(false);
			} else {
				floatingButton.setVisibility(View.GONE);
				floatingButton.hide(false);
			}
			// Guests go to the sign-in screen first. Signed-in users open the new-topic screen
			// with request code 4, which onActivityResult answers with a reload.
			floatingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!forum.isSignedIn()) {
						Intent intent = new Intent(app, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(app, ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.putExtra("ARG_FORUM_ID", forumId);
						startActivityForResult(intent, 4);
					}
				}
			});

			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			// A long press on a row then opens the menu built in onCreateContextMenu.
			registerForContextMenu(listView);

			if (app.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {
					// The item at the list position decides the row kind, and header rows are
					// subtracted because both handlers take adapter positions.
					if (((ForumListItem) a.getItemAtPosition(position)).type == ItemType.Forum) {
						onForumClick(position - headerCount);
					} else {
						onTopicClick(position - headerCount);
					}
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Once hasMore is false, paging stops until a reload sets it again. A list
					// that is empty or not yet laid out is ignored as well.
					if (!hasMore) {
						return;
					}

					if (visibleItemCount <= 0 || totalItemCount <= 0) {
						return;
					}

					// Load the next page once the end of the list is reached
					if ((firstVisibleItem + visibleItemCount == totalItemCount) && (!loading)) {
						// The footer row counts in totalItemCount, so the check passes once the
						// loading row is on screen: first visible 12 plus 10 visible equals 22 in
						// total. A task that is still running blocks a second one, and a null task
						// also returns here, since the first load is started elsewhere.
						if (loadTask == null || loadTask.getStatus() != TaskStatus.FINISHED) {
							return;
						}
						loadTask = new LoadTopicsTask();
						loadTask.execute();
					}
				}

			});

			// The footer is created only while more pages may come, so a fragment whose kept
			// hasMore is false shows no loading row.
			if (hasMore) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// The adapter and the task are fields, so they outlive a rebuilt view, such as when
			// the fragment returns through the back stack.
			if (loadTask != null) {
				if (loadTask.getStatus() == TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

    /**
     * Request code 4 with result code 1 reloads from page 0 the way refresh does. Unlike refresh,
     * it does not check for a running task and does not clear the subscribed cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4: {
                // new topic created
                if (resultCode == 1) {
                    // refresh
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    page = -1;
                    hasMore = true;
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView, null, false);
                    }
                    loadTask = new LoadTopicsTask();
                    loadTask.execute();
                }
                break;
            }
        }
    }

    /**
     * When the host does not implement OnForumSelectedListener, this throws a ClassCastException
     * that names the activity, since topic taps need the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        try {
            listener = (OnForumSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnForumSelectedListener");
        }
    }

    /**
     * Context menu picks are offered to each fragment in turn, so a fragment the user cannot see
     * returns false and leaves the pick to another. The menu info holds list positions, which are
     * turned into adapter positions here.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (!getUserVisibleHint()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            if (item.getItemId() == R.id.menu_toggle_subscribe) {
                toggleSubscribe(info.position - headerCount);
                return true;
            }
            if (item.getItemId() == R.id.menu_share) {
                shareTopic(info.position - headerCount);
                return true;
            }
            if (item.getItemId() == R.id.menu_jump_to_original_post) {

                return true;
            }
            if (item.getItemId() == R.id.menu_jump_to_first_unread) {

                return true;
            }
            if (item.getItemId() == R.id.menu_jump_to_most_recent) {

                return true;
            }
            
            return super.onContextItemSelected(item);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * app must be set here, before onActivityCreated and the tasks use it. Under other hosts
     * mainActivity stays null, and that turns off the toolbar handling while scrolling.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		app = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * The row title becomes the menu header when it is present, and guests do not see the
	 * subscribe action.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			String topicTitle = adapter.getItem(info.position - headerCount).title;

			if (topicTitle != null) {
				menu.setHeaderTitle(topicTitle);
			}

			getActivity().getMenuInflater().inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem subscribeItem = menu.findItem(R.id.menu_toggle_subscribe);

			if (!forum.isSignedIn()) {
				subscribeItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

    /**
     * Search shows only for signed-in users or for forums that allow guest search, and then only
     * under MainActivity, where the search view is also wired up. New topic and the floating
     * button are for Browse mode only. The refresh, new and search icons are tinted by the action
     * bar colour, and the subscribe action stays hidden in this menu. Needs forum and
     * floatingButton from onActivityCreated; any exception stops the rest of the setup and is
     * logged.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_topic_option_menu, menu);

        try {
            searchMenuItem = menu.findItem(R.id.menu_search);

            if (app.settings.getSearchStyle() == 1) {
                searchMenuItem.setVisible(true);
            }

            if (!forum.isSignedIn() && !forum.allowsGuestSearch()) {
                // unable to search
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    this.searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            }
            
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem itemNew = menu.findItem(R.id.menu_new_thread);
            itemNew.setVisible(listMode == ListMode.Browse);
            
            showFab = listMode == ListMode.Browse;
            if (showFab) {
				floatingButton.show(false);
			} else {
				floatingButton.hide(false);
			}
            
            int toolbarThemeColor = ColorParser.parseColor(app.themeManager.getThemeSettings().ActionBarBgColor);
            // A white action bar gets white icons. Any other colour gets grey icons.
            if (toolbarThemeColor == Color.WHITE) {
                itemRefresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(app, itemRefresh, R.color.white);

                itemNew.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(app, itemNew, R.color.white);

                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(app, searchMenuItem, R.color.white);
            } else {
                itemRefresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(app, itemRefresh, R.color.grey600);
                
                itemNew.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(app, itemNew, R.color.grey600);

                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(app, searchMenuItem, R.color.grey600);
            }

            MenuItem subscribeItem = menu.findItem(R.id.menu_toggle_subscribe);
            subscribeItem.setVisible(false);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_card, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * Refresh repeats onRefresh's reload without the delayed spinner stop, and new thread does
	 * what the floating button does. Both fall through to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			if (loadTask == null || loadTask.getStatus() == TaskStatus.FINISHED) {
				if (listMode == ListMode.Subscribed) {
					app.forumManager.clearSubscribedCache(moduleId);
				}

				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}

				page = -1;
				hasMore = true;
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView, null, false);
				}
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} else if (itemId == R.id.menu_new_thread) {
			if (!forum.isSignedIn()) {
				Intent intent = new Intent(app, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(app, ForumNewTopicActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				intent.putExtra("ARG_FORUM_ID", forumId);
				startActivityForResult(intent, 4);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Refresh is enabled again each time the menu is prepared.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_refresh).setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the activity has a search bar view, a click on it expands the search item, and the view
	 * shows only for search style 2. searchMenuItem is null until onCreateOptionsMenu has run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		app.analytics.setScreen(ContextEnums.AnalyticsScreen.FeedArticleView);
		View searchTextView = getActivity().findViewById(R.id.app_bar_search);
		if (searchTextView != null) {
			searchTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchMenuItem.expandActionView();
				}
			});
			if (app.settings.getSearchStyle() == 2) {
				searchTextView.setVisibility(View.VISIBLE);
			} else {
				searchTextView.setVisibility(View.GONE);
			}
		}
		// Makes this fragment's options menu items show again.
		setMenuVisibility(true);
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The refresh spinner is moved down by the action bar height plus the pixels for 50 dp, with
     * the start and end margins added, so that it appears below the toolbar. Both the list and the
     * empty view can start a pull, so an empty screen can still be refreshed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        int offset = getActionBarHeight() + DisplayUtils.dpToPx(getContext(), 50.0F);
        swipeRefresh.setProgressViewOffset(false, startMargin + offset, offset + endMargin);
        swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);

        if (app.themeManager.isDarkTheme()) {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefresh.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * Scrolling up hides the floating button and, under MainActivity, the toolbar and bottom
	 * panel; scrolling down shows them again. The visibility checks keep each hide or show from
	 * running twice in a row.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (showFab && !floatingButton.isHidden()) {
				floatingButton.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (showFab && floatingButton.isHidden()) {
				floatingButton.show(true);
			}
		}
		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarShown()) {
					mainActivity.hideToolbar(null);
					app.bottomPanel.hide();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarShown()) {
					mainActivity.showToolbar(null);
					app.bottomPanel.show();
				}
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
	}

	/**
	 * Returning false leaves typing to the search view's default handling.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Every submitted query opens ForumSearchActivity with the module and the query, then
	 * collapses the search item. Returning true tells the search view that the query is handled,
	 * so it sends no search intent of its own.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(app, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		startActivity(intent);
		if (searchMenuItem != null) {
			if (searchMenuItem.isActionViewExpanded()) {
				searchMenuItem.collapseActionView();
			}
		}
		return true;
	}

	/**
	 * Returning false lets the search view clear and collapse as it normally does.
	 */
	@Override
	public boolean onClose() {
		return false;
	}

    /**
     * Shares a topic row as plain text through the system chooser. The title is the subject, and
     * the body is the title, a blank line and the URL built by ContentFormatter. Null items and
     * forum rows are skipped, and Errors are logged as well as Exceptions.
     */
    public final void shareTopic(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item.type != ItemType.Topic) {
                return;
            }
            String content = ContentFormatter.buildTopicUrl(forum, item.topicId, item.title, item.forumId, item.isAnnouncement);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
            intent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + content);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } catch (Error ex) {
            ErrorLogger.logError(ex);
        }
    }

    /**
     * Shows the bar at once with no fade, and when there is no view the exception is logged.
     */
    public final void showProgressBar() {
        try {
            ProgressBar mainProgress = (ProgressBar) getView().findViewById(R.id.progress);
            mainProgress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Changes the row's icon at once from the current flag, and SubscribeTask then flips the flag
     * and sends the request. position is an adapter position, so headerCount is added back to find
     * the on-screen child. An exception here is logged, and no task is started.
     */
    public final void toggleSubscribe(int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            if (item.isSubscribed) {
                ImageView subscribeIcon = (ImageView) getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon);
                subscribeIcon.setVisibility(View.GONE);
            } else {
                ImageView subscribeIcon = (ImageView) getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon);
                subscribeIcon.setVisibility(View.VISIBLE);
            }
            new SubscribeTask(position).execute();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } catch (Error ex) {
            ErrorLogger.logError(ex);
        }
    }

    /**
     * Keeps the bar that is fading so that its visibility can be set to GONE when the fade ends.
     */
    public class HideProgressAnimationListener implements Animation.AnimationListener {

        public ProgressBar mProgressBar;

        public HideProgressAnimationListener(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Loads the page after page for the current list mode. doInBackground keeps its results in
     * these fields, and onPostExecute turns them into rows. success and errorMessage change only
     * in the StartedBy and RepliedBy modes, which report a service result.
     */
    public class LoadTopicsTask extends AppTask<Void, Void, Boolean> {

        public List<Topic> stickyTopics;
        public List<Topic> announcements;
        public List<Topic> topics;
        public List<Forum> forums;
        public String errorMessage;
        public boolean success = true;

        public LoadTopicsTask() {
        }

        /**
         * The full progress bar appears only when no rows are shown, and later pages rely on the
         * footer row.
         */
        @Override
        public void onPreExecute() {
            loading = true;
            if (adapter == null || adapter.getCount() == 0) {
                showProgressBar();
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // The page requested is one past the last page added, so -1 gives 0.
                int page = ForumTopicFragment.this.page + 1;
                // The config and the account are loaded on first use, and when the manager has not
                // been initialized it is given the forum and plugin lists first.
                if (forum.config == null) {
                    app.forumManager.loadConfig(moduleId);
                }

                if (forum.account == null) {
                    if (!app.forumManager.isInitialized()) {
                        String forumList = app.forumSettings.getForumList(forum);
                        String pluginList = app.forumSettings.getPluginList(forum);
                        app.forumManager.initialize(forumList, pluginList);
                    }
                    app.forumManager.loadAccount(moduleId);
                }

                if (listMode == ListMode.Browse) {
                    // On page 0, Browse mode also fetches the two lists kept as stickyTopics and
                    // announcements, which onPostExecute puts above the topics.
                    if (page == 0) {
                        stickyTopics = app.forumManager.getTopics(moduleId, forumId, page, pageSize, "TOP");
                        announcements = app.forumManager.getTopics(moduleId, forumId, page, pageSize, "ANN");
                    }
                    topics = app.forumManager.getTopics(moduleId, forumId, page, pageSize, "");
                } else if (listMode == ListMode.Subscribed) {
                    topics = app.forumManager.getSubscribedTopics(moduleId, page, pageSize);
                    // Subscribed forums come only with the first page, so they appear once at the
                    // top of the list.
                    if (page == 0) {
                        app.forumManager.loadSubscribedForums(moduleId);
                        forums = app.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (listMode == ListMode.Participated) {
                    topics = app.forumManager.getParticipatedTopics(moduleId, page, pageSize, userName, userId);

                } else if (listMode == ListMode.Unread) {
                    topics = app.forumManager.getUnreadTopics(moduleId, page, pageSize);

                } else if (listMode == ListMode.Timeline) {
                    topics = app.forumManager.getTimelineTopics(moduleId, page, pageSize);

                } else if (listMode == ListMode.StartedBy) {
                    // These modes return the whole list in one call with no page number, so paging
                    // ends after it. A null result leaves topics null, and the empty view shows.
                    ForumClient.ServiceResult res = app.forumManager.getUserTopics(moduleId, userName, userId);
                    if (res != null) {
                        topics = (List) res.data;
                        success = res.success;
                        errorMessage = res.message;
                    }
                    hasMore = false;

                } else if (listMode == ListMode.RepliedBy) {
                    ForumClient.ServiceResult res = app.forumManager.getUserReplies(moduleId, userName, userId);
                    if (res != null) {
                        topics = (List) res.data;
                        success = res.success;
                        errorMessage = res.message;
                    }
                    hasMore = false;

                } else if (listMode == ListMode.Search) {
                    topics = app.forumManager.searchTopics(moduleId, page, pageSize, searchQuery);
                }
            } catch (Exception ex) {
                // Any exception turns the result false, and onPostExecute then shows the generic
                // error.
                ErrorLogger.logException(ex);
                return false;
            }
            return true;
        }

        /**
         * Stops if the fragment is no longer added, since its views may be gone. Failures are
         * checked in order: a service failure, then a false result, then no topics and no forums.
         * The first two keep rows of earlier pages visible.
         */
        @Override
        public void onPostExecute(Boolean result) {
            try {
				if (!isAdded()) {
					return;
				}
				
				// success is false only after a StartedBy or RepliedBy service result. A server
				// message is shown when there is one.
				if (!success) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(app, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    if (adapter != null && adapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    hideProgressBar();
                    return;
                }

				// An exception in doInBackground ends up here and shows the generic error. Rows of
				// earlier pages stay on the list, where scrolling asks for the page again.
				if (result == null || !result) {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message),
							Toast.LENGTH_LONG).show();
					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					loading = false;
					hideProgressBar();
					return;
				}

				// Neither list came back, so the empty view replaces the list even when earlier
				// pages were shown.
				if ((topics == null) && (forums == null)) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					hideProgressBar();
					return;
				}
				// Subscribed forums can come without topics.
				if (topics == null) {
					topics = new ArrayList<Topic>();
				}

				// The first successful page moves page from -1 to 0.
				page++;

				// Each sticky and each announcement is inserted at index 0 and deleted ones are
				// skipped, so announcements end up above stickies and each group is reversed. For
				// example, stickies [S1, S2] and announcements [A1] in front of topics T give [A1,
				// S2, S1, T...].
				if (page == 0) {
					if (stickyTopics != null && stickyTopics.size() > 0) {
						for (Topic item : stickyTopics) {
							if (item.isDeleted) {
								continue;
							}
							item.isSticky = true;
							topics.add(0, item);
						}
					}
					if (announcements != null && announcements.size() > 0) {
						for (Topic item : announcements) {
							if (item.isDeleted) {
								continue;
							}
							item.isAnnouncement = true;
							topics.add(0, item);
						}
					}
				}
				
				List<ForumListItem> entries = new ArrayList<ForumListItem>();

				// Within a page, forum rows come before topic rows.
				if (forums != null && forums.size() > 0) {
					for (Forum item : forums) {
						ForumListItem entry = new ForumListItem();
						entry.type = ItemType.Forum;
						entry.forumId = item.id;
						entry.forumName = item.name;
						entry.forumDescription = item.description;
						entry.hasNewPost = item.hasNewPost;
						entry.isForumSubscribed = item.isSubscribed;
						entries.add(entry);
					}
				}

				// Each Topic is copied field by field into its own ForumListItem row.
				for (Topic item : topics) {
					ForumListItem entry = new ForumListItem();
					entry.type = ItemType.Topic;
					entry.forumId = item.forumId;
					entry.topicId = item.id;
					entry.title = item.title;
					entry.isSticky = item.isSticky;
					entry.isAnnouncement = item.isAnnouncement;
					entry.isClosed = item.isClosed;
					entry.isDeleted = item.isDeleted;
					entry.replyCount = item.replyCount;
					entry.hasNewPost = item.hasNewPost;
					entry.viewCount = item.viewCount;
					entry.authorName = item.authorName;
					entry.authorDisplayName = item.authorDisplayName;
					entry.authorLoginName = item.authorLoginName;
					entry.likeCount = item.likeCount;
					entry.lastReplyTime = item.lastReplyTime;
					entry.postTime = item.postTime;
					entry.shortContent = item.shortContent;
					entry.avatarUrl = item.avatarUrl;
					entry.isSubscribed = item.isSubscribed;
					entry.isMoved = item.isMoved;
					entry.canClose = item.canClose;
					entry.isApproved = item.isApproved;
					entry.canDelete = item.canDelete;
					entry.canStick = item.canStick;
					entry.canMove = item.canMove;
					entry.canApprove = item.canApprove;
					entry.canRename = item.canRename;
					entries.add(entry);
				}

				// The first successful page creates the adapter with the topic row layout for the
				// theme, and later pages are appended. The second check attaches a kept adapter
				// when the view was rebuilt while the task was running.
				if (adapter == null) {
					if (app.themeManager.isDarkTheme()) {
						adapter = new TopicListAdapter(app,
								R.layout.forum_topic, entries,
								R.layout.forum_topic_item_card_dark);
					} else {
						adapter = new TopicListAdapter(app,
								R.layout.forum_topic, entries,
								R.layout.forum_topic_item_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(entries);
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// Stickies and announcements count here: 15 topics plus 6 stickies on page 0 make
				// 21, which is not below 20, so paging goes on. 13 rows would end it and remove
				// the footer.
				if (topics.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// After the first page, the list scrolls to the first row below the header.
				if (page == 0) {
					listView.setSelectionAfterHeaderView();
				}

				// loading is cleared here, after a page has been added to the adapter, and after a
				// failed request.
				loading = false;
				hideProgressBar();
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Subscribes to or unsubscribes from the topic at an adapter position captured when the task
	 * is created.
	 */
	public class SubscribeTask extends AppTask<Void, Void, ContentFormatter.SubscribeResult> {

		public ForumListItem item;
		public int position;

		public SubscribeTask(int position) {
			this.position = position;
		}

		/**
		 * Shows the progress bar for the request and reads the row, and a null item or forum row
		 * cancels the task.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressBar();
			try {
				item = adapter.getItem(position);
				if (item == null || item.type != ItemType.Topic) {
					cancel(false);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		/**
		 * Returns null after an exception, and onPostExecute treats null like a failed result.
		 */
		@Override
		public ContentFormatter.SubscribeResult doInBackground(Void... params) {
			try {
				// The flag is flipped before the request is sent, and onPostExecute changes it back
				// if the request fails.
				if (item.isSubscribed) {
					item.isSubscribed = false;
					return app.forumManager.unsubscribeTopic(moduleId, item.topicId);
				} else {
					item.isSubscribed = true;
					return app.forumManager
							.subscribeTopic(moduleId, item.topicId);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ContentFormatter.SubscribeResult result) {
			// The flag is restored before the isAdded check, so the row data is right even when
			// the fragment has gone away.
			if (result == null || !result.success) {
				item.isSubscribed = !item.isSubscribed;
			}
			// The fragment may be detached by now, and getString would then throw.
			if (!isAdded()) {
				return;
			}
			hideProgressBar();
			// A failure shows the server message when there is one, otherwise the generic error,
			// and the row shows the subscription state again.
			if (result == null || !result.success) {
				adapter.notifyDataSetChanged();
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
