/*
 * Lists the files in the app's own external Downloads folder and lets a row's popup menu open or
 * delete that file. The list is read once, when the view is created, sorted, and handed to a
 * FileListAdapter that reports row taps back here. Opening goes through a FileProvider content URI
 * with a MIME type taken from the file's path. Deleting removes the row only when the file was
 * actually deleted.
 */
package com.appyet.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.FileListAdapter;
import nigerian.job.updates.appachi.R;
import util.MimeUtils;

/**
 * The files of the app's download folder, by name. A row's menu opens the file or deletes it.
 */
public class FilesFragment extends RecyclerFragment implements FileListAdapter.OnFileClickListener {

    public FileListAdapter adapter;

    public static File getDownloadFolder(ApplicationContext app) {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container);
        // listFiles gives null when the folder is missing or can't be read, so an empty array is
        // used and the list starts empty.
        File[] found = getDownloadFolder(app).listFiles();
        // The array is copied into an ArrayList, a list that can grow or shrink, before it goes to
        // the adapter.
        List<File> files = new ArrayList<>(Arrays.asList(found != null ? found : new File[0]));
        // A null comparator sorts by File's natural order, its path. Inside one folder that is the
        // file name, for example "a.pdf" before "b.pdf".
        files.sort(null);
        adapter = new FileListAdapter(app, files, R.layout.file_list_item);
        adapter.setListener(this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.analytics.setScreen(ContextEnums.AnalyticsScreen.Files);
    }

    @Override
    public void onItemClick(int position, View view) {
        final File file = adapter.getFile(position);
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenu().add(R.string.open);
        menu.getMenu().add(R.string.delete);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Menu items are added without ids, so the choice is matched by its title text.
                // Any item other than Open is Delete.
                if (item.getTitle().equals(getString(R.string.open))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URI authority is the package name plus ".files". getUriForFile throws
                    // IllegalArgumentException for a file outside that provider's configured
                    // paths.
                    intent.setDataAndType(FileProvider.getUriForFile(app, app.getPackageName() + ".files", file),
                            MimeUtils.getMimeType(file.getPath()));
                    // Without this flag the receiving app gets no read access to the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // No app on the device views this type.
                        Toast.makeText(getActivity(), R.string.no_viewer, Toast.LENGTH_LONG).show();
                    }
                } else if (file.delete()) {
                    // Reached only when delete() returned true. A failed delete leaves the row in
                    // place.
                    adapter.removeFile(file);
                }
                // Returning true marks the menu click as handled.
                return true;
            }
        });
        menu.show();
    }
}
