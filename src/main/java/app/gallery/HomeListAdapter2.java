/*
 * Feeds a RecyclerView with home rows that are either headers or item cards with a title, a badge
 * and a rounded or circular thumbnail. Each item's header flag picks view type 0 or 1.
 * onCreateViewHolder maps type 0 to a header layout chosen by showTabBar, and type 1 to the item
 * layout given to the constructor. Item rows load their thumbnails through Fresco from the item's
 * image URLs. The items list is held by reference, and removeItem and replaceItems change it in
 * place and notify the adapter.
 */
package app.gallery;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.fragment.HomeFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.generic.RoundingParams;
import util.ErrorLogger;
import badge.BadgeView;
import badge.BadgeViewBuilder;
import util.DisplayUtils;
import util.FileUtil;
import nigerian.job.updates.appachi.R;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int textSize;
    public List<HomeFragment.HomeItem> items;
    public int itemLayoutRes;
    public ApplicationContext context;
    public ResizeOptions thumbResize;
    /**
     * Fixed at construction, this picks the header layout that every header holder uses.
     */
    public boolean showTabBar;

    public HomeListAdapter2(ApplicationContext context, List<HomeFragment.HomeItem> items, int itemLayoutRes, boolean showTabBar) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.showTabBar = showTabBar;

        // A 144 dp square decode size, converted to pixels for the screen's density.
        int width = DisplayUtils.dpToPx(context, 144);
        thumbResize = new ResizeOptions(width, width);

        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Int compound assignment truncates: 13 * 1.2 = 15.6 becomes 15 dp on tablets.
            textSize *= 1.2f;
        }
    }

    public HomeFragment.HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes by equals. A null list, a null item or an item not in the list leaves everything
     * unchanged.
     */
    public void removeItem(HomeFragment.HomeItem item) {
        if (this.items == null || item == null)
            return;

        int index = items.indexOf(item);
        if (index >= 0) {
            this.items.remove(index);
            notifyItemRemoved(index);
            // Rebinding from the removed index onward lets the rows that shifted up refresh with
            // their new positions, not just animate the removed one away.
            notifyItemRangeChanged(index, this.items.size());
        }
    }

    public void replaceItems(List<HomeFragment.HomeItem> items) {
        // The diff between the new and current lists is sent to the RecyclerView, and then the
        // same list object is refilled in place.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new HomeItemDiffCallback(items, this.items));
        result.dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Only the first and last rows get a fallback when their id is null: -1 and -2, which
        // keeps the leading and trailing rows' ids apart. For example, ids null, 7, null give -1,
        // 7, -2. Every other row unboxes its own id.
        if (position == 0 && items.get(position).id == null) {
            return -1;
        }

        if (position == items.size() - 1 && items.get(position).id == null) {
            return -2;
        }

        return items.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag alone decides the type: 0 for headers, 1 for items.
        if (items.get(position).header) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeFragment.HomeItem item = items.get(position);
        // Header rows bind nothing; only item rows are cast and filled.
        if (!item.header) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.title.setText(item.title);
            // Theme color and text size are reapplied on every bind, so recycled holders follow
            // the current theme.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

            itemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.title.setTypeface(null, Typeface.BOLD);
            }

            // A null badge text hides the badge; otherwise the text is shown.
            if (item.badge == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badge);
            }
            List<ImageRequest> requestList = new ArrayList<>();
            List<ImageRequest> imageRequests = new ArrayList<>();

            if (!item.header && item.images != null && item.images.size() > 0) {
                for (String image : item.images) {
                    try {
                        // Each URL is parsed and turned into a resized request. A parse or build
                        // failure is logged and only that URL is skipped.
                        Uri iconUri = Uri.parse(image);
                        ImageRequest iconRequest = ImageRequestBuilder.newBuilderWithSource(iconUri)
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(thumbResize)
                                .build();

                        imageRequests.add(iconRequest);
                        if (FileUtil.exists(iconUri)) {
                            requestList.add(iconRequest);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            // All built requests go into the array in image order, and Fresco shows the first one
            // available. With no requests the thumbnail is hidden, so a recycled holder does not
            // keep an old image.
            ImageRequest[] requests = imageRequests.toArray(
                    new ImageRequest[imageRequests.size()]);
            if (requests.length > 0) {
                // setOldController hands the holder's current controller to the builder for reuse.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requests, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumb.getController())
                        .build();
                itemHolder.thumb.setController(controller);
                itemHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                itemHolder.thumb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // showTabBar never changes after construction, so every header in one adapter uses the
            // same layout.
            if (showTabBar) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_list_header_footer, parent, false);
                return new HeaderViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_list_header_footer_notabbar, parent, false);
                return new HeaderViewHolder(itemView);
            }
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutRes, parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);

        // Theme badge colors are set once per holder, at creation.
        holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
        holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

        // thumbnail shape 1 is drawn as a circle, otherwise with rounded corners
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0.0f);
        // Rounding is set once per holder, so a changed thumbnail shape setting only reaches
        // holders created afterwards.
        if (context.settings.getThumbnailShape() == 1) {
            roundingParams.setRoundAsCircle(true);
        } else {
            roundingParams.setCornersRadius(DisplayUtils.dpToPx(context, 10));
        }

        if (context.themeManager.isDarkTheme()) {
            // An overlay color makes Fresco paint the area outside the rounded shape in that solid
            // color instead of clipping the bitmap, so the color is picked per theme.
            roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
        } else {
            roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
        }
        holder.thumb.getHierarchy().setRoundingParams(roundingParams);
        return holder;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds its views once and builds a shadowless badge bound to the thumbnail wrapper. Badge
     * colors come later, from onCreateViewHolder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView card;
        public TextView title;
        public TextView subtitle;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public BadgeView badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.home_item_title);
            subtitle = itemView.findViewById(R.id.home_item_subtitle);
            thumb = itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);
            badge = new BadgeViewBuilder(itemView.getContext())
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
        }
    }
}
