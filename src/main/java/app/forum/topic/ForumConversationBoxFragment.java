/*
 * Shows a paged list of forum conversations for one module and hands the chosen one to the host
 * activity. onActivityCreated builds the list with a spacer header and a loading footer, then
 * starts a ConversationLoadTask. Each task fetches page currentPage + 1; on success it appends
 * rows to the ConversationAdapter, advances currentPage, and clears hasMore when a short page
 * arrives. Scrolling to the end starts the next task. Refresh and a successful new-conversation
 * result reset currentPage, hasMore and the footer, then load page 0 again. A row tap stores the
 * conversation in the shared forum session and calls the ConversationSelectionListener.
 */
package app.forum.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import api.ForumClient.ServiceResult;
import model.ConversationListResult;
import model.ForumConversation;
import model.ForumModule;
import nigerian.job.updates.appachi.R;
import util.ColorParser;
import util.DateUtils2;
import util.DisplayUtils;
import util.ErrorLogger;
import common.AppTask;
import common.MenuIconTinter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

    public View footerView;
    public ConversationAdapter adapter;
    /**
     * Most recent load; scrolling and refresh both require its status to be FINISHED, so neither
     * starts a load while one is running.
     */
    public ConversationLoadTask loadTask;
    public ApplicationContext applicationContext;
    public TextView emptyView;
    public ListView listView;
    public ConversationSelectionListener listener;
    public ForumModule module;
    public long moduleId;
    /**
     * Index of the last page loaded successfully; -1 means none, so the first request asks for
     * page 0.
     */
    public int currentPage = -1;
    public int pageSize = 20;
    /**
     * Cleared once a page returns fewer than pageSize rows; while it is true the footer stays on
     * the list and scrolling may request more.
     */
    public boolean hasMore = true;
    public boolean loading = false;

    /**
     * Resolves the theme's actionBarSize in pixels; tv.data of a new TypedValue is 0, so the
     * lookup reads the activity theme, and -1 comes back when the attribute is not set.
     */
    public int GetActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] attrs = new int[] {R.attr.actionBarSize};
        TypedArray ta = getActivity().obtainStyledAttributes(tv.data, attrs);
        int actionBarSize = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return actionBarSize;
    }

    /**
     * Fades the spinner out, and HideProgressListener sets it GONE when the animation ends;
     * without a view it does nothing.
     */
    public final void FadeOutProgress() {
        try {
            if (getView() != null) {
                final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new ForumConversationBoxFragment.HideProgressListener(progress));
                progress.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Sets the bar GONE at animation end, so it stays hidden rather than depending on the
     * animation's last frame.
     */
    public class HideProgressListener implements Animation.AnimationListener {
        public ProgressBar pb;

        public HideProgressListener(ProgressBar pb) {
            this.pb = pb;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * The spacer header takes list position 0, so position 1 is adapter item 0. The conversation
     * is put into applicationContext.forumSession before the listener is called with its id.
     */
    public final void OpenConversation(int pos) {
        ForumConversation conv = adapter.getItem(pos - 1);
        applicationContext.forumSession.selectedConversation = conv;
        listener.onConversationSelected(this.moduleId, conv.id);
    }

    /**
     * Called from onPreExecute; a task that runs without a view only logs the resulting exception.
     */
    public final void ShowProgress() {
        try {
            ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
            bar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();

        try {
            // A missing support action bar makes this throw, and the catch below then skips the
            // rest of the setup, list included.
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

            // This id drives the load task, both menu intents and OpenConversation.
            this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
            this.module = applicationContext.forumManager.getForumModule(moduleId);

            emptyView = view.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
            if (applicationContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            listView = view.findViewById(R.id.list);
            // The list stays hidden until a load decides whether rows or the empty text are shown.
            listView.setVisibility(View.GONE);

            View header = new View(getActivity());
            // The blank header is the action bar height plus 2 dp tall, so the first row starts
            // that far below the top of the list.
            header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, GetActionBarHeight() + DisplayUtils.dpToPx(applicationContext, 2.0F)));
            header.setMinimumHeight(GetActionBarHeight());
            header.setClickable(true);
            listView.addHeaderView(header);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    OpenConversation(position);
                }
            });

            // Add scroll listener for infinite scrolling
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // firstVisibleItem + visibleItemCount equals totalItemCount only when the last
                // entry, header and footer counted, is on screen. For example, with a header, 20
                // rows and a footer (22 entries), a first visible entry of 15 and 7 visible
                // entries gives 22 and starts the next page. A running task or a null loadTask
                // skips loading.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Check if we've scrolled to the bottom
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 &&
                            firstVisibleItem + visibleItemCount == totalItemCount &&
                            !loading && loadTask != null && loadTask.getStatus() == AppTask.TaskStatus.FINISHED) {

                        // Load the next page
                        loadTask = new ConversationLoadTask();
                        loadTask.execute();
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // We don't need to handle this
                }
            });

            // Add a footer view for loading indicator
            if (hasMore) {
                // The footer is not selectable and is added only while more pages may exist; a
                // short page removes it, and resets add it back.
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // When the view is rebuilt around an existing task, a finished task's adapter is
            // reattached and rows or the empty text are shown by its count. An unfinished task is
            // left to set things up in its onPostExecute.
            if (loadTask != null) {
                if (loadTask.getStatus() == AppTask.TaskStatus.FINISHED) {
                    if (adapter == null) {
                        // adapter is null here, so this leaves the list without rows and only the
                        // empty text appears.
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Start async load
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 is the one onOptionsItemSelected uses for the new-conversation form; only
        // result code 1 reloads, and any other outcome leaves the list as it is.
        if (requestCode == 8 && resultCode == 1) {
            // Clear adapter and reload
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            // Reset paging, with the loading row back on the list
            currentPage = -1;
            hasMore = true;
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            }

            // Start loading new data
            loadTask = new ConversationLoadTask();
            // Unlike refresh, this starts a task without checking whether one is still running.
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement ConversationSelectionListener; OpenConversation
            // calls it for each tapped conversation.
            listener = (ConversationSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConversationSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // applicationContext must be set here, before onActivityCreated and the load task use it.
        applicationContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            MenuItem add = menu.findItem(R.id.menu_new_conversation);

            // Icons get a white tint when the configured action bar background parses to exactly
            // Color.WHITE, and grey600 for every other color; both branches set the same
            // drawables.
            if (ColorParser.parseColor(applicationContext.themeManager.getThemeSettings().ActionBarBgColor) == Color.WHITE) {
                refresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(applicationContext, refresh, R.color.white);
                            
                add.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(applicationContext, add, R.color.white);
            } else {
                refresh.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(applicationContext, refresh, R.color.grey600);
                
                add.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(applicationContext, add, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_conversation:
                // A user who is not signed in gets the sign-in screen through plain startActivity,
                // so no result comes back and the list is not reloaded. A signed-in user gets the
                // form with request code 8, which onActivityResult watches.
                if (!module.isSignedIn()) {
                    // Show sign in activity
                    Intent signInIntent = new Intent(applicationContext, ForumSignInActivity.class);
                    signInIntent.putExtra("ARG_MODULE_ID", this.moduleId);
                    startActivity(signInIntent);
                } else {
                    // Open New Conversation form
                    Intent intent = new Intent(applicationContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", this.moduleId);
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.menu_refresh:
                // Refresh is ignored while a load is running; otherwise it empties the list and
                // restarts from page 0.
                if (loadTask == null || loadTask.getStatus() == AppTask.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    
                    // Reset paging, with the loading row back on the list
                    currentPage = -1;
                    hasMore = true;
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView, null, false);
                    }
                    
                    loadTask = new ConversationLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        // Refresh stays enabled even while a load runs; onOptionsItemSelected ignores the tap
        // until the task finishes.
        refresh.setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads one page per run, and each load in this file creates a new instance. doInBackground
     * derives the page number, and onPostExecute applies the result to the list, paging state and
     * spinner.
     */
    public class ConversationLoadTask extends AppTask<Void, Void, ServiceResult<ConversationListResult>> {
        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            ShowProgress();
        }

        @Override
        public ServiceResult<ConversationListResult> doInBackground(Void... params) {
            try {
                // The page comes from currentPage at run time: -1 gives page 0, and 2 gives page
                // 3.
                int page = currentPage + 1;
                return applicationContext.forumManager.getConversations(moduleId, page, pageSize);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // null marks failure, and onPostExecute then shows the standard error, with the empty
            // view when no rows are loaded.
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(ServiceResult<ConversationListResult> result) {
            // A result arriving after the fragment is detached is dropped, since getString and
            // Toast below need an attached activity.
            if (!isAdded()) return;

            // Success needs a result flagged success with a non-null conversation list; an empty
            // list still counts as success and ends with the empty view.
            if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {
                currentPage++;
                
                // Set adapter
                if (adapter == null) {
                    // The first successful page becomes the adapter's backing list, and the dark
                    // or light card layout is chosen once, from the theme at creation.
                    if (applicationContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(applicationContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(applicationContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    // Append new data
                    adapter.addAll(result.data.conversations);
                    // addAll appends to the same list that getView reads through items. The
                    // adapter is reattached when a rebuilt view's list has none.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // Check if we have more items to load
                if (result.data.conversations.size() < pageSize) {
                    // With pageSize 20, a page of 20 keeps hasMore true and a page of 7 ends
                    // paging; a full last page therefore costs one more request, which returns 0
                    // rows.
                    hasMore = false;
                }
                
                // Remove footer if no more items to load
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
                
                // Scroll to the top after loading the first page
                if (currentPage == 0) {
                    // Positions the list on the first row after the spacer header.
                    listView.setSelectionAfterHeaderView();
                }
                
                loading = false;
                FadeOutProgress();
            } else {
                // Rows of earlier pages stay on the list, where scrolling asks for the page again.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                String error = getString(R.string.standard_error_message);
                // The server's message is shown when present, and the standard error string
                // otherwise.
                if (result != null && result.message != null && result.message.length() > 0) {
                    error = result.message;
                }
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
            
            // Runs on both paths, so the spinner also fades after failures.
            FadeOutProgress();
        }
    }

    /**
     * Implemented by the host activity; receives the module id and the id of the tapped
     * conversation.
     */
    public interface ConversationSelectionListener {
        public void onConversationSelected(Long moduleId, String conversationId);
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public class ConversationViewHolder {
        public TextView titleView;
        public TextView authorView;
        public SimpleDraweeView avatarView;
        public TextView contentView;
        public TextView timeView;
    }

    public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
        public ApplicationContext applicationContext;
        public LayoutInflater inflater;
        public int layoutResId;
        public List<ForumConversation> items;

        /**
         * items is the same list passed to ArrayAdapter and is what getView indexes; resource goes
         * to the superclass, while rows are inflated from layoutResId.
         */
        public ConversationAdapter(Context context, int resource, List<ForumConversation> items, int layoutResId) {
            super(context, resource, items);
            this.applicationContext = (ApplicationContext) context.getApplicationContext();
            this.items = items;
            this.layoutResId = layoutResId;
            this.inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ConversationViewHolder viewHolder;
                if (convertView == null) {
                    // A new row is inflated with no parent, and its holder is built once and
                    // stored as its tag.
                    convertView = inflater.inflate(layoutResId, null, false);

                    viewHolder = new ConversationViewHolder();
                    viewHolder.authorView = (TextView) convertView.findViewById(R.id.conversationauthor);
                    viewHolder.timeView = (TextView) convertView.findViewById(R.id.conversationtime);
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.conversationtitle);
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.shortcontent);
                    viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ConversationViewHolder) convertView.getTag();
                }

                // Display author info
                String authorName = null;
                String avatarUrl = null;

                ForumConversation conversation = items.get(position);

                // Check if we have author info
                if (conversation.authorInfo != null) {
                    // authorInfo is keyed by the author string, and its value is cast to a
                    // HashMap; a value of another type throws into the catch below, leaving the
                    // row partly bound.
                    if (conversation.authorInfo.containsKey(conversation.author)) {
                        HashMap<String, Object> authorInfo = (HashMap<String, Object>) conversation.authorInfo.get(conversation.author);

                        // Extract avatar URL if available
                        if (authorInfo.containsKey("icon_url")) {
                            avatarUrl = (String) authorInfo.get("icon_url");
                        }

                        // Extract username if available
                        if (authorInfo.containsKey("username")) {
                            // The username arrives as bytes and is decoded with the platform
                            // default charset.
                            authorName = new String((byte[]) authorInfo.get("username"));
                        }
                    }
                }

                // Set avatar if available
                if (avatarUrl != null && avatarUrl.length() > 0) {
                    // The row's previous controller is passed in so Fresco can reuse it when the
                    // row is recycled.
                    Uri uri = Uri.parse(avatarUrl);
                    AbstractDraweeController controller = Fresco
                            .newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .setOldController(viewHolder.avatarView.getController()).build();
                    viewHolder.avatarView.setController(controller);
                } else {
                    // The avatar is reset on each bind without an icon, so a recycled row never
                    // keeps another author's picture.
                    if (applicationContext.themeManager.isDarkTheme()) {
                        viewHolder.avatarView.setImageResource(R.drawable.default_avatar_dark);
                    } else {
                        viewHolder.avatarView.setImageResource(R.drawable.default_avatar_light);
                    }
                }

                // Fall back to raw author string if we couldn't extract a name
                if (authorName == null) {
                    authorName = conversation.author;
                }

                // Set author name
                viewHolder.authorView.setText(authorName);

                // Set time
                Date utcTime = conversation.date;
                if (utcTime != null) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    // Dates on the current day show relative time and older dates a formatted
                    // date, both in the device's default time zone.
                    if (DateUtils2.isSameDay(utcTime, new Date())) {
                        viewHolder.timeView.setText(DateUtils2.formatRelativeTime(applicationContext, utcTime, TimeZone.getDefault()));
                    } else {
                        viewHolder.timeView.setText(DateUtils2.formatDate(applicationContext, utcTime, TimeZone.getDefault()));
                    }
                } else {
                    // With no date the text is blanked but the view stays visible, which clears a
                    // recycled row's old time without changing the row layout.
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText("");
                }

                // Set theme colors
                if (applicationContext.themeManager.isDarkTheme()) {
                    viewHolder.titleView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.timeView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.authorView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.contentView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    viewHolder.titleView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    viewHolder.timeView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.authorView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.contentView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                }

                // Use the subject as the title
                if (conversation.title != null && conversation.title.length() > 0) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(conversation.title);
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }

                // Content is not shown in the conversation list
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            // After an exception the row comes back partly bound, and the list keeps going.
            return convertView;
        }
    }
}
