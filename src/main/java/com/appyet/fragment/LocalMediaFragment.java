/*
 * Shows the device's images and videos in one of two modes, chosen by the "FolderPath" argument.
 * Without it, each of the public Pictures, Movies and DCIM folders gets a header row, followed by
 * rows for itself and its direct subfolders that directly hold media. With it, one folder's media
 * fills a three-column grid under a full-width header. Rows are MediaStoreItems with viewType 0
 * for headers and 1 for entries; the span lookup and the click handler both rely on that split.
 * Tapping a folder row opens a new instance of this fragment with FolderPath set.
 */
package com.appyet.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.appyet.activity.MainActivity;
import com.appyet.context.ContextEnums;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.RowClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.LocalMediaAdapter;
import app.gallery.MediaFolderAdapter;
import nigerian.job.updates.appachi.R;
import util.ErrorLogger;
import util.MimeUtils;

/**
 * A local-media module's screen. Without "FolderPath" it lists the folders of the device's
 * pictures, movies and camera (DCIM) that hold media, a group for each; tapping one opens the
 * same screen for that folder, which shows its media in a grid.
 */
public class LocalMediaFragment extends RecyclerFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container);
        // Arguments must have been set; a missing bundle fails here.
        String folder = getArguments().getString("FolderPath");
        if (folder == null) {
            showFolders();
        } else {
            showMedia(new File(folder));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.analytics.setScreen(ContextEnums.AnalyticsScreen.LocalMedia);
    }

    /**
     * A folder's row shows its first file as cover; its path leads back to the folder.
     */
    public void showFolders() {
        final List<MediaStoreItem> items = new ArrayList<>();
        // The Environment directory names also serve as the group headers' titles.
        for (String group : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM}) {
            File root = Environment.getExternalStoragePublicDirectory(group);
            List<File> folders = new ArrayList<>(Arrays.asList(listSorted(root)));
            // The root goes first so media lying directly in it counts as a folder row. Only one
            // level of subfolders is scanned.
            folders.add(0, root);
            boolean headerAdded = false;
            for (File folder : folders) {
                List<File> media = media(folder);
                if (media.isEmpty()) {
                    continue;
                }
                // The header is added lazily, so a group with no media folder shows nothing at
                // all.
                if (!headerAdded) {
                    items.add(item(0, group, root.getPath()));
                    headerAdded = true;
                }
                // The row's path is its first media file (the cover), not the folder. For example,
                // a cover of .../DCIM/Camera/a.jpg leads back to .../DCIM/Camera.
                MediaStoreItem item = item(1, folder.getName(), media.get(0).getPath());
                item.count = media.size();
                items.add(item);
            }
        }
        list.setAdapter(new MediaFolderAdapter(app, items, R.layout.media_folder_item));
        new RowClickListener(list) {
            @Override
            public void onRowClick(int position) {
                MediaStoreItem item = items.get(position);
                if (item.viewType != 0) {
                    Bundle args = new Bundle(getArguments());
                    // The arguments are copied so whatever else they hold carries over to the new
                    // instance. FolderPath is the parent of the cover file's path.
                    args.putString("FolderPath", new File(item.path).getParent());
                    LocalMediaFragment fragment = new LocalMediaFragment();
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).open(fragment);
                }
            }
        };
    }

    public void showMedia(File folder) {
        final List<MediaStoreItem> items = new ArrayList<>();
        // The header row names the folder being shown.
        items.add(item(0, folder.getName(), folder.getPath()));
        for (File file : media(folder)) {
            MediaStoreItem item = item(1, file.getName(), file.getPath());
            // Files here already passed media()'s image-or-video test, so anything not video is
            // treated as an image.
            item.mediaType = MimeUtils.getMimeType(file.getPath()).startsWith("video") ? "Local.Video" : "Local.Image";
            if (item.mediaType.equals("Local.Video")) {
                // The duration is read from each video's file as the list is built.
                item.duration = readDuration(file);
            }
            items.add(item);
        }
        GridLayoutManager grid = new GridLayoutManager(getActivity(), 3);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills all three columns and every other row takes one cell. So header 0
                // sits alone, and items 1 to 3 form the first grid row.
                return items.get(position).viewType == 0 ? 3 : 1;
            }
        });
        list.setLayoutManager(grid);
        list.setAdapter(new LocalMediaAdapter(app, items, R.layout.media_item));
    }

    /**
     * viewType is 0 for a header and 1 for a folder or file entry.
     */
    public static MediaStoreItem item(int viewType, String name, String path) {
        MediaStoreItem item = new MediaStoreItem();
        item.viewType = viewType;
        item.name = name;
        item.path = path;
        return item;
    }

    /**
     * The folder's images and videos, by name.
     */
    public static List<File> media(File folder) {
        List<File> media = new ArrayList<>();
        for (File file : listSorted(folder)) {
            // Directories get no type and are skipped. The type is judged from the file's path,
            // not its contents.
            String type = file.isFile() ? MimeUtils.getMimeType(file.getPath()) : null;
            if (type != null && (type.startsWith("image") || type.startsWith("video"))) {
                media.add(file);
            }
        }
        return media;
    }

    public static File[] listSorted(File folder) {
        // null means the path is not a readable directory. It is returned as an empty array so
        // callers can loop without checks.
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        // Natural File order sorts by path, which within one folder means by name.
        Arrays.sort(files);
        return files;
    }

    /**
     * The video's length in seconds, from its own metadata; 0 when it can't be read.
     */
    public static int readDuration(File file) {
        // METADATA_KEY_DURATION is in milliseconds, and integer division drops the remainder. For
        // example, "90500" gives 90 seconds.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (Exception ex) {
            // Any failure, such as an unreadable file or a value that isn't a number, is logged
            // and gives 0.
            ErrorLogger.logException(ex);
            return 0;
        } finally {
            try {
                // release frees the retriever's native resources. Its own failure is only logged,
                // so the result already chosen stands.
                retriever.release();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }
}
