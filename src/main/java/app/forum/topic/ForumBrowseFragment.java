/*
 * Loads the module's whole forum list in a background task each time the view is created, then
 * keeps only the direct children of forumId for the list. forums holds the shown rows in the same
 * order as the adapter's names, so a tapped position maps straight to a Forum. Opening a forum
 * chooses between another browse level and a topic list by checking the client's cached tree,
 * which that load has just filled.
 */
package app.forum.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums.ListMode;

import java.util.ArrayList;
import java.util.List;

import common.AppTask;
import model.Forum;
import nigerian.job.updates.appachi.R;
import util.ErrorLogger;

/**
 * Lists the forums under "ForumId" of the forum module "ModuleId", the top level when there is
 * no id. A forum with children opens the next level, a leaf forum its topics, both in the root
 * fragment's frame and on its back stack.
 */
public class ForumBrowseFragment extends Fragment {

    public ApplicationContext app;
    public long moduleId;
    public String forumId;
    /**
     * The rows shown, index for index with the adapter's names; null until the load finishes.
     */
    public List<Forum> forums;
    public ListView listView;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (ApplicationContext) getActivity().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        // "-1" is the parent id that addForums gives top-level forums, so a missing ForumId shows
        // the top level.
        forumId = getArguments().getString("ForumId", "-1");
        View view = inflater.inflate(R.layout.forum_topic, container, false);
        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // position indexes forums directly, because show builds forums and the adapter's
                // names in the same loop.
                openForum(forums.get(position));
            }
        });
        new AppTask<Void, Void, List<Forum>>() {
            @Override
            public List<Forum> doInBackground(Void... params) {
                try {
                    // Fetches again even when the forums are cached; this also refreshes the cache
                    // that openForum reads.
                    return app.forumManager.loadForums(moduleId);
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                    // Returning null tells show that the load failed, and show then displays the
                    // error message.
                    return null;
                }
            }

            @Override
            public void onPostExecute(List<Forum> all) {
                // The task may finish after the fragment has been removed; isAdded avoids touching
                // its views and activity then.
                if (isAdded()) {
                    show(all);
                }
            }
        }.execute();
        return view;
    }

    public void show(List<Forum> all) {
        if (all == null) {
            Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        forums = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Forum forum : all) {
            // Keeps only direct children, in the order the server sent them.
            if (forum.parentId.equals(forumId)) {
                forums.add(forum);
                names.add(forum.name);
            }
        }
        // Both row layouts are used with the title view R.id.title, which the ArrayAdapter fills
        // with the names.
        int row = app.themeManager.isDarkTheme() ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light;
        listView.setAdapter(new ArrayAdapter<>(getActivity(), row, R.id.title, names));
        emptyView.setVisibility(forums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A category, or a forum that another names as parent, has children.
     */
    public void openForum(Forum selected) {
        // Scans the whole cached list, so a forum counts as a leaf only when it is not a category
        // and no forum names it as parent.
        boolean hasChildren = selected.isCategory;
        for (Forum forum : app.forumManager.getForumModule(moduleId).forums) {
            hasChildren |= forum.parentId.equals(selected.id);
        }
        Fragment fragment;
        Bundle args = new Bundle();
        if (hasChildren) {
            fragment = new ForumBrowseFragment();
            args.putString("ForumId", selected.id);
            args.putLong("ModuleId", moduleId);
        } else {
            fragment = new ForumTopicFragment();
            // The topic screen reads different argument keys from the browse screen's ModuleId and
            // ForumId.
            args.putString("ARG_FORUM_ID", selected.id);
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putSerializable("ARG_DISPLAY_MODE", ListMode.Browse);
        }
        fragment.setArguments(args);
        // Uses the parent fragment's child manager, so the new screen replaces the root's frame
        // rather than this fragment, and back returns to this level.
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.replace(R.id.forum_browse_root_frame, fragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
