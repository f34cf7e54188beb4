/*
 * Binds a list of ExploreItem objects to a RecyclerView as headers, group titles or selectable
 * tiles with a thumbnail and a check-mark badge. getItemViewType turns each item's type string
 * into a number that onCreateViewHolder uses to pick a layout and holder. onBindViewHolder checks
 * the same type strings again to decide how to fill that holder. The item list is held by
 * reference: updateItem redraws one entry in place, and replaceItems computes a DiffUtil diff and
 * then refills that same list. Theme colours and tablet sizing are read from the
 * ApplicationContext.
 */
package app.gallery;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import nigerian.job.updates.appachi.R;

import com.appyet.context.ApplicationContext;
import com.appyet.fragment.ExploreFragment.ExploreItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.interfaces.DraweeController;
import util.ErrorLogger;
import badge.BadgeView;
import badge.BadgeViewBuilder;
import util.DisplayUtils;

public class ExploreListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int layoutId;
    public ApplicationContext appContext;
    /**
     * The constructor stores the caller's list directly, so the caller and this adapter share it.
     * replaceItems clears and refills it, which needs it to be non-null and mutable.
     */
    public List<ExploreItem> items;
    /**
     * One square decode size is applied to every thumbnail request, so large source images are
     * downsampled before display.
     */
    public ResizeOptions resizeOptions;
    public int textSize;

    public ExploreListAdapter2(ApplicationContext appContext, List<ExploreItem> items, int layoutId) {
        this.appContext = appContext;
        this.items = items;
        this.layoutId = layoutId;

        // The decode size comes from DisplayUtils.dpToPx for 150, so it follows screen density
        // rather than being a fixed pixel count.
        int size = DisplayUtils.dpToPx(appContext, 150f);
        this.resizeOptions = new ResizeOptions(size, size);

        // Base title size in dip. On tablets it becomes (int) (13 * 1.2f) = (int) 15.6 = 15,
        // because the cast truncates.
        textSize = 13;

        if (appContext.getResources().getBoolean(R.bool.is_tablet)) {
            textSize = (int) (textSize * 1.2f);
        }
    }

    public ExploreItem getItem(int position) {
        return items.get(position);
    }

    public List<ExploreItem> getItems() {
        return items;
    }

    /**
     * Finds the first index whose element equals the item, by ExploreItem.equals, and redraws only
     * that row. Null arguments and items not in the list are ignored. The item is passed as a
     * payload, but this adapter only overrides the two-argument onBindViewHolder, so the whole row
     * is bound again.
     */
    public void updateItem(ExploreItem item) {
        if (items != null && item != null) {
            int index = items.indexOf(item);
            if (index >= 0) {
                notifyItemChanged(index, item);
            }
        }
    }

    /**
     * The diff result is computed from both lists before this.items is touched. The clear and
     * addAll below must come after it, or both lists would already be identical.
     */
    public void replaceItems(List<ExploreItem> items) {
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new ExploreDiffCallback(items, this.items));
        // Notifications are sent while this.items still holds the old contents. The list is
        // refilled in the same call immediately afterwards.
        result.dispatchUpdatesTo(ExploreListAdapter2.this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: "_HEADER" is 0, "_GROUP" is 2, and anything else, including a null type, is 1.
        // onCreateViewHolder relies on these exact numbers.
        final ExploreItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }
        if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ExploreItem item = items.get(position);
        // Branches on the same type strings as getItemViewType, so a holder of the matching class
        // is cast here. If the two methods stop agreeing, the casts below throw
        // ClassCastException.
        if (item.type != null && item.type.equals("_HEADER")) {
            // The header has nothing to bind
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupHolder groupHolder = (GroupHolder) holder;
            groupHolder.title.setText(item.title);
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.title.setText(item.title);
            // Title colour is set on every bind so that recycled holders follow the current theme.
            if (this.appContext.themeManager.isDarkTheme()) {
                itemHolder.title.setTextColor(this.appContext.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.title.setTextColor(this.appContext.getResources().getColor(R.color.theme_light_title));
            }
            // Sets the size in dip so the 13 or 15 computed in the constructor scales with
            // density.
            itemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (this.appContext.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.title.setTypeface(null, Typeface.BOLD);
            }

            // Both the selected and the unselected branch set the badge and the background. A
            // recycled holder therefore never keeps the previous item's selection look.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");
                itemHolder.root.setBackgroundColor(appContext.getResources().getColor(R.color.home_item_background_selected));
            } else {
                itemHolder.badge.hide(false);
                itemHolder.root.setBackgroundColor(appContext.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> requestList = new ArrayList<>();

            if (item.images != null && item.images.size() > 0) {
                for (String thumb : item.images) {
                    // A string that fails to become a request is logged and skipped, so one bad
                    // URL does not stop the remaining images from being tried.
                    try {
                        requestList.add(ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(thumb)).setProgressiveRenderingEnabled(false)
                                .setResizeOptions(resizeOptions).build());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);

            // With no usable URL the thumb view is hidden, so a recycled holder does not show the
            // previous item's image.
            if (requests.length > 0) {
                // Fresco displays the first request in the array whose image is available, so the
                // order of item.images is the order of preference. Passing the old controller lets
                // Fresco reuse it for recycled views.
                DraweeController controller =
                        Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests, false).setAutoPlayAnimations(false).setOldController(itemHolder.thumb.getController()).build();
                itemHolder.thumb.setController(controller);
                itemHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                itemHolder.thumb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type uses the header/footer layout and the empty FooterHolder, because
        // headers bind nothing.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_list_header_footer, parent, false);

            return new ExploreListAdapter2.FooterHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_home_list_group, parent, false);

            // The group bar colour is applied only when the holder is created. Holders that
            // already exist keep the primary colour from that moment.
            View groupBar = itemView.findViewById(R.id.group_title_tag);
            groupBar.setBackgroundColor(this.appContext.themeManager.getPrimaryColor());

            return new ExploreListAdapter2.GroupHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);

            ItemHolder itemHolder = new ItemHolder(itemView);

            // These theme colours replace the explore badge colours that the ItemHolder
            // constructor applied.
            itemHolder.badge.setBadgeBackgroundColor(this.appContext.themeManager.getBadgeBackgroundColor());
            itemHolder.badge.setBadgeTextColor(this.appContext.themeManager.getBadgeTextColor());

            return itemHolder;
        }
    }

    /**
     * Holds the views of one selectable tile. The badge is created here and attached to the
     * thumbnail wrapper.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView title;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public BadgeView badge;

        public ItemHolder(View v) {
            super(v);
            this.root = (RelativeLayout) v.findViewById(R.id.home_item_root);
            this.title = (TextView) v.findViewById(R.id.home_item_title);
            this.thumb = v.findViewById(R.id.home_item_thumb);
            this.thumbWrap = v.findViewById(R.id.home_item_thumb_wrap);

            // The builder attaches the badge to thumbWrap with zero gravity offset, so the check
            // mark sits on the thumbnail area rather than on the title.
            this.badge = new BadgeViewBuilder(v.getContext())
                    .setBadgePadding(0f, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(this.thumbWrap);
            // Starts with the check mark. onBindViewHolder then either keeps it for selected items
            // or hides it.
            this.badge.setBadgeText("√");
            this.badge.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
            this.badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.group_title);
        }
    }

    /**
     * Used for the "_HEADER" view type. It has no child views because headers have no data to
     * bind.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View v) {
            super(v);
        }
    }
}
