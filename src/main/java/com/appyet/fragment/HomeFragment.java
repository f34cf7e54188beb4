package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.appyet.activity.MainActivity;
import com.appyet.context.ContextEnums;
import com.appyet.data.Module;
import com.appyet.view.RowClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.gallery.HomeListAdapter;
import nigerian.job.updates.appachi.R;

/**
 * The home list that the app opens on: the app's modules, grouped by kind, under a header and a
 * search row. Tapping a module opens it.
 */
public class HomeFragment extends RecyclerFragment {

    /**
     * A row of the home list. type is "_HEADER", "_SEARCH", "_GROUP" or, for a module, its kind;
     * id is the module's.
     */
    public static class HomeItem {
        public Long id;
        public String type;
        public String title;
        public String subtitle;
        public String thumbUrl;
        public String badge;
        public boolean selected;
        public boolean header;
        public List<String> images;

        public HomeItem(String type, Long id, String title) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.header = "_HEADER".equals(type);
        }
    }

    public HomeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container);
        adapter = new HomeListAdapter(app, this, buildItems(null), R.layout.home_list_item, false, app.themeManager.isDarkTheme());
        list.setAdapter(adapter);
        new RowClickListener(list) {
            @Override
            public void onRowClick(int position) {
                HomeItem item = adapter.getItem(position);
                if (!item.type.startsWith("_")) {
                    ((MainActivity) getActivity()).openModule(app.moduleManager.getModule(item.id));
                }
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.analytics.setScreen(ContextEnums.AnalyticsScreen.Home);
        getActivity().setTitle(R.string.app_name);
    }

    /**
     * Shows the modules whose name holds the query, ignoring case; null shows them all.
     */
    public void search(String query) {
        adapter.replaceItems(buildItems(query));
    }

    /**
     * Header, search row, then a group per kind of module, in the settings file's order, with
     * the matching modules; a group with none is left out.
     */
    public List<HomeItem> buildItems(String query) {
        List<HomeItem> items = new ArrayList<>();
        items.add(new HomeItem("_HEADER", null, null));
        items.add(new HomeItem("_SEARCH", null, null));
        List<String> kinds = new ArrayList<>();
        for (Module module : app.moduleManager.modules) {
            if (!kinds.contains(module.type)) {
                kinds.add(module.type);
            }
        }
        for (String kind : kinds) {
            HomeItem group = new HomeItem("_GROUP", null, kind);
            for (Module module : app.moduleManager.modules) {
                if (module.type.equals(kind) && (query == null
                        || module.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) {
                    if (group != null) {
                        items.add(group);
                        group = null;
                    }
                    HomeItem item = new HomeItem(module.type, module.moduleId, module.name);
                    item.images = module.icon == null ? null : Collections.singletonList(module.icon);
                    items.add(item);
                }
            }
        }
        return items;
    }
}
