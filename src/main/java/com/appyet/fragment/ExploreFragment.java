/*
 * Builds the explore list once per view: a header row, a search row, then for each module that has
 * feeds a group row followed by one row per feed with its icon addresses. A tap on a feed row
 * opens a FeedFragment for that feed; header, search and group rows ignore taps.
 */
package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.appyet.activity.MainActivity;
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
public class ExploreFragment extends RecyclerFragment {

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

    public ExploreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container);
        List<ExploreItem> items = new ArrayList<>();
        items.add(new ExploreItem("_HEADER", null));
        items.add(new ExploreItem("_SEARCH", null));
        for (Module module : app.moduleManager.modules) {
            // Modules with no feeds get no group row. Example: module A with two feeds, B with
            // none and C with one give seven rows: header, search, A, two feeds, C, one feed.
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
                // Only feed rows have a type without the leading underscore.
                if (!item.type.startsWith("_")) {
                    Bundle args = new Bundle();
                    // These are the keys FeedFragment reads to pick the module and narrow it to
                    // one feed.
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
        // Reports the explore screen on every resume, so returning from a feed counts again.
        app.analytics.setScreen(ContextEnums.AnalyticsScreen.Explore);
    }
}
