/*
 * Hosts the app's screens in main_content and starts with HomeFragment only on a fresh start.
 * openModule picks a screen by module type and pushes it onto the back stack; Up pops one entry,
 * and the home button clears the stack. The activity gives its bottom bar to the application
 * context. It tracks whether it is resumed, so one ready listener can run either when it is set or
 * on the next resume. Selected forum topics and conversations are opened in the browser as web
 * links.
 */
package com.appyet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.fragment.ExploreFragment;
import com.appyet.fragment.FeedFragment;
import com.appyet.fragment.FilesFragment;
import com.appyet.fragment.ForumFragment;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.LocalMediaFragment;

import api.ContentFormatter;
import app.forum.topic.ForumConversationBoxFragment;
import app.forum.topic.ForumTopicFragment;
import listener.ActivityReadyListener;
import model.ForumListItem;
import model.ForumModule;
import nigerian.job.updates.appachi.R;

/**
 * The start: a toolbar, the screen of the open module and a bottom bar. It opens on the home
 * list, and each module's screen opens over it on the back stack.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnForumSelectedListener,
        ForumConversationBoxFragment.ConversationSelectionListener {

    /**
     * The bottom bar, which lists hide while they scroll on.
     */
    public static class BottomPanel {
        /**
         * The bar's root view. hide uses GONE, so the hidden bar takes no layout space.
         */
        public final View view;

        public BottomPanel(View view) {
            this.view = view;
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        public void hide() {
            view.setVisibility(View.GONE);
        }
    }

    public ApplicationContext app;
    public View appBar;
    public ActivityReadyListener activityReadyListener;
    /**
     * True from onPostResume until onPause.
     */
    public boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        appBar = findViewById(R.id.app_bar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Stored on the application context and replaced each time the activity is created, so it
        // points at this activity's bar.
        app.bottomPanel = new BottomPanel(findViewById(R.id.bottom_panel));
        findViewById(R.id.bottom_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping from null with INCLUSIVE empties the whole back stack, which returns to
                // the home list from any depth.
                getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        // On recreation the fragment manager restores main_content itself; replacing it again here
        // would throw away the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new HomeFragment()).commit();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The listener is kept, so it runs again on every later resume.
        ready = true;
        if (activityReadyListener != null) {
            activityReadyListener.onActivityReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a listener set while paused waits for the next resume.
        ready = false;
    }

    /**
     * The listener runs at once when the activity is ready, else as soon as it is.
     */
    public void setActivityReadyListener(ActivityReadyListener listener) {
        // Only one listener is kept; setting another replaces it.
        activityReadyListener = listener;
        if (ready) {
            listener.onActivityReady();
        }
    }

    public boolean isToolbarShown() {
        return appBar.getVisibility() == View.VISIBLE;
    }

    public void hideToolbar(Runnable done) {
        // The change applies at once, so done runs right away.
        appBar.setVisibility(View.GONE);
        if (done != null) {
            done.run();
        }
    }

    public void showToolbar(Runnable done) {
        appBar.setVisibility(View.VISIBLE);
        if (done != null) {
            done.run();
        }
    }

    /**
     * Opens the module's screen, by its type, over the current one.
     */
    public void openModule(Module module) {
        Fragment fragment;
        // The constant is compared first, so a null type falls through to the feed screen, like
        // any unknown type.
        if ("Forum".equals(module.type)) {
            fragment = new ForumFragment();
        } else if ("Explore".equals(module.type)) {
            fragment = new ExploreFragment();
        } else if ("Files".equals(module.type)) {
            fragment = new FilesFragment();
        } else if ("LocalMedia".equals(module.type)) {
            fragment = new LocalMediaFragment();
        } else {
            fragment = new FeedFragment();
        }
        Bundle args = new Bundle();
        // Every screen gets just the module id, under the key ModuleId.
        args.putLong("ModuleId", module.moduleId);
        fragment.setArguments(args);
        open(fragment);
        setTitle(module.name);
    }

    public void open(Fragment fragment) {
        // primary, so that back pops the back stacks inside the screen first
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
                .setPrimaryNavigationFragment(fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Pops one entry, or does nothing on an empty stack; true is returned either way.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onForumSelected(Long moduleId, String forumId, String topicId) {
        // forumId is not used; the link takes its forum id from the forum session's selected item.
        viewTopic(this, moduleId, topicId);
    }

    /**
     * Opens the topic that the forum session holds as selected on the forum's web site.
     */
    public static void viewTopic(Activity activity, long moduleId, String topicId) {
        ApplicationContext app = (ApplicationContext) activity.getApplicationContext();
        ForumModule forum = app.forumManager.getForumModule(moduleId);
        // Title, forum id and announcement flag come from the selected item, while the topic id
        // comes from the caller.
        ForumListItem item = app.forumSession.selectedItem;
        String url = ContentFormatter.buildTopicUrl(forum, topicId, item.title, item.forumId, item.isAnnouncement);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        ForumModule forum = app.forumManager.getForumModule(moduleId);
        // Conversation 9 opens the module's web address plus /conversation/9.
        Uri url = Uri.parse(forum.webUrl).buildUpon().appendPath("conversation").appendPath(conversationId).build();
        startActivity(new Intent(Intent.ACTION_VIEW, url));
    }
}
