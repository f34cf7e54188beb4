/*
 * Shows media folders in a RecyclerView as section headers and rounded cover tiles that display a
 * folder name and an item count. Each item's viewType chooses between the two holder kinds, with 0
 * meaning header. The cover image tries the file at the item's path, then its thumbnail URL, then
 * a default image for its name, using Fresco's first-available loading. A listener reports to
 * FileUtil when the local file is missing after a load. Corner rounding and its overlay colour are
 * fixed when a tile holder is created, based on the theme at that moment.
 */
package app.gallery;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.generic.RoundingParams;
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
import util.DisplayUtils;
import util.FileUtil;

import nigerian.job.updates.appachi.R;

public class MediaFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int itemLayoutId;

    public final ApplicationContext appContext;
    public final ResizeOptions resizeOptions;
    public List<MediaStoreItem> items;

    /**
     * Square of the same pixel size as resizeOptions, derived from the constructor's dp value.
     */
    public final Size imageSize;

    public MediaFolderAdapter(final ApplicationContext appContext, List<MediaStoreItem> items, int itemLayoutId) {
        this.appContext = appContext;
        this.items = items;
        this.itemLayoutId = itemLayoutId;

        // DisplayUtils.dpToPx for 200 gives the pixel edge shared by the resize options and
        // imageSize.
        int size = DisplayUtils.dpToPx(appContext, 200f);

        this.resizeOptions = new ResizeOptions(size, size);
        this.imageSize = new Size(size, size);
    }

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
        final MediaStoreItem item = items.get(position);

        return item.viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Type 0 is a header whose title is the item's name. Every other value is treated as a
        // folder tile.
        int type = getItemViewType(position);
        if (type == 0) {
            FolderHeaderHolder folderHeaderHolder = (FolderHeaderHolder) holder;
            folderHeaderHolder.title.setText(items.get(position).name);
        } else {
            final MediaStoreItem item = items.get(position);
            final FolderItemHolder folderItemHolder = (FolderItemHolder) holder;
            // Both views are made visible again whenever an item is present, so a recycled holder
            // whose views were hidden shows them again.
            if (item != null) {
                folderItemHolder.fileName.setText(item.name);
                folderItemHolder.fileName.setVisibility(View.VISIBLE);
                // The count is shown as its plain decimal string, for example 42 becomes "42".
                folderItemHolder.folderCount.setText(String.valueOf(item.count));
                folderItemHolder.folderCount.setVisibility(View.VISIBLE);

            } else {
                folderItemHolder.fileName.setVisibility(View.GONE);
                folderItemHolder.folderCount.setVisibility(View.GONE);
            }

            // Name and count are coloured together for the current theme on every bind, which
            // keeps recycled holders consistent.
            if (folderItemHolder.fileName != null) {
                if (this.appContext.themeManager.isDarkTheme()) {
                    folderItemHolder.fileName.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_title));
                    folderItemHolder.folderCount.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_title));
                } else {
                    folderItemHolder.fileName.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_title));
                    folderItemHolder.folderCount.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_title));
                }
            }

            // Local file first, then the item's thumbnail, then the default image for its name
            List<ImageRequest> requestList = new ArrayList<>();
            final Uri uri = Uri.fromFile(new File(items.get(position).path));
            // The local file request has no resize options, unlike the fallback requests, so the
            // file is decoded without a target size.
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .build());
            // The thumbnail URL is added only when it is non-empty. Otherwise the list holds two
            // requests instead of three.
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
                    Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false).setOldController(folderItemHolder.fileImage.getController()).setControllerListener(new ImageLoadListener() {
                        @Override
                        public void onLoadFinished(String id, int code, boolean success, String message) {
                            // Checked after every finished load, successful or not. A missing file
                            // is passed to FileUtil.handleMissing with a key built from the URI
                            // string.
                            if (!FileUtil.exists(uri)) {
                                FileUtil.handleMissing(FileUtil.createKey(uri.toString()), uri.toString());
                            }
                        }
                    }).build();
            folderItemHolder.fileImage.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_local_header, parent, false);
            FolderHeaderHolder folderHeaderHolder = new FolderHeaderHolder(itemView);
            // The header bar is tinted with the primary colour only when the holder is created.
            View groupBar = itemView.findViewById(R.id.group_bar_tag);
            groupBar.setBackgroundColor(appContext.themeManager.getPrimaryColor());
            return folderHeaderHolder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutId, parent, false);

            FolderItemHolder folderItemHolder = new FolderItemHolder(itemView);

            // Starts with no rounding and then sets a 10 dp radius converted to pixels, giving
            // every cover the same corner size.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);
            roundingParams.setCornersRadius(DisplayUtils.dpToPx(appContext, 10f));
            // The overlay colour paints the cut-away corners. It is matched to the dark or light
            // background so the corners blend in. It is chosen at creation time, so existing tiles
            // keep the colour of the theme in effect then.
            if (appContext.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(appContext.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(appContext.getResources().getColor(R.color.card_background_light));
            }

            folderItemHolder.fileImage.getHierarchy().setRoundingParams(roundingParams);
            return folderItemHolder;
        }
    }

    /**
     * Header row. Its title receives the item's name.
     */
    public static class FolderHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public FolderHeaderHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Folder tile holding the name, the count and the cover image. Rounding is applied to it in
     * onCreateViewHolder.
     */
    public static class FolderItemHolder extends RecyclerView.ViewHolder {
        public TextView fileName;
        public SimpleDraweeView fileImage;
        public TextView folderCount;

        public FolderItemHolder(View v) {
            super(v);
            this.fileName = (TextView) v.findViewById(R.id.media_file_name);
            this.folderCount = (TextView) v.findViewById(R.id.media_folder_count);
            this.fileImage = (SimpleDraweeView) v.findViewById(R.id.media_file_image);
        }
    }
}
