/*
 * Shows a list of files in a RecyclerView, one row per File with its name, last-modified date,
 * human-readable size and an icon chosen from its MIME type. The adapter reads the list it was
 * given directly and shares that same object with the caller, so removeFile both changes the list
 * and tells the view which row went away. Rows are inflated from the layout resource passed in and
 * wrapped by FileViewHolder. A tap on a row's context view is forwarded to the registered
 * OnFileClickListener with the row's position.
 */
package app.gallery;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import util.DateUtils2;
import util.ErrorLogger;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import nigerian.job.updates.appachi.R;
import com.facebook.imagepipeline.common.ResizeOptions;
import util.DisplayUtils;
import util.MimeUtils;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ApplicationContext context;
    public List<File> files;
    public int itemLayout;
    /**
     * Square decode size of 150 dp converted to pixels, computed once in the constructor from the
     * given context.
     */
    public ResizeOptions imageSize;
    /**
     * Receives context-menu taps; it may stay null, in which case taps are ignored.
     */
    public FileListAdapter.OnFileClickListener listener;

    public FileListAdapter(ApplicationContext context, List<File> files, int itemLayout) {
        this.context = context;
        this.files = files;
        this.itemLayout = itemLayout;
        int size = DisplayUtils.dpToPx(context, 150.0f);
        imageSize = new ResizeOptions(size, size);
    }

    /**
     * Returns null only when no list was given; an out-of-range position still throws from
     * List.get.
     */
    public File getFile(int position) {
        if (files != null) {
            return files.get(position);
        }
        return null;
    }

    /**
     * Removes the first element equal to file (File.equals compares paths) and animates its row
     * away; a null file, a null list or a file not in the list changes nothing.
     */
    public void removeFile(File file) {
        if (files == null || file == null) {
            return;
        }
        int position = files.indexOf(file);
        if (position < 0) {
            return;
        }
        files.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one have moved up by one, so they are rebound to refresh the
        // positions captured by their click listeners; without this a later tap could report its
        // old index.
        notifyItemRangeChanged(position, files.size());
    }

    public void setListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (files != null) {
            return files.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        FileViewHolder holder = (FileViewHolder) holder1;
        try {

            // The listener receives the position as it was when this row was bound, not a live
            // lookup, which is why removeFile asks for the later rows to be rebound.
            holder.contextMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });

            File file = getFile(position);

            if (context.themeManager.isDarkTheme()) {
                holder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                holder.modified.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                holder.size.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                holder.modified.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                holder.size.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            String title = "";
            if (file != null) {
                title = file.getName();
            }
            holder.title.setText(title);

            String date = DateUtils2.formatDate(context, new Date(file.lastModified()), null);
            holder.modified.setText(date);

            // Sizes use at most one decimal and drop a trailing zero: 1,572,864 bytes gives 1.5
            // with the megabyte label, and 2,048 bytes gives 2 with the kilobyte label. The tests
            // are strict greater-than, so exactly 1,024 bytes stays in bytes and shows 1024.
            NumberFormat decimalFormat = new DecimalFormat("#.#");
            String sizeText = "";
            if (file.length() > 1024 * 1024) {
                sizeText = String.format("%s", decimalFormat.format((double) file.length() / 1024.0 / 1024.0)) + " " + context.getResources().getString(R.string.megabyte_short);
            } else if (file.length() > 1024) {
                sizeText = String.format("%s", decimalFormat.format((double) file.length() / 1024.0)) + " " + context.getResources().getString(R.string.kilobyte_short);
            } else {
                sizeText = String.format("%s", decimalFormat.format((double) file.length())) + " " + context.getResources().getString(R.string.bytes);
            }
            holder.size.setText(sizeText);


            // The MIME check uses substring matching. "audio" gets a fixed icon, and "image" or
            // "video" gets a thumbnail loaded from the file itself. A null or any other type gets
            // the generic file icon with a tint. The tint of a recycled row is cleared first.
            String mimeType = MimeUtils.getMimeType(file.getPath());
            holder.icon.clearColorFilter();
            if (mimeType != null) {
                if (mimeType.contains("audio")) {
                    holder.icon.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    // The thumbnail is decoded from the file's own URI with local thumbnail
                    // previews and progressive rendering both off, so the row shows only the
                    // finished image.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file)).setLocalThumbnailPreviewsEnabled(false).setProgressiveRenderingEnabled(false).build();

                    // The callbacks add no behaviour beyond the base class; failures and
                    // intermediate images are ignored.
                    BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }
                    };
                    // Passing the holder's current controller lets Fresco reuse it for a recycled
                    // row instead of building a fresh one; animated images are not started.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(holder.icon.getController())
                            .setImageRequest(request)
                            .setAutoPlayAnimations(false)
                            .setControllerListener(controllerListener).build();
                    holder.icon.setController(controller);

                } else {
                    holder.icon.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    // Tint with alpha 200 of 255 over the grey icon; it is removed again by
                    // clearColorFilter at the next bind of this holder.
                    holder.icon.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                holder.icon.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                holder.icon.setColorFilter(Color.argb(200, 60, 178, 239));
            }


        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new FileViewHolder(v);
    }

    /**
     * Looks up the row's views once per inflated layout; each field is null if the layout has no
     * view with that id.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView modified;
        public TextView size;
        public SimpleDraweeView icon;
        public ImageView contextMenu;

        public FileViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            modified = v.findViewById(R.id.modified);
            size = v.findViewById(R.id.size);
            icon = v.findViewById(R.id.icon);
            contextMenu = v.findViewById(R.id.context);
        }
    }


    /**
     * Implemented by the screen that owns the list; view is the context-menu view that was tapped.
     */
    public interface OnFileClickListener {
        public void onItemClick(int position, View view);
    }
}
