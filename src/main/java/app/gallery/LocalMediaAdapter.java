/*
 * Shows local media-store items in a RecyclerView as section headers and thumbnail cells, choosing
 * the view type from each item's own viewType field. A header row shows the item's name. A media
 * cell loads an image through Fresco, trying the file on disk, then a thumbnail URL, then a
 * default image derived from the name. Video cells also show a formatted duration. After every
 * image load, a listener checks whether the local file still exists and reports it through
 * FileUtil if it is gone.
 */
package app.gallery;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import util.DateUtils2;
import util.FileUtil;

import nigerian.job.updates.appachi.R;

public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int itemLayoutId;

    public final ApplicationContext appContext;
    public final ResizeOptions resizeOptions;
    /**
     * Stored by reference and may be null. getItem and getItemCount treat null as an empty list.
     */
    public List<MediaStoreItem> items;

    public LocalMediaAdapter(final ApplicationContext appContext, List<MediaStoreItem> items, int itemLayoutId) {
        this.appContext = appContext;
        this.items = items;
        this.itemLayoutId = itemLayoutId;

        // Fixed 200 by 200 pixel decode size, with no density conversion, used for every request
        // in a cell.
        this.resizeOptions = new ResizeOptions(200, 200);
    }

    /**
     * Returns null only when there is no list at all. An out-of-range position still throws from
     * List.get.
     */
    public MediaStoreItem getItem(int position) {
        if (items == null) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Value 0 means a header. Any other value is a media cell; onCreateViewHolder and
        // onBindViewHolder both depend on this split.
        final MediaStoreItem item = items.get(position);

        return item.viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            MediaHeaderHolder mediaHeaderHolder = (MediaHeaderHolder) holder;
            mediaHeaderHolder.title.setText(items.get(position).name);
        } else {
            final MediaItemHolder mediaItemHolder = (MediaItemHolder) holder;
            final MediaStoreItem item = items.get(position);

            if (item != null) {
                // The name is written but the view is always hidden, so it is only kept up to date
                // for layouts that might show it.
                mediaItemHolder.fileName.setText(item.name);
                mediaItemHolder.fileName.setVisibility(View.GONE);

                // mediaType is compared by calling equals on it, so it must not be null for media
                // rows. Only the value "Local.Video" shows the duration overlay.
                if (item.mediaType.equals("Local.Video")) {
                    mediaItemHolder.infoText.setText(DateUtils2.formatDuration(item.duration));
                    mediaItemHolder.infoText.setVisibility(View.VISIBLE);
                    mediaItemHolder.infoContainer.setVisibility(View.VISIBLE);
                } else {
                    mediaItemHolder.infoText.setVisibility(View.GONE);
                    mediaItemHolder.infoContainer.setVisibility(View.GONE);
                }
            } else {
                mediaItemHolder.fileName.setVisibility(View.GONE);
                mediaItemHolder.infoText.setVisibility(View.GONE);
                mediaItemHolder.infoContainer.setVisibility(View.GONE);
            }

            // The colour is applied after the item branches, so it is set even while the name is
            // hidden.
            if (mediaItemHolder.fileName != null) {
                if (this.appContext.themeManager.isDarkTheme()) {
                    mediaItemHolder.fileName.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_title));
                } else {
                    mediaItemHolder.fileName.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Local file first, then the item's thumbnail, then the default image for its name
            List<ImageRequest> requestList = new ArrayList<>();
            final Uri uri = Uri.fromFile(new File(items.get(position).path));
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions).build());
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requestList.add(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(resizeOptions).build());
            }
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(this.appContext.getDefaultImageUri(item.name)))
                    .setResizeOptions(resizeOptions).build());

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            DraweeController controller =
                    Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false).setOldController(mediaItemHolder.fileImage.getController()).setControllerListener(new ImageLoadListener() {
                        @Override
                        public void onLoadFinished(String id, int code, boolean success, String message) {
                            // Runs when a load finishes, whether or not it succeeded. If the local
                            // file is gone, FileUtil.handleMissing receives a key built from the
                            // URI string together with the URI string itself.
                            if (!FileUtil.exists(uri)) {
                                FileUtil.handleMissing(FileUtil.createKey(uri.toString()), uri.toString());
                            }
                        }
                    }).build();
            mediaItemHolder.fileImage.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header layout's bar is tinted with the primary colour once, when the holder is
        // created.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_local_header, parent, false);
            MediaHeaderHolder mediaHeaderHolder = new MediaHeaderHolder(itemView);
            View groupBar = itemView.findViewById(R.id.group_bar_tag);
            groupBar.setBackgroundColor(appContext.themeManager.getPrimaryColor());
            return mediaHeaderHolder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutId, parent, false);

            return new MediaItemHolder(itemView);
        }
    }

    /**
     * Header row. Its title is filled with the item's name.
     */
    public static class MediaHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MediaHeaderHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Media cell. All four views are looked up once here so that binding does not call
     * findViewById again.
     */
    public static class MediaItemHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        public SimpleDraweeView fileImage;
        public TextView infoText;
        public LinearLayout infoContainer;

        public MediaItemHolder(View v) {
            super(v);
            this.fileName = (TextView) v.findViewById(R.id.media_file_name);
            this.fileImage = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
            this.infoText = (TextView) v.findViewById(R.id.media_info_text);
            this.infoContainer = (LinearLayout) v.findViewById(R.id.media_info);
        }
    }
}
