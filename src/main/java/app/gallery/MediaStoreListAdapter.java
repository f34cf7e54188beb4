/*
 * Feeds a RecyclerView with local media rows. Each MediaStoreItem's own viewType field picks
 * between a group bar header (0) and a media item with name, duration and thumbnail (any other
 * value). Media thumbnails load through Fresco from a chain of sources: the file on disk, the
 * stored thumbnail URL, then a default image URI from the application context. After each load a
 * listener checks whether the file still exists and, if it does not, reports it to FileUtil. The
 * items list is held by reference and never changed here.
 */
package app.gallery;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import imagelistener.ImageLoadListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;
import util.DateUtils2;
import util.FileUtil;
import nigerian.job.updates.appachi.R;

public class MediaStoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int itemLayoutRes;
    public List<MediaStoreItem> items;
    public final ApplicationContext context;
    /**
     * Fixed at 200 by 200 pixels, not dp, so the decode size is the same at every screen density.
     */
    public final ResizeOptions thumbResize;

    public MediaStoreListAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutRes) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;

        thumbResize = new ResizeOptions(200, 200);
    }

    /**
     * Returns null when there is no list; otherwise it indexes the list directly, so an
     * out-of-range position throws.
     */
    public MediaStoreItem getItem(int position) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item supplies its own view type. onCreateViewHolder treats 0 as a group bar and
        // every other value as a media item.
        return this.items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the same view type onCreateViewHolder used, so each cast matches the holder
        // made for this position.
        if (getItemViewType(position) == 0) {
            GroupBarViewHolder headerHolder = (GroupBarViewHolder) holder;
            MediaStoreItem item = items.get(position);
            headerHolder.title.setText(item.name);

        } else {
            MediaItemViewHolder viewHolder = (MediaItemViewHolder) holder;
            MediaStoreItem item = items.get(position);

            // A null item hides name and duration instead of leaving stale text from the row this
            // holder showed before.
            if (item != null) {
                viewHolder.title.setText(item.name);
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.duration.setText(DateUtils2.formatDuration(item.duration));
                viewHolder.duration.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.duration.setVisibility(View.GONE);
            }

            // Text colors follow the current theme on every bind.
            if (viewHolder.title != null) {
                if (context.themeManager.isDarkTheme()) {
                    viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.duration.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    viewHolder.duration.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Requests are built in a fixed order: the media file itself, then the stored
            // thumbnail when it is non-empty, then a URI that getDefaultImageUri derives from the
            // name. They are handed to the controller in that order.
            List<ImageRequest> requests = new ArrayList<>();
            ImageRequest request;
            // uri is assigned exactly once, which makes it effectively final so the anonymous
            // listener below can capture it. Assigning it a second time would not compile.
            Uri uri;

            uri = Uri.fromFile(new File(items.get(position).path));
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(thumbResize)
                    .build();
            requests.add(request);

            // Only a non-empty thumbnail URL adds a request, so each row has two or three
            // requests.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(thumbResize)
                        .build();
                requests.add(request);
            }

            request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getDefaultImageUri(item.name)))
                    .setResizeOptions(thumbResize)
                    .build();
            requests.add(request);

            ImageRequest[] requestArray =
                    requests.toArray(new ImageRequest[requests.size()]);
            // Fresco tries the requests in order and shows the first available one, so the file
            // itself wins whenever it loads. setOldController lets the holder's current controller
            // be reused.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requestArray, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(viewHolder.thumb.getController())
                    .setControllerListener(new ImageLoadListener() {
                        // Called after each load whatever its outcome. It records the path as
                        // missing only when no file exists at the media path URI.
                        @Override
                        public void onLoadFinished(String id, int code, boolean success, String message) {
                            if (!FileUtil.exists(uri)) {
                                FileUtil.handleMissing(FileUtil.createKey(uri.toString()), uri.toString());
                            }
                        }
                    })
                    .build();
            viewHolder.thumb.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the group bar layout, with its tag tinted in the primary color once at
        // creation. Any other type uses the item layout passed to the constructor.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            GroupBarViewHolder holder = new GroupBarViewHolder(v);
            v.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutRes, parent, false);
            return new MediaItemViewHolder(view);
        }
    }

    public static class GroupBarViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupBarViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Caches the name, thumbnail and duration views so binds avoid repeated lookups.
     */
    public static class MediaItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SimpleDraweeView thumb;
        public TextView duration;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.media_file_name);
            thumb = itemView.findViewById(R.id.media_file_image);
            duration = itemView.findViewById(R.id.media_folder_duration);
        }
    }
}
