/*
 * Feeds a RecyclerView with explore rows of four kinds: a header, a group title, a search box and
 * an item card with title, badge and thumbnail. Each row's kind comes from the item's type string.
 * getItemViewType turns that string into a number, onCreateViewHolder uses the number to pick a
 * layout and holder, and onBindViewHolder checks the same strings again to cast the holder and
 * fill it. The items list is held by reference and refilled in place by replaceItems, while
 * refreshItem redraws a single row. Thumbnails load through Fresco from the item's image URLs,
 * downsampled to a square sized in the constructor.
 */
package app.gallery;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.fragment.ExploreFragment;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.interfaces.DraweeController;
import util.ErrorLogger;
import badge.BadgeView;
import badge.BadgeViewBuilder;
import util.DisplayUtils;
import nigerian.job.updates.appachi.R;

public class ExploreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Title size in dp, fixed in the constructor and applied on every bind.
     */
    public int textSize;
    /**
     * Held by reference, not copied, so the list object the caller passed in is the one
     * replaceItems later clears and refills.
     */
    public List<ExploreFragment.ExploreItem> items;
    public int itemLayoutRes;
    public ApplicationContext context;
    /**
     * Square decode size shared by every thumbnail request, so Fresco downsamples large images to
     * about 150 dp before decoding.
     */
    public ResizeOptions thumbResize;
    public ExploreFragment fragment;

    public ExploreListAdapter(ApplicationContext context, ExploreFragment fragment, List<ExploreFragment.ExploreItem> items, int itemLayoutRes) {
        this.context = context;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.fragment = fragment;

        // dpToPx makes the decode size follow screen density, and the same value serves as both
        // width and height.
        int width = DisplayUtils.dpToPx(context, 150);
        thumbResize = new ResizeOptions(width, width);

        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Compound assignment on an int truncates: 13 * 1.2 = 15.6 becomes 15, so tablets get
            // 15 dp titles instead of 13.
            textSize *= 1.2f;
        }
    }

    /**
     * No bounds check, so a position outside the list throws as List.get does.
     */
    public ExploreFragment.ExploreItem getItem(int position) {
        return items.get(position);
    }

    public List<ExploreFragment.ExploreItem> getItems() {
        return this.items;
    }

    /**
     * Finds the row by equals through indexOf and asks for a rebind of that position. A null list,
     * a null item or an item not in the list does nothing. The item goes along as a payload, but
     * only the two-argument onBindViewHolder is overridden, so RecyclerView's default rebinds the
     * whole row.
     */
    public void refreshItem(ExploreFragment.ExploreItem item) {
        if (this.items == null || item == null)
            return;

        int index = items.indexOf(item);
        if (index < 0)
            return;

        notifyItemChanged(index, item);
    }

    public void replaceItems(List<ExploreFragment.ExploreItem> items) {
        // The new and current lists go to the diff callback, whose comparisons decide which
        // inserts, removals, moves and changes reach the RecyclerView.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ExploreDiffCallback(items, this.items));
        result.dispatchUpdatesTo(this);
        // Refills the existing list object instead of swapping the reference, keeping it shared
        // with whoever supplied it.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings map to view types: _HEADER to 0, _GROUP to 2, _SEARCH to 3, and anything
        // else, including a null type, to 1 for a regular item. onCreateViewHolder relies on
        // exactly these numbers.
        ExploreFragment.ExploreItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }

        if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        }

        if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These branches repeat getItemViewType's string checks, so each cast matches the holder
        // onCreateViewHolder made for that type. Changing one mapping without the other causes a
        // ClassCastException.
        ExploreFragment.ExploreItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
            // header rows have nothing to bind
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupItemHolder = (GroupViewHolder) holder;
            groupItemHolder.title.setText(item.title);
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            SearchViewHolder viewHolder = (SearchViewHolder) holder;
            // Under a right-to-left layout the clear icon goes on the left, which is the trailing
            // end of the text.
            if (context.isRtl()) {
                viewHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                viewHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // A fresh listener is set on every bind, replacing the one left from the row this
            // holder showed before.
            viewHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled: it hides the soft keyboard and
                    // returns true to consume the event. Other actions return false and fall
                    // through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewHolder.searchEdit.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });
            viewHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                }
            });
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.title.setText(item.title);
            // Color and size are set on every bind rather than at creation, so a theme switch
            // reaches recycled holders at their next bind.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            itemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // The tablet flag is the same for every row, so holders never need the bold typeface
            // cleared.
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.title.setTypeface(null, Typeface.BOLD);
            }

            // A null badge text hides the badge view.
            if (item.badge == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badge);
            }

            // This step runs after the badge step, so its text replaces item.badge. A selected row
            // shows a check mark on the selected background, and an unselected row shows empty
            // badge text on the normal background.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");
                itemHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                itemHolder.badge.setBadgeText("");
                itemHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> requestList = new ArrayList<>();
            List<String> images = item.images;

            // Each URL becomes a resized request, in list order. A URL that fails to parse or
            // build is logged and skipped, so one bad URL does not stop the others.
            if (images != null && images.size() > 0) {
                for (String image : item.images) {
                    try {
                        requestList.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(image))
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(thumbResize)
                                .build());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            ImageRequest[] requests = requestList.toArray(
                    new ImageRequest[requestList.size()]);
            // With no usable URL the thumbnail is hidden, so a recycled holder does not show the
            // last item's image. setOldController hands the holder's current controller over for
            // reuse.
            if (requests.length > 0) {
                // Fresco tries the requests in order and displays the first one that is available,
                // so earlier URLs take priority.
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

        // The layout choice follows getItemViewType: 0 header, 2 group, 3 search, and anything
        // else the item layout given to the constructor.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_list_header_footer, parent, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_home_list_group, parent, false);
            // The group tag is tinted with the primary color once, when the holder is created.
            // Binds do not recolor it.
            itemView.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return new GroupViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutRes, parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);

        // These theme badge colors run after the ItemViewHolder constructor, so they overwrite the
        // explore colors it set.
        holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
        holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
        return holder;
    }

    /**
     * Holds no view references, because header rows are only inflated and never bound.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchEdit = itemView.findViewById(R.id.search_edittext);
        }
    }

    /**
     * Looks up its views once so binds can reuse them, and builds a badge attached to the
     * thumbnail wrapper.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView card;
        public RelativeLayout root;
        public TextView title;
        public TextView subtitle;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public BadgeView badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view);
            root = itemView.findViewById(R.id.home_item_root);
            title = itemView.findViewById(R.id.home_item_title);
            subtitle = itemView.findViewById(R.id.home_item_subtitle);
            thumb = itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge is bound to thumbWrap, so it is drawn over the thumbnail's container.
            // Padding, text size and offset are set through the builder.
            badge = new BadgeViewBuilder(itemView.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0f, 0f, true)
                    .bindTarget(thumbWrap);
            // The colors are applied again directly on the built badge, and onCreateViewHolder
            // then replaces them with theme colors.
            badge.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }
}
