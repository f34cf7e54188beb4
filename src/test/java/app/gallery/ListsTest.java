/*
 * Drives the app's list screens under Robolectric through MainActivity: the home module list with
 * its search box, the explore list of feeds, the downloaded files list with its row menu, and the
 * local media folders. Each test starts the app, opens a module by id through the module manager
 * where needed, then polls with waitFor because the lists fill from background work. Rows are
 * found and checked by their shown texts, and adapters are rebound by hand to check what a reused
 * row shows. The two static helpers tap a row by its text and make files of a given size on disk.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.fragment.ExploreFragment;
import com.appyet.fragment.FeedFragment;
import com.appyet.fragment.FilesFragment;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.LocalMediaFragment;
import com.appyet.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import nigerian.job.updates.appachi.R;

public class ListsTest extends AppTest {

    /**
     * Only rows attached to the RecyclerView are searched, so an item scrolled out of view is not
     * found. The first child whose texts include the exact string is clicked. On a miss, the
     * AssertionError lists every shown text of the list, so the failure shows what was there.
     */
    public static void click(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * The parent folders are made first. setLength gives the file exactly that many bytes without
     * writing any content, so a size such as 1572864 costs no real data. An existing file of that
     * name is resized, not replaced.
     */
    public static File file(File folder, String name, long size) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    @Test
    public void homeSearchFiltersTheModulesAndATapOpensOne() {
        MainActivity activity = startApp();
        HomeFragment home = find(activity, HomeFragment.class);
        // The adapter fills its rows after start, so the check waits until the list has children.
        waitFor("home rows", () -> home.list.getChildCount() > 0);
        // Pins the view type at each of the first four positions, so a change in the order of the
        // home rows or in the adapter's types fails here.
        assertEquals(List.of(0, 3, 2, 1), List.of(home.adapter.getItemViewType(0), home.adapter.getItemViewType(1),
                home.adapter.getItemViewType(2), home.adapter.getItemViewType(3)));
        // a row that showed an icon, bound again to a module without one, hides its thumbnail
        home.adapter.getItem(3).images = null;
        // Binding the holder that already shows position 3 again, straight through the adapter,
        // reuses the same views. That is how a recycled row can keep stale state.
        home.adapter.onBindViewHolder(home.list.findViewHolderForAdapterPosition(3), 3);
        assertEquals(View.GONE, ((HomeListAdapter.ItemViewHolder) home.list.findViewHolderForAdapterPosition(3)).thumb.getVisibility());
        ClearableEditText search = activity.findViewById(R.id.search_edittext);
        // The query is padded and in upper case. The expected rows are the query as typed, then
        // the Feed and Job news rows, so the filter is expected to ignore case and the outer
        // spaces.
        search.setText(" NEWS ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("filtered rows", () -> texts(home.list).equals(List.of(" NEWS ", "Feed", "Job news")));
        // Calling the clear listener directly stands in for tapping the box's clear button. The
        // full list is back once the Gallery row shows again.
        search.listener.didClearText();
        waitFor("all rows", () -> texts(home.list).contains("Gallery"));

        click(home.list, "Job news");
        // Tapping a module row is expected to bring up a FeedFragment, which find looks for among
        // nested fragments too.
        waitFor("feed screen", () -> find(activity, FeedFragment.class) != null);
    }

    @Test
    public void exploreListsTheFeedsByModuleAndATapOpensAFeedsItems() {
        MainActivity activity = startApp();
        // Module id 3 is the one that opens ExploreFragment here.
        activity.openModule(app.moduleManager.getModule(3));
        // A one-element array lets the waitFor lambda keep the fragment it finds, since a lambda
        // can only read effectively final locals.
        ExploreFragment[] explore = new ExploreFragment[1];
        waitFor("explore rows", () -> (explore[0] = find(activity, ExploreFragment.class)) != null
                && texts(activity.findViewById(R.id.list)).contains("Career talk"));
        RecyclerView list = activity.findViewById(R.id.list);
        // The list shows exactly these texts in this order, while the adapter has at least five
        // positions (items 3 and 4 are used below). So some rows carry no shown text.
        assertEquals(List.of("Job news", "Job openings", "Career talk"), texts(list));
        assertEquals(2, explore[0].adapter.getItem(3).images.size());
        // a row that showed an icon, bound again to a feed without one, hides its thumbnail
        explore[0].adapter.getItem(4).images = new ArrayList<>();
        // As on the home screen, the holder showing position 4 is rebound in place, so its old
        // thumbnail state must be cleared.
        explore[0].adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(4), 4);
        assertEquals(View.GONE, ((ExploreListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(4)).thumb.getVisibility());

        click(list, "Career talk");
        FeedFragment[] feed = new FeedFragment[1];
        // The feed screen's adapter is set only after its items load, so the test waits for both
        // the fragment and a non-null adapter before counting.
        waitFor("one feed's items", () -> (feed[0] = find(activity, FeedFragment.class)) != null && feed[0].adapter != null);
        assertEquals(3, feed[0].adapter.getItemCount());
    }

    @Test
    public void filesShowNameSizeAndTypeAndTheirMenuOpensOrDeletes() throws Exception {
        // The files are made before the app starts, so the first listing of the download folder
        // already finds them.
        File folder = FilesFragment.getDownloadFolder(app);
        file(folder, "cv.pdf", 1572864);
        file(folder, "interview.mp3", 2048);
        File note = file(folder, "note.txt", 1024);
        file(folder, "notes.xyz", 10);
        MainActivity activity = startApp();
        activity.openModule(app.moduleManager.getModule(4));
        waitFor("files", () -> find(activity, FilesFragment.class) != null);
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("rows", () -> list.getChildCount() == 4);
        // Expected sizes: 1572864 bytes (1.5 × 1048576) shows as "1.5 MB" and 2048 as "2 KB", but
        // 1024 itself stays "1024 B". containsAll leaves the row order unchecked, and the size of
        // the 10-byte file is not asserted.
        assertTrue(texts(list).containsAll(List.of("cv.pdf", "1.5 MB", "interview.mp3", "2 KB", "note.txt", "1024 B", "notes.xyz")));

        // The third row is note.txt, as the delete below shows. Its context button opens the row's
        // popup menu.
        list.getChildAt(2).findViewById(R.id.context).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the first item, Open, instead of tapping a
        // shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Robolectric records started intents instead of launching them. The text/plain type is
        // expected to follow from the .txt name.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());

        // The second item of the same menu deletes. The file is gone as soon as the call returns,
        // but the row leaves the list only after the list updates, hence the wait.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertFalse(note.exists());
        waitFor("row removed", () -> list.getChildCount() == 3);

        // with no viewer for the type on the device, Open tells the user
        shadowOf(app).checkActivities(true);
        // After the delete, the third row is the notes.xyz row.
        list.getChildAt(2).findViewById(R.id.context).performClick();
        PopupMenu unknown = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(unknown).getOnMenuItemClickListener().onMenuItemClick(unknown.getMenu().getItem(0));
        assertEquals(app.getString(R.string.no_viewer), ShadowToast.getTextOfLatestToast());

        // the tinted row of a PDF, bound again to an audio file, shows its icon untinted
        FileListAdapter.FileViewHolder row = (FileListAdapter.FileViewHolder) list.findViewHolderForAdapterPosition(0);
        ((FileListAdapter) list.getAdapter()).onBindViewHolder(row, 1);
        // A null color filter shows that the PDF row's tint was removed when the row was rebound.
        assertNull(row.icon.getColorFilter());
    }

    @Test
    public void localMediaListsFoldersThenAFoldersMediaWithVideoDurations() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        file(new File(pictures, "Holiday"), "beach.png", 10);
        file(new File(pictures, "Holiday"), "sunset.jpg", 10);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File clip = file(movies, "clip.mp4", 10);
        // Two images go under Pictures/Holiday, one clip directly in Movies and one image under
        // DCIM/Camera. The .txt file in Movies is expected not to count.
        file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "IMG_0001.jpg", 10);
        file(movies, "notes.txt", 10);
        // Robolectric's retriever returns 65000 ms for the clip's path. The media list is expected
        // to show this as 1:05, since 65 s is 1 minute 5 seconds.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        MainActivity activity = startApp();
        activity.openModule(app.moduleManager.getModule(5));
        waitFor("folders", () -> find(activity, LocalMediaFragment.class) != null);
        RecyclerView list = activity.findViewById(R.id.list);
        // By the expected texts, the six rows are a heading per storage directory, each followed
        // by one folder row with its name and media count. Files lying straight in Movies get a
        // folder row named Movies.
        waitFor("rows", () -> list.getChildCount() == 6);
        assertEquals(List.of(Environment.DIRECTORY_PICTURES, "Holiday", "2", Environment.DIRECTORY_MOVIES, "Movies", "1",
                Environment.DIRECTORY_DCIM, "Camera", "1"), texts(list));

        // By the texts above, the fourth child is the Movies folder row.
        list.getChildAt(3).performClick();
        waitFor("media", () -> texts(activity.findViewById(R.id.list)).contains("1:05"));
        // Only the clip and its duration are listed under the folder name; notes.txt is left out
        // here as well.
        assertEquals(List.of("Movies", "1:05"), texts(activity.findViewById(R.id.list)));
    }
}
