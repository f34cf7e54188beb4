package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.view.RowClickListener;

import java.util.ArrayList;
import java.util.List;

import app.gallery.ExploreListAdapter;
import nigerian.job.updates.appachi.R;

/**
 * An explore module's screen: every feed of the app's feed modules, grouped by module. Tapping a
 * feed opens its items.
 */
public class ExploreFragment extends Fragment {

    /**
     * A row: "_HEADER", "_SEARCH", "_GROUP" (a feed module) or a feed.
     */
    public static class ExploreItem {
        public String type;
        public String title;
        public String badge;
        public boolean selected;
        public List<String> images;
        public long moduleId, feedId;

        public ExploreItem(String type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    public ApplicationContext app;
    public ExploreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (ApplicationContext) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.recycler_list, container, false);
        ((SwipeRefreshLayout) view).setEnabled(false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<ExploreItem> items = new ArrayList<>();
        items.add(new ExploreItem("_HEADER", null));
        items.add(new ExploreItem("_SEARCH", null));
        for (Module module : app.moduleManager.modules) {
            if (module.feeds.isEmpty()) {
                continue;
            }
            items.add(new ExploreItem("_GROUP", module.name));
            for (Feed feed : module.feeds) {
                ExploreItem item = new ExploreItem("Feed", feed.title);
                item.moduleId = module.moduleId;
                item.feedId = feed.feedId;
                item.images = app.getFeedIconUrls(module, feed, ContextEnums.ImageSizeType.Small);
                items.add(item);
            }
        }
        adapter = new ExploreListAdapter(app, this, items, R.layout.home_list_item);
        list.setAdapter(adapter);
        new RowClickListener(list) {
            @Override
            public void onRowClick(int position) {
                ExploreItem item = adapter.getItem(position);
                if (!item.type.startsWith("_")) {
                    Bundle args = new Bundle();
                    args.putLong("ModuleId", item.moduleId);
                    args.putLong("FeedId", item.feedId);
                    FeedFragment fragment = new FeedFragment();
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).open(fragment);
                }
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.analytics.setScreen(ContextEnums.AnalyticsScreen.Explore);
    }
}
