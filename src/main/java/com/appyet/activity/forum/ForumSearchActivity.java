/*
 * Hosts a ForumTopicFragment in search mode inside a frame built in code, titles the screen with
 * the search query, and opens a tapped topic in the main activity.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.activity.MainActivity;
import com.appyet.context.ContextEnums.ListMode;

import app.forum.topic.ForumTopicFragment;

/**
 * Lists the topics that match ARG_SEARCH_QUERY in the forum of ARG_MODULE_ID.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnForumSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // A generated id lets the fragment transaction target a frame that was built in code
        // rather than inflated from a layout.
        frame.setId(View.generateViewId());
        setContentView(frame);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle(getIntent().getExtras());
            args.putSerializable("ARG_DISPLAY_MODE", ListMode.Search);
            ForumTopicFragment fragment = new ForumTopicFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(frame.getId(), fragment).commit();
        }
    }

    @Override
    public void onForumSelected(Long moduleId, String forumId, String topicId) {
        // Opening a topic needs only the module and topic ids, so forumId is ignored.
        MainActivity.viewTopic(this, moduleId, topicId);
    }
}
