package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums;
import com.appyet.context.ContextEnums.ListMode;

import app.forum.topic.ForumBrowseRootFragment;
import app.forum.topic.ForumConversationBoxFragment;
import app.forum.topic.ForumTopicFragment;
import nigerian.job.updates.appachi.R;

/**
 * A forum module's screen: a row of its lists (browse, the topic lists of ListMode, the signed-in
 * user's started and replied topics, conversations) over the frames they open in. It is the parent
 * fragment that the topic lists open forums through.
 */
public class ForumFragment extends Fragment {

    /**
     * The lists in the order of R.array.forum_lists; null is browsing, and the last is the
     * conversations.
     */
    public static final ListMode[] LISTS = {null, ListMode.Subscribed, ListMode.Participated, ListMode.Unread,
            ListMode.Timeline, ListMode.StartedBy, ListMode.RepliedBy, null};

    public long moduleId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        moduleId = getArguments().getLong("ModuleId");
        View view = inflater.inflate(R.layout.forum_root, container, false);
        LinearLayout tabs = view.findViewById(R.id.forum_tabs);
        String[] names = getResources().getStringArray(R.array.forum_lists);
        for (int i = 0; i < names.length; i++) {
            final int list = i;
            TextView tab = new TextView(getActivity());
            tab.setText(names[i]);
            tab.setPadding(24, 24, 24, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showList(list);
                }
            });
            tabs.addView(tab);
        }
        if (savedInstanceState == null) {
            showList(0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ApplicationContext) getActivity().getApplicationContext()).analytics.setScreen(ContextEnums.AnalyticsScreen.Forum);
    }

    /**
     * Replaces whatever the frames show, with all that was opened from it, by the chosen list.
     */
    public void showList(int list) {
        Fragment fragment;
        Bundle args = new Bundle();
        if (list == 0) {
            fragment = new ForumBrowseRootFragment();
            args.putLong("ModuleId", moduleId);
        } else if (LISTS[list] == null) {
            fragment = new ForumConversationBoxFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
        } else {
            fragment = new ForumTopicFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putSerializable("ARG_DISPLAY_MODE", LISTS[list]);
        }
        fragment.setArguments(args);
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fm.beginTransaction().replace(R.id.forum_topic_root_frame, fragment).setPrimaryNavigationFragment(fragment).commit();
    }
}
