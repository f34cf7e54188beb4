/*
 * Robolectric tests of the feed list adapter. One test seeds ExoPlayer's download index, opens
 * module 2's feed screen and checks the fetched rows, the ad slot, the view types and each row's
 * download state. The others build adapters directly over hand-made items to check view types for
 * each layout style and the change notices sent when items are added, removed or updated. Null
 * entries in an adapter's item list fill non-item slots such as the first row and the ad slot.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.fragment.FeedFragment;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadProgress;
import com.google.android.exoplayer2.offline.DownloadRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import nigerian.job.updates.appachi.R;

public class FeedItemAdapterTest extends AppTest {

    /**
     * These two addresses serve as both id and URI of the seeded downloads, so the feed rows with
     * these enclosures pick up the seeded states.
     */
    public static final String PODCAST = "http://127.0.0.1:18081/talk/1.mp3";
    public static final String VIDEO = "http://127.0.0.1:18081/talk/2.mp4";

    /**
     * Writes a download record straight into ExoPlayer's download index with the given state and
     * percent; the other numbers are start and update times of 0, content length 100, and stop and
     * failure reasons of 0.
     */
    public void putDownload(String url, int state, float percent) throws Exception {
        DownloadProgress progress = new DownloadProgress();
        progress.percentDownloaded = percent;
        new DefaultDownloadIndex(new ExoDatabaseProvider(app)).putDownload(new Download(
                new DownloadRequest.Builder(url, Uri.parse(url)).build(), state, 0, 0, 100, 0, 0, progress));
    }

    /**
     * Finds the bound row holder for an item through its index in the adapter's list; a row that
     * is not laid out gives null.
     */
    public static FeedItemAdapter.FeedItemHolder row(RecyclerView list, FeedItem item) {
        FeedItemAdapter adapter = (FeedItemAdapter) list.getAdapter();
        return (FeedItemAdapter.FeedItemHolder) list.findViewHolderForAdapterPosition(adapter.getItems().indexOf(item));
    }

    @Test
    public void feedScreenShowsTheFetchedItemsWithAdsEnclosuresAndDownloadState() throws Exception {
        // the manager queues running downloads as it starts, so the index is written after that
        waitFor("the download manager", () -> ExoDownLoadManger.getSingle().downloadManager.isInitialized());
        // 42.9 percent is seeded so the bar's expected 42 shows the fraction is dropped.
        putDownload(PODCAST, Download.STATE_DOWNLOADING, 42.9f);
        putDownload(VIDEO, Download.STATE_COMPLETED, 100f);
        MainActivity activity = startApp();
        activity.openModule(app.moduleManager.getModule(2));
        FeedFragment[] screen = new FeedFragment[1];
        waitFor("feed items", () -> (screen[0] = find(activity, FeedFragment.class)) != null && screen[0].adapter != null);
        FeedItemAdapter adapter = screen[0].adapter;
        List<FeedItem> rows = adapter.getItems();
        assertNull(rows.get(0));
        assertNull(rows.get(FeedFragment.AD_POSITION));
        // Eight rows: nulls at index 0 and at the ad position fill the non-item slots.
        assertEquals(8, rows.size());
        List<String> titles = new ArrayList<>();
        for (FeedItem item : rows) {
            titles.add(item == null ? null : item.getTitle());
        }
        // The item at index 7 is present but has no title, so its entry here is null.
        assertEquals(Arrays.asList(null, "Acing the panel interview", "Graduate trainee, commercial bank", "A day on an oil rig", null,
                "Offshore technician, Port Harcourt", "Accountant, Abuja", null), titles);
        // an item with only a description keeps its feed's items
        assertEquals("Walk-in interviews for sales staff in Ibadan this Friday.", rows.get(7).getSnippet());

        RecyclerView list = screen[0].list;
        // The drawn texts include a title, the feed and module names, and 25:30, a duration shown
        // as m:ss.
        assertTrue(texts(list).containsAll(List.of("Acing the panel interview", "Job openings", "Career talk", "25:30")));
        View banner = list.findViewHolderForAdapterPosition(FeedFragment.AD_POSITION).itemView.findViewById(R.id.ad_view_layout);
        // The ad slot's layout holds one child, the banner.
        assertEquals(1, ((android.view.ViewGroup) banner).getChildCount());
        // three thumbnails make a grid row
        assertEquals(6, adapter.getItemViewType(5));
        assertEquals(18, adapter.getItemViewType(6));

        // The podcast row is the downloading one, so its progress bar and podcast controls are
        // shown.
        FeedItemAdapter.FeedItemHolder podcast = row(list, rows.get(1));
        assertEquals(Download.STATE_DOWNLOADING, rows.get(1).DownloadState);
        assertEquals(View.VISIBLE, podcast.downloadProgress.getVisibility());
        assertEquals(42, (int) podcast.downloadProgress.getProgress());
        assertEquals(View.VISIBLE, podcast.podcastLayout.getVisibility());

        FeedItemAdapter.FeedItemHolder video = row(list, rows.get(3));
        assertEquals(Download.STATE_COMPLETED, rows.get(3).DownloadState);
        assertEquals(View.VISIBLE, video.downloadIcon.getVisibility());
        assertEquals(View.GONE, video.downloadProgress.getVisibility());
        // Over an hour, the media length is shown as h:mm:ss.
        assertEquals("1:02:05", video.mediaInfoText.getText().toString());

        // An item with no seeded download keeps state -1 and hides the whole download area.
        assertEquals(-1, rows.get(2).DownloadState);
        assertEquals(View.GONE, row(list, rows.get(2)).downloadWrap.getVisibility());
    }

    /**
     * Builds a bare item in module 2's first feed, taking up to three thumbnail addresses in
     * order; missing ones stay null.
     */
    public FeedItem item(long id, String... thumbnails) {
        FeedItem item = new FeedItem();
        item.feedItemId = id;
        item.feed = app.moduleManager.getModule(2).feeds.get(0);
        item.title = "item " + id;
        item.thumbnail = thumbnails.length > 0 ? thumbnails[0] : null;
        item.thumbnail1 = thumbnails.length > 1 ? thumbnails[1] : null;
        item.thumbnail2 = thumbnails.length > 2 ? thumbnails[2] : null;
        return item;
    }

    /**
     * Builds the adapter straight over the given items, with module 2 and its first feed as the
     * only lookup entries, so no screen or load is needed; style names the layout style under
     * test.
     */
    public FeedItemAdapter adapter(String style, FeedItem... items) {
        Module module = app.moduleManager.getModule(2);
        Hashtable<Long, Feed> feeds = new Hashtable<>();
        feeds.put(module.feeds.get(0).feedId, module.feeds.get(0));
        Hashtable<Long, Module> modules = new Hashtable<>();
        modules.put(module.moduleId, module);
        return new FeedItemAdapter(app, Arrays.asList(items), module, feeds, modules, R.layout.feeditem_list_item_classic_mg_card_light,
                R.layout.feeditem_grid_item, 0, false, false, style, false, 2);
    }

    @Test
    public void viewTypesFollowTheLayoutStyleAndNullRows() {
        FeedItem grid = item(1, "http://a", "http://b", "http://c");
        FeedItem plain = item(2, "http://a");
        FeedItemAdapter magazine = adapter("CARD_MAGAZINE", null, grid, null, plain);
        // A null row gets -1 here, and a row with three thumbnails gets a different type from a
        // row with one.
        assertEquals(-1, magazine.getItemViewType(0));
        assertEquals(8, magazine.getItemViewType(1));
        assertEquals(0, magazine.getItemViewType(2));
        assertEquals(20, magazine.getItemViewType(3));
        // A style name the adapter does not know still yields view types, 2 and 1 here, instead of
        // failing.
        FeedItemAdapter unknown = adapter("SOMETHING_ELSE", grid, plain);
        assertEquals(2, unknown.getItemViewType(0));
        assertEquals(1, unknown.getItemViewType(1));
        // Changing the app's actionBarMode to 2 moves a null row's type from -1 to -2.
        app.actionBarMode = 2;
        assertEquals(-2, magazine.getItemViewType(0));
    }

    @Test
    public void addRemoveAndUpdateAnnounceTheirPositions() {
        FeedItemAdapter adapter = adapter("LIST", null, item(1), item(2));
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("changed " + start + "+" + count);
            }
        });
        // Appending two items after three rows announces an insert of 2 at position 3.
        adapter.addItems(List.of(item(3), item(4)));
        // A new object with id 2 still removes the row at index 2, so the adapter does not match
        // items only by reference.
        adapter.removeItem(item(2));
        adapter.updateItem(item(4));
        adapter.addItems(new ArrayList<>());
        // Removal also reports a change from its position on (changed 2+4), updating item 4 at
        // index 3 reports changed 3+1, and adding an empty list reports nothing.
        assertEquals(List.of("inserted 3+2", "removed 2+1", "changed 2+4", "changed 3+1"), events);
        assertEquals(4, adapter.getItemCount());
    }
}
