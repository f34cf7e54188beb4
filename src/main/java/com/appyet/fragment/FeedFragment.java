/*
 * Loads a module's feed items on a background task and shows them in a pull-to-refresh list.
 * onCreateView reads the module and optional feed id and starts the first load through onRefresh;
 * each load fetches the chosen feeds, merges and sorts their items, and hands them to show if the
 * fragment is still attached. show builds rows with null placeholders and either creates the
 * adapter or swaps its rows.
 */
package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import app.gallery.FeedItemAdapter;
import common.AppTask;
import nigerian.job.updates.appachi.R;
import util.ErrorLogger;

/**
 * A feed module's screen, or one feed's ("FeedId"): fetches the RSS of its feeds and lists the
 * items, newest first, under the header row with an ad slot at AD_POSITION and every AD_EVERY
 * rows after it. Pull to refresh fetches again.
 */
public class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Row index of the first ad slot; the header takes row 0, so three items come before it.
     */
    public static final int AD_POSITION = 4;
    /**
     * Distance between ad slots: they fall at rows 4, 14, 24 and so on.
     */
    public static final int AD_EVERY = 10;

    public ApplicationContext app;
    public Module module;
    /**
     * -1 means every feed of the module.
     */
    public long feedId;
    public FeedItemAdapter adapter;
    public RecyclerView list;
    public SwipeRefreshLayout swipeRefresh;
    public AppTask<Void, Void, List<FeedItem>> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (ApplicationContext) getActivity().getApplicationContext();
        module = app.moduleManager.getModule(getArguments().getLong("ModuleId"));
        // With no FeedId argument this is -1, so the whole module is loaded.
        feedId = getArguments().getLong("FeedId", -1);
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.recycler_list, container, false);
        swipeRefresh.setOnRefreshListener(this);
        list = swipeRefresh.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        onRefresh();
        return swipeRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.analytics.setScreen(ContextEnums.AnalyticsScreen.FeedArticleView);
    }

    @Override
    public void onRefresh() {
        loadTask = new AppTask<Void, Void, List<FeedItem>>() {
            @Override
            public List<FeedItem> doInBackground(Void... params) {
                List<FeedItem> items = new ArrayList<>();
                for (Feed feed : module.feeds) {
                    if (feedId == -1 || feed.feedId == feedId) {
                        // Each feed is tried on its own: one that fails to load or parse is logged
                        // and the rest are still shown.
                        try {
                            items.addAll(fetch(feed));
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }
                }
                Collections.sort(items, new Comparator<FeedItem>() {
                    @Override
                    public int compare(FeedItem a, FeedItem b) {
                        // An item without pubDate counts as the epoch, so it sinks below items
                        // with later dates.
                        long x = a.pubDate == null ? 0 : a.pubDate.getTime(), y = b.pubDate == null ? 0 : b.pubDate.getTime();
                        // y before x gives descending order, newest first.
                        return Long.compare(y, x);
                    }
                });
                return items;
            }

            @Override
            public void onPostExecute(List<FeedItem> items) {
                // If the fragment was detached during the load, the result is dropped instead of
                // touching views that are gone.
                if (isAdded()) {
                    show(items);
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Lays the items out as rows: null for the header at 0 and for each ad slot.
     */
    public void show(List<FeedItem> items) {
        List<FeedItem> rows = new ArrayList<>();
        rows.add(null);
        for (FeedItem item : items) {
            // Example with 12 items: header at 0, items at 1 to 3, an ad slot at 4, the other nine
            // items at 5 to 13. A slot is only added before an item, so none trails the last item,
            // and three items or fewer get none.
            if (rows.size() >= AD_POSITION && (rows.size() - AD_POSITION) % AD_EVERY == 0) {
                rows.add(null);
            }
            rows.add(item);
        }
        swipeRefresh.setRefreshing(false);
        // On a refresh the existing adapter keeps its module and layout; only its rows change.
        if (adapter != null) {
            adapter.setItems(rows);
            return;
        }
        // The adapter looks feeds and modules up by id; only this module is in scope.
        Hashtable<Long, Feed> feedsById = new Hashtable<>();
        for (Feed feed : module.feeds) {
            feedsById.put(feed.feedId, feed);
        }
        Hashtable<Long, Module> modulesById = new Hashtable<>();
        modulesById.put(module.moduleId, module);
        // A module without Layout falls back to "LIST".
        String layout = module.layout != null ? module.layout : "LIST";
        adapter = new FeedItemAdapter(app, rows, module, feedsById, modulesById,
                R.layout.feeditem_list_item_classic_mg_card_light, R.layout.feeditem_grid_item, 0,
                module.titleOnly, module.expanded, layout, false, AD_POSITION);
        list.setAdapter(adapter);
    }

    /**
     * Reads one RSS 2.0 feed: title, link, description as snippet, pubDate, the enclosure, the
     * duration in seconds or h:mm:ss, and up to three media thumbnails. An item's id comes from its
     * link, else its title, else its description.
     */
    public static List<FeedItem> fetch(Feed feed) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(feed.url).openConnection();
        List<FeedItem> items = new ArrayList<>();
        // Locale.US lets English day and month names parse on any device locale; a date that does
        // not match throws, and the caller drops the whole feed.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            FeedItem item = null;
            // item is null outside an item element, so channel-level title and link tags are
            // ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && "item".equals(name)) {
                    item = new FeedItem();
                    item.feed = feed;
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    String key = item.link != null ? item.link : item.title != null ? item.title : item.snippet;
                    // Feed id in the high 32 bits, key hash in the low 32; the mask stops a
                    // negative hash from filling the high bits with ones. Example: feed 3 with
                    // hash -1 gives 0x3FFFFFFFF. Two entries of one feed with the same link share
                    // an id and so are equal.
                    item.feedItemId = (feed.feedId << 32) | (key.hashCode() & 0xffffffffL);
                    items.add(item);
                    item = null;
                } else if (event == XmlPullParser.START_TAG && item != null) {
                    if ("enclosure".equals(name)) {
                        item.enclosureLink = parser.getAttributeValue(null, "url");
                        item.enclosureType = parser.getAttributeValue(null, "type");
                        String length = parser.getAttributeValue(null, "length");
                        // A non-numeric length throws and drops the whole feed.
                        item.enclosureLength = length == null ? null : Long.valueOf(length);
                    } else if ("media:thumbnail".equals(name)) {
                        String url = parser.getAttributeValue(null, "url");
                        // A fourth or later thumbnail is ignored.
                        if (item.thumbnail == null) {
                            item.thumbnail = url;
                        } else if (item.thumbnail1 == null) {
                            item.thumbnail1 = url;
                        } else if (item.thumbnail2 == null) {
                            item.thumbnail2 = url;
                        }
                    } else if ("title".equals(name)) {
                        item.title = parser.nextText().trim();
                    } else if ("link".equals(name)) {
                        item.link = parser.nextText().trim();
                    } else if ("description".equals(name)) {
                        // HTML in the description is reduced to plain text.
                        item.snippet = android.text.Html.fromHtml(parser.nextText()).toString().trim();
                    } else if ("pubDate".equals(name)) {
                        item.pubDate = rfc822.parse(parser.nextText().trim());
                    } else if ("itunes:duration".equals(name)) {
                        int seconds = 0;
                        // Each part multiplies the running total by 60: "1:02:03" gives
                        // (1*60+2)*60+3 = 3723 seconds, "2:05" gives 125, and "95" gives 95.
                        for (String part : parser.nextText().trim().split(":")) {
                            seconds = seconds * 60 + Integer.parseInt(part);
                        }
                        item.enclosureDuration = seconds;
                    }
                }
            }
        } finally {
            // Runs even when reading or parsing throws.
            connection.disconnect();
        }
        return items;
    }
}
