/*
 * Feeds a RecyclerView from a list of FeedItem entries, where a null entry stands for a header row
 * at position 0 and for an ad row anywhere else. getItemViewType combines the layout style with
 * whether an item carries three thumbnails to pick a numeric view type, onCreateViewHolder maps
 * that type to a list layout, a grid layout, an ad view or a header spacer, and onBindViewHolder
 * fills the views. Binding reads shared state from ApplicationContext: the playing item id and
 * play state, theme colors, list settings and the ad loaders. The adapter keeps its own ArrayList,
 * which addItems, removeItem and setItems change together with the matching RecyclerView
 * notifications.
 */
package app.gallery;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import nigerian.job.updates.appachi.R;

import com.appyet.context.ApplicationContext;
import com.appyet.context.ContextEnums;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;
import util.DisplayUtils;
import util.ErrorLogger;
import util.DateUtils2;
import ads.AdViewHelper;
import ads.AdViewHelper.AdSize;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Thumbnails load this URI when no image request could be built or building one threw, so a
     * recycled view does not keep showing the previous row's picture.
     */
    public static final Uri placeholder = Uri.parse("assets://html/pixel.webp");
    /**
     * Supplies resources, settings, theme colors, the current playback state and the ad loaders
     * that every bind reads.
     */
    public ApplicationContext context;
    /**
     * When true, onCreateViewHolder adds 46 dp to the height of the leading action bar row.
     */
    public final boolean hasHeader;
    /**
     * Pixels added to the action bar row's layout height but not to its minimum height.
     */
    public int topOffset;
    public com.appyet.data.Module module;
    /**
     * Looked up with each item's feed id during binding; a missing entry leaves feed null, which
     * changes the thumbnail, subtitle and date rules.
     */
    public final Hashtable<Long, Feed> feedsById;
    public final Hashtable<Long, com.appyet.data.Module> modulesById;
    /**
     * May hold null entries, which getItemViewType turns into header or ad rows instead of feed
     * items.
     */
    public List<FeedItem> items;
    /**
     * List view types inflate itemLayoutId, and grid view types inflate gridLayoutId; a
     * gridLayoutId of -1 keeps every item on the list types.
     */
    public final int itemLayoutId;
    public final int gridLayoutId;
    public int dividerHeight;
    /**
     * Set to 140 dp on tablets and 130 dp elsewhere, in pixels; at a density of 2.0 a phone gets
     * 260.
     */
    public final int thumbnailWidth;
    public boolean selectionMode;
    /**
     * titleOnly reduces binding to the title, its read color, the star and the media badge.
     */
    public boolean titleOnly, expanded;
    /**
     * imageSize is the decode size for the main and extra thumbnails, and smallImageSize (24 dp)
     * is the decode size for the publisher icon beside the subtitle.
     */
    public ResizeOptions imageSize, smallImageSize;

    /**
     * The one row position whose ad slot is served by the first-ad loaders; every other ad row
     * uses the repeating loaders.
     */
    public final int adPosition;
    public final int paddingPx;
    /**
     * Compared against the style names in getItemViewType and onBindViewHolder; getItemViewType
     * calls equals on it directly, so it must be non-null whenever a non-null item is present.
     */
    public String layoutStyle;

    /**
     * Copies the caller's entries into a new ArrayList, so later add and remove calls change only
     * the adapter's list; the caller's list must be non-null because addAll reads it.
     */
    public FeedItemAdapter(ApplicationContext context, List<FeedItem> items, com.appyet.data.Module module,
                           Hashtable<Long, Feed> feedsById, Hashtable<Long, com.appyet.data.Module> modulesById,
                           int itemLayoutId, int gridLayoutId, int topOffset,
                           boolean titleOnly, boolean expanded, String layoutStyle, boolean hasHeader, int adPosition) {
        this.topOffset = topOffset;
        this.hasHeader = hasHeader;
        this.module = module;
        this.feedsById = feedsById;
        this.modulesById = modulesById;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.itemLayoutId = itemLayoutId;
        this.gridLayoutId = gridLayoutId;
        this.titleOnly = titleOnly;
        this.expanded = expanded;
        this.context = context;
        this.layoutStyle = layoutStyle;
        this.adPosition = adPosition;


        dividerHeight = DisplayUtils.dpToPx(context, 1);
        this.context.settings.refresh();
        // Converts the dp width into pixels with the display metrics; for example, a tablet at
        // density 1.5 gets 140 × 1.5 = 210 pixels.
        thumbnailWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, this.context.getResources().getBoolean(R.bool.is_tablet) ? 140 : 130,
                this.context.getResources().getDisplayMetrics());
        // Twelve dp converted to pixels by the same helper, so 36 pixels at density 3.
        paddingPx = DisplayUtils.dpToPx(context, 12);

        // magazine cards use a square thumbnail as wide as the shorter screen side
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The choice follows the module's own layout, not layoutStyle, and a null module or layout
        // falls through to the fixed 140 dp size.
        if (module != null &&  module.getLayout() != null &&  module.getLayout().equals("CARD_MAGAZINE")) {
            if(height < width){
                width = height;
            }
            // A 1080 × 2340 portrait screen keeps width 1080, and a 2340 × 1080 landscape screen
            // drops to the height 1080; both decode at 1080 × 1080.
            imageSize = new ResizeOptions(width, width);
        }else{
            // Every other layout decodes thumbnails as a 140 dp square, which is 420 × 420 pixels
            // at density 3.
            int dimension = DisplayUtils.dpToPx(context, 140);
            imageSize = new ResizeOptions(dimension, dimension);
        }
        // Twenty-four dp is 72 pixels at density 3, enough for the small icon beside the publisher
        // name.
        int smallDimension = DisplayUtils.dpToPx(context, 24);
        smallImageSize = new ResizeOptions(smallDimension, smallDimension);
    }

    /**
     * Appends at the end and reports only the new range. Adding 5 items to a list of 20 calls
     * notifyItemRangeInserted(20, 5), and a null or empty batch changes nothing.
     */
    public void addItems(List<FeedItem> items){
        if(this.items == null || items == null || items.size() <= 0) return;
        int startPosition = this.items.size();
        this.items.addAll(items);
        this.notifyItemRangeInserted(startPosition, items.size());
    }

    /**
     * Returns the live list itself, so changes made through it reach RecyclerView only if the
     * caller also sends a notification.
     */
    public List<FeedItem> getItems(){
        return items;
    }

    /**
     * Returns null both for an index out of range and for a null entry; getItemViewType treats
     * either one as a header or ad row.
     */
    public FeedItem getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Finds the item with indexOf, so equals decides the match and only the first match is
     * removed.
     */
    public void removeItem(FeedItem item){
        if (items == null || item == null) return;
        int position = this.items.indexOf(item);
        if(position >= 0){
            this.items.remove(position);
            this.notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward; each one has shifted down by one,
            // and ad rows decide their loader by comparing their position with adPosition.
            this.notifyItemRangeChanged(position, this.items.size());
        }

    }

    public void setSelectionMode(boolean v){
        this.selectionMode = v;
    }

    /**
     * Counts null header and ad entries as rows like any other.
     */
    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * The result is one of three families: 1, 17 to 28 and 31 inflate the list layout; 2, 5 to 16
     * and 30 inflate the grid layout; -2, -1 and 0 are header and ad rows. onCreateViewHolder and
     * onBindViewHolder must list the same numbers.
     */
    @Override
    public int getItemViewType(int position) {
        FeedItem feedItem = getItem(position);

        if(feedItem != null) {
            //如果layout是grid 为大图
            if (gridLayoutId != -1 && feedItem.getThumbnail() != null && feedItem.getThumbnail1() != null && feedItem.getThumbnail2() != null) {
                if (this.layoutStyle.equals("LIST")){
                    return 5;
                }
                else if (this.layoutStyle.equals("LIST_RICH")){
                    return 30;
                }
                else if (this.layoutStyle.equals("CARD_LIST")){
                    return 6;
                }
                else if (this.layoutStyle.equals("CARD_FLAT")){
                    return 7;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE")){
                    return 8;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_FLAT")){
                    return 9;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_X2")){
                    return 10;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_FLAT_X2")){
                    return 11;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_X3")){
                    return 12;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_FLAT_X3")){
                    return 13;
                }
                else if (this.layoutStyle.equals("TILE")){
                    return 14;
                }
                else if (this.layoutStyle.equals("GRID")){
                    return 15;
                }
                else if (this.layoutStyle.equals("GRID_COMPACT")){
                    return 16;
                }
                else{
                    return 2;
                }
            } else { //如果layout是list，为list item
                if (this.layoutStyle.equals("LIST")){
                    return 17;
                }
                else if (this.layoutStyle.equals("LIST_RICH")){
                    return 31;
                }
                else if (this.layoutStyle.equals("CARD_LIST")){
                    return 18;
                }
                else if (this.layoutStyle.equals("CARD_FLAT")){
                    return 19;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE")){
                    return 20;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_FLAT")){
                    return 21;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_X2")){
                    return 22;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_FLAT_X2")){
                    return 23;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_X3")){
                    return 24;
                }
                else if (this.layoutStyle.equals("CARD_MAGAZINE_FLAT_X3")){
                    return 25;
                }
                else if (this.layoutStyle.equals("TILE")){
                    return 26;
                }
                else if (this.layoutStyle.equals("GRID")){
                    return 27;
                }
                else if (this.layoutStyle.equals("GRID_COMPACT")){
                    return 28;
                }
                else{
                    return 1;
                }
            }
        }else{
            // A null entry at the top is the header row; its type follows the context's
            // actionBarMode, and onCreateViewHolder sizes that row 48 dp or 56 dp tall.
            if(position == 0){
                if(this.context.actionBarMode == 2){
                    //action bar
                    return -2;
                }else{
                    return -1;
                }
            }else{
                // Any null entry below the top becomes an ad row.
                return 0;
            }
        }
    }

    /**
     * Only an item found in the list is refreshed. It is passed as the change payload, but binding
     * here ignores payloads and rebinds the whole row.
     */
    public void updateItem(FeedItem feedItem){
        if (this.items == null || feedItem == null) return;
        int index = this.items.indexOf(feedItem);
        if(index >= 0) {
            this.notifyItemChanged(index, feedItem);
        }
    }


    /**
     * Computes the differences between the new list and the current items with
     * FeedItemDiffCallback, sends them to RecyclerView, and then replaces the contents of the
     * existing list object. References obtained from getItems therefore see the new entries, and
     * list must be non-null.
     */
    public void setItems(List<FeedItem> list){

        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new FeedItemDiffCallback(context, list, items));

        result.dispatchUpdatesTo(this);

        this.items.clear();
        this.items.addAll(list);
    }

    /**
     * Branches on the holder's view type, not on the item, so the type numbers must match those
     * produced by getItemViewType.
     */
    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()){
            // Header rows carry no data; their whole look is fixed when onCreateViewHolder sizes
            // them.
            case -1:
                break;
            case -2:
                break;
            case 0:
                AdHolder adviewHolder = (AdHolder) holder;
                // Every style beginning with CARD_MAGAZINE, including the FLAT, X2 and X3
                // variants, gets the rectangle size, and all others get the large banner.
                AdSize adSize = AdSize.LARGE_BANNER;

                if (this.layoutStyle != null && this.layoutStyle.startsWith("CARD_MAGAZINE")){
                    adSize = AdSize.RECTANGLE;
                }

                // Four loaders in all: the row at adPosition uses the first-ad loader for its
                // style family, and every other ad row uses the repeating one.
                if (position == adPosition) {
                    if (this.layoutStyle != null && this.layoutStyle.startsWith("CARD_MAGAZINE")){
                        context.firstMagazineAdLoader.showAd(adviewHolder.adViewLayout, adSize);
                    }else{
                        context.firstListAdLoader.showAd(adviewHolder.adViewLayout, adSize);
                    }
                } else {
                    if (this.layoutStyle != null && this.layoutStyle.startsWith("CARD_MAGAZINE")){
                        context.magazineListAdLoader.showAd(adviewHolder.adViewLayout, adSize);
                    }else{
                        context.listAdLoader.showAd(adviewHolder.adViewLayout, adSize);
                    }
                }
                break;
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
                // Every feed item type shares one binding path. Views missing from the inflated
                // layout are null in the holder, which is why nearly every step checks for null
                // first.
                try {
                    FeedItemHolder feedItemHolder = (FeedItemHolder) holder;
                    // initialize item layout
                    FeedItem item = items.get(position);
                    // item.getFeed() must be non-null; an exception here, or anywhere in this
                    // block, is caught by the outer handler and logged, and the steps after it are
                    // skipped for this row.
                    Feed feed = feedsById.get(item.getFeed().getFeedId());


                    // feed icon urls, also reused for the subtitle icon
                    List<String> thumbnailUris = null;

                    //play media button
                    try{
                        // Only layouts with a playing icon show playback state; the holder sets
                        // playingAnimation only when that icon exists, and pauseIcon must exist
                        // alongside it.
                        if (feedItemHolder.playingIcon != null){
                            // Compares against the context's playing item id and writes isPlaying
                            // and playState onto the item itself, so other code reading the item
                            // sees the same state.
                            if(item.getFeedItemId() != null && item.getFeedItemId().equals(context.playingFeedItemId)){
                                item.isPlaying = true;
                                item.playState = context.playState;
                            }else{
                                item.isPlaying = false;
                            }

                            if(item.isPlaying) {
                                // Play state 1 runs the animated indicator tinted with the accent
                                // color; any other state of the playing item shows the pause icon
                                // instead.
                                if (context.playState == 1) {
                                    if (!feedItemHolder.playingAnimation.isRunning()) {
                                        feedItemHolder.playingAnimation.start();
                                    }
                                    feedItemHolder.playingIcon.setVisibility(View.VISIBLE);
                                    feedItemHolder.playingIcon.setBackgroundTintList(ColorStateList.valueOf(context.themeManager.getAccentColor()));
                                    feedItemHolder.pauseIcon.setVisibility(View.GONE);
                                }else{
                                    feedItemHolder.playingIcon.setVisibility(View.GONE);
                                    feedItemHolder.pauseIcon.setVisibility(View.VISIBLE);
                                }
                            }else{
                                // Stops the animation a recycled view may have kept running from
                                // the row it showed before.
                                if (feedItemHolder.playingAnimation.isRunning()) {
                                    feedItemHolder.playingAnimation.stop();
                                }
                                feedItemHolder.playingIcon.setVisibility(View.GONE);
                                feedItemHolder.pauseIcon.setVisibility(View.GONE);
                            }
                        }
                        //thumb
                        if (feed != null) {
                            // An item with an enclosure link or a thumbnail MD5 always shows the
                            // thumbnail; failing that, title-only mode or a feed that uses the
                            // module's default image keeps it visible, and otherwise it is hidden.
                            if (item.getEnclosureLink() != null || item.getThumbnailMD5() != null || (feed.getFavIcon() != null && feed.getFavIcon().startsWith("http") && item.getEnclosureLink() != null)) {
                                //always show thumb
                                feedItemHolder.thumb.setVisibility(View.VISIBLE);
                            }else if (titleOnly || feed.getIsModuleImageDefault()) {
                                feedItemHolder.thumb.setVisibility(View.VISIBLE);
                            } else {
                                feedItemHolder.thumb.setVisibility(View.GONE);
                            }
                        } else {
                            // An item whose feed is not in feedsById keeps the thumbnail visible.
                            feedItemHolder.thumb.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception ex){
                        // Any failure while deciding hides the thumbnail rather than leaving the
                        // old state.
                        feedItemHolder.thumb.setVisibility(View.GONE);
                        ErrorLogger.log(ex);
                    }


                    // load images
                    try {
                        // Images load only into a visible thumbnail. Requests are ordered with the
                        // item's own thumbnail first and the feed icons after it, and Fresco
                        // displays the first of them that succeeds.
                        if (feedItemHolder.thumb != null && feedItemHolder.thumb.getVisibility() == View.VISIBLE) {

                            List<ImageRequest> imageRequests = new ArrayList<>();
                            // Only URLs beginning with http, which covers https, are requested;
                            // other thumbnail values are skipped and leave the feed icons as
                            // candidates.
                            if (item.getThumbnail() != null && item.getThumbnail().startsWith("http")) {
                                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail()))
                                        .setProgressiveRenderingEnabled(false).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(imageSize).build();
                                imageRequests.add(request);
                            }
                            // An unknown feed has no icons, which leaves the item's own thumbnail.
                            if (feed != null && feedItemHolder.thumb != null && feedItemHolder.thumb.getVisibility() == View.VISIBLE) {

                                // The module is looked up by the feed's module id and may be null
                                // if modulesById lacks it.
                                thumbnailUris = context.getFeedIconUrls(modulesById.get(feed.getModuleId()), feed, ContextEnums.ImageSizeType.Small);

                                if (thumbnailUris != null) {
                                    for (String thumbnailUri : thumbnailUris) {
                                        try {
                                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUri))
                                                    .setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
                                            imageRequests.add(request);
                                        } catch (Exception ex) {
                                            ErrorLogger.log(ex);
                                        }
                                    }
                                }
                            }

                            // With no requests at all, the placeholder replaces the image of the
                            // view's previous binding.
                            if (feedItemHolder.thumb != null && imageRequests.size() > 0) {
                                // setOldController hands Fresco the view's current controller to
                                // reuse, and GIF autoplay follows the app's metadata setting.
                                ImageRequest[] requests = imageRequests.toArray(new ImageRequest[imageRequests.size()]);
                                DraweeController controller =
                                        Fresco.newDraweeControllerBuilder()
                                                .setFirstAvailableImageRequests(requests, false)
                                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                                .setOldController(feedItemHolder.thumb.getController())
                                                .build();
                                feedItemHolder.thumb.setController(controller);
                            } else {
                                feedItemHolder.thumb.setImageURI(placeholder);
                            }
                        }
                    } catch (Exception ex) {
                        // If building or setting the controller throws, the placeholder stands in
                        // and the error is logged.
                        feedItemHolder.thumb.setImageURI(placeholder);
                        ErrorLogger.log(ex);
                    }


                    //adaptive flat/magazine thumbnails
                    if (item.getThumbnail1() != null && item.getThumbnail1().startsWith("http") && item.getThumbnail2() != null && item.getThumbnail2().startsWith("http")) {
                        // These two extra images load only when both URLs begin with http; each
                        // one is a single request at the main decode size, with its own
                        // placeholder fallback.
                        if (feedItemHolder.thumb1 != null) {
                            try {
                                feedItemHolder.thumb1.setVisibility(View.VISIBLE);
                                ImageRequest[] requests = {
                                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail1()))
                                                .setProgressiveRenderingEnabled(false).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(imageSize).build()
                                };
                                DraweeController controller =
                                        Fresco.newDraweeControllerBuilder()
                                                .setFirstAvailableImageRequests(requests)
                                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                                .setOldController(feedItemHolder.thumb1.getController())
                                                .build();
                                feedItemHolder.thumb1.setController(controller);
                            } catch (Exception ex) {
                                feedItemHolder.thumb1.setImageURI(placeholder);
                                ErrorLogger.log(ex);
                            }
                        }

                        if (feedItemHolder.thumb2 != null) {
                            try {
                                feedItemHolder.thumb2.setVisibility(View.VISIBLE);
                                ImageRequest[] requests = {
                                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail2()))
                                                .setProgressiveRenderingEnabled(false).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(imageSize).build()
                                };
                                DraweeController controller =
                                        Fresco.newDraweeControllerBuilder()
                                                .setFirstAvailableImageRequests(requests)
                                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                                .setOldController(feedItemHolder.thumb2.getController())
                                                .build();
                                feedItemHolder.thumb2.setController(controller);
                            } catch (Exception ex) {
                                feedItemHolder.thumb2.setImageURI(placeholder);
                                ErrorLogger.log(ex);
                            }
                        }
                    } else {
                        //if layout is grid etc we need to hide thumb1 and thumb2
                        if (feedItemHolder.thumb1 != null && feedItemHolder.thumb2 != null) {
                            // Layouts with only one of the two views are left alone, since both
                            // must be present for either to be hidden here.
                            feedItemHolder.thumb1.setVisibility(View.GONE);
                            feedItemHolder.thumb2.setVisibility(View.GONE);
                        }
                    }

                    // Full binding; title-only mode skips to the short branch that sets just the
                    // title text and its color.
                    if (!titleOnly) {
                        //content
                        if (feedItemHolder.title != null) {
                            feedItemHolder.title.setText(item.getTitle());
                        }
                        if (feedItemHolder.subtitle != null) {
                            // The publisher line needs a known feed with a non-blank title and its
                            // show-publisher flag set; otherwise the whole subtitle row is hidden.
                            if (feed != null && feed.getTitle() != null && feed.getTitle().trim().length() != 0 && feed.getIsShowPublisher()) {
                                if (feedItemHolder.subtitleLayout != null) {
                                    feedItemHolder.subtitleLayout.setVisibility(View.VISIBLE);
                                }
                                feedItemHolder.subtitle.setText(feed.getTitle());
                                if (feedItemHolder.subtitleIcon != null) {
                                    // Reuses the icon list fetched for the thumbnail, and fetches
                                    // it here only when the thumbnail step did not.
                                    if (thumbnailUris == null) {
                                        thumbnailUris = context.getFeedIconUrls(modulesById.get(feed.getModuleId()), feed, ContextEnums.ImageSizeType.Small);
                                    }
                                    if (thumbnailUris != null) {
                                        List<ImageRequest> imageRequests2 = new ArrayList<>();
                                        for (String thumbnailUri2 : thumbnailUris) {
                                            try {
                                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUri2))
                                                        .setProgressiveRenderingEnabled(false).setResizeOptions(smallImageSize).build();
                                                imageRequests2.add(imageRequest);
                                            } catch (Exception ex) {
                                                ErrorLogger.log(ex);
                                            }
                                        }
                                        // Icon requests use the 24 dp decode size, and GIF
                                        // autoplay is off for them.
                                        if (imageRequests2.size() > 0) {
                                            ImageRequest[] requests2 = imageRequests2.toArray(new ImageRequest[imageRequests2.size()]);
                                            DraweeController controller2 =
                                                    Fresco.newDraweeControllerBuilder()
                                                            .setFirstAvailableImageRequests(requests2, false)
                                                            .setAutoPlayAnimations(false)
                                                            .setOldController(feedItemHolder.subtitleIcon.getController())
                                                            .build();
                                            feedItemHolder.subtitleIcon.setController(controller2);
                                            feedItemHolder.subtitleIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            // All icon URLs failed to parse; INVISIBLE keeps the
                                            // icon's space so the publisher name stays in line.
                                            feedItemHolder.subtitleIcon.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        if (feedItemHolder.subtitleIcon != null) {
                                            // No icon list at all; GONE lets the publisher name
                                            // take the icon's space.
                                            feedItemHolder.subtitleIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                if (feedItemHolder.subtitleLayout != null) {
                                    // Layouts without a subtitle row hide the subtitle text alone.
                                    feedItemHolder.subtitleLayout.setVisibility(View.GONE);
                                } else {
                                    feedItemHolder.subtitle.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            if (feedItemHolder.subtitleLayout != null) {
                                feedItemHolder.subtitleLayout.setVisibility(View.GONE);
                            }
                        }
                        if (feedItemHolder.snippet != null) {
                            feedItemHolder.snippet.setText(item.getSnippet());
                        }

                        if (feedItemHolder.starIcon != null) {
                            if (item.getIsStar()) {
                                feedItemHolder.starIcon.setVisibility(View.VISIBLE);
                                feedItemHolder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                            } else {
                                feedItemHolder.starIcon.setVisibility(View.GONE);
                            }
                        }

                        //icon
                        if (feedItemHolder.podcastIcon != null) {
                            // Any enclosure shows the media icon: a type containing video in any
                            // letter case gets the movie icon, and anything else gets the audio
                            // icon. An enclosure link therefore needs an enclosure type as well.
                            if (item.getEnclosureLink() != null) {
                                feedItemHolder.podcastIcon.setVisibility(View.VISIBLE);
                                if (item.getEnclosureType().toLowerCase().contains("video")){
                                    feedItemHolder.podcastIcon.setImageResource(R.drawable.status_movie);
                                }else {
                                    feedItemHolder.podcastIcon.setImageResource(R.drawable.status_audio);
                                }
                            } else {
                                feedItemHolder.podcastIcon.setVisibility(View.GONE);
                            }
                        }

                        //progressbar
                        if(feedItemHolder.progressBar != null) {
                            if (item.getEnclosureLink() != null) {
                                // Uses the duration as the maximum, or 1 when it is unknown or
                                // zero, so the bar always has a range; a 300-unit duration with
                                // position 120 shows 40 percent.
                                if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                    feedItemHolder.progressBar.setMax(item.getEnclosureDuration());
                                } else {
                                    feedItemHolder.progressBar.setMax(1);
                                }
                                // The bar appears only when a playback position has been recorded.
                                if (item.getEnclosureCurrentPosition() != null) {
                                    feedItemHolder.progressBar.setProgress(item.getEnclosureCurrentPosition().intValue());
                                    feedItemHolder.progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    feedItemHolder.progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                feedItemHolder.progressBar.setVisibility(View.GONE);
                            }
                        }

                        // show relative time
                        if (item.getPubDate() == null) {
                            // INVISIBLE rather than GONE keeps the date's space, so undated rows
                            // line up with dated ones.
                            if (feedItemHolder.pubDate != null) {
                                feedItemHolder.pubDate.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Formats the publish time relative to now at a resolution of one
                            // minute, with abbreviated names.
                            CharSequence relTime = DateUtils.getRelativeTimeSpanString(
                                    item.getPubDate().getTime(),
                                    System.currentTimeMillis(),
                                    DateUtils.MINUTE_IN_MILLIS,
                                    DateUtils.FORMAT_ABBREV_ALL);
                            if (feedItemHolder.pubDate != null) {
                                feedItemHolder.pubDate.setText(relTime);
                                // An item whose feed is not in feedsById shows its date.
                                if (feed == null || feed.getIsShowPubDate()) {
                                    feedItemHolder.pubDate.setVisibility(View.VISIBLE);
                                } else {
                                    feedItemHolder.pubDate.setVisibility(View.GONE);
                                }
                            }
                        }

                        //these are hidden by default
                        if (feedItemHolder.comments != null && feedItemHolder.commentsIcon != null) {
                            // Comment views are hidden only when the layout has both of them.
                            feedItemHolder.comments.setVisibility(View.GONE);
                            feedItemHolder.commentsIcon.setVisibility(View.GONE);
                        }

                        //download button
                        if (feedItemHolder.downloadWrap != null) {

                            // -2: download state not looked up yet
                            if(item.DownloadState == -2){
                                // The download is looked up by the media URL in the ExoPlayer
                                // download tracker; with no media URL or no tracker, nothing is
                                // found.
                                DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                                com.google.android.exoplayer2.offline.Download myDownload = null;
                                if (item.getMediaUrl() != null && downloadTracker != null) {
                                    myDownload = downloadTracker.getDownload(item.getMediaUrl());
                                }
                                // The found state and percentage are stored on the item, so later
                                // binds reuse them until DownloadState is set back to -2.
                                if(myDownload != null){
                                    item.DownloadState = myDownload.state;
                                    item.PercentDownloaded = myDownload.getPercentDownloaded();
                                }else{
                                    // -1 marks no download, which hides the download button below.
                                    item.DownloadState = -1;
                                }
                            }


                            // Only real ExoPlayer download states, which are zero or above, show
                            // the button; -1 hides it.
                            if (item.DownloadState >= 0) {


                                // A finished download gets the outline icon in the secondary
                                // accent color, with no progress ring.
                                if (item.DownloadState == com.google.android.exoplayer2.offline.Download.STATE_COMPLETED) {
                                    feedItemHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    feedItemHolder.downloadIcon.setColorFilter(context.themeManager.getSecondaryAccentColor());
                                    feedItemHolder.downloadProgress.setVisibility(View.GONE);
                                } else if (item.DownloadState == com.google.android.exoplayer2.offline.Download.STATE_DOWNLOADING) {
                                    // The percentage is truncated to a whole number, so 55.9
                                    // becomes 55.
                                    int percentDownloaded = (int) item.PercentDownloaded;
                                    // A drop, such as from 40 to 10 after a restart, jumps without
                                    // animation; a rise, such as from 40 to 55, animates; an equal
                                    // value leaves the ring as it is.
                                    if(feedItemHolder.downloadProgress.getProgress() > percentDownloaded){
                                        feedItemHolder.downloadProgress.setAnimationEnabled(false);
                                        feedItemHolder.downloadProgress.setCurrentProgress(percentDownloaded);
                                    }else if (feedItemHolder.downloadProgress.getProgress() < percentDownloaded){
                                        feedItemHolder.downloadProgress.setAnimationEnabled(true);
                                        feedItemHolder.downloadProgress.setCurrentProgress(percentDownloaded);
                                    }

                                    // At 0 percent the ring stays hidden and the plain icon shows,
                                    // and its color is set only when it turns visible rather than
                                    // on every bind.
                                    if(percentDownloaded > 0) {
                                        if (feedItemHolder.downloadProgress.getVisibility() != View.VISIBLE) {
                                            feedItemHolder.downloadProgress.setVisibility(View.VISIBLE);
                                            feedItemHolder.downloadProgress.setProgressColor(context.themeManager.getAccentColor());
                                        }
                                        feedItemHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline_down);
                                        feedItemHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    }else{
                                        if (feedItemHolder.downloadProgress.getVisibility() != View.GONE) {
                                            feedItemHolder.downloadProgress.setVisibility(View.GONE);
                                        }
                                        feedItemHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                        feedItemHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    }

                                } else if (item.DownloadState == com.google.android.exoplayer2.offline.Download.STATE_QUEUED) {
                                    feedItemHolder.downloadIcon.setImageResource(R.drawable.clock_check_outline);
                                    feedItemHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    feedItemHolder.downloadProgress.setVisibility(View.GONE);
                                } else{
                                    // Any other download state, such as stopped or failed, shows
                                    // the plain download icon in the accent color.
                                    feedItemHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                    feedItemHolder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                                    feedItemHolder.downloadProgress.setVisibility(View.GONE);
                                }

                                feedItemHolder.downloadIcon.setVisibility(View.VISIBLE);
                                feedItemHolder.downloadWrap.setVisibility(View.VISIBLE);


                            } else {
                                // All three views are hidden together so no part of a recycled
                                // button stays visible.
                                feedItemHolder.downloadWrap.setVisibility(View.GONE);
                                feedItemHolder.downloadIcon.setVisibility(View.GONE);
                                feedItemHolder.downloadProgress.setVisibility(View.GONE);
                            }
                        }

                        //podcast duration
                        if (feedItemHolder.podcastLayout != null && feedItemHolder.podcastText != null) {
                            // The duration text is formatted by DateUtils2 from the enclosure
                            // duration and is shown for every item with an enclosure link.
                            if (item.getEnclosureLink() != null ) {
                                feedItemHolder.podcastLayout.setVisibility(View.VISIBLE);
                                feedItemHolder.podcastText.setText(DateUtils2.formatDuration(item.getEnclosureDuration()));
                            } else {
                                feedItemHolder.podcastLayout.setVisibility(View.GONE);
                            }
                        }

                        // set textsizes
                        float scalePx = 1f;
                        // Tablets scale every text size by 1.2, so a 17 dp title becomes 20.4 dp.
                        if(context.getResources().getBoolean(R.bool.is_tablet)){
                            scalePx = 1.2f;
                        }
                        // ClassicRich is the only list style that shows the snippet; every other
                        // style hides it.
                        if (feedItemHolder.snippet != null) {
                            if (context.settings.getListStyle() == ContextEnums.ListStyle.ClassicSimple) {
                                feedItemHolder.snippet.setVisibility(View.GONE);
                            } else if (context.settings.getListStyle() == ContextEnums.ListStyle.ClassicRich) {
                                feedItemHolder.snippet.setVisibility(View.VISIBLE);
                            } else {
                                if (itemLayoutId == R.layout.feeditem_list_item_classic_mg_card_light && (item.getThumbnailMD5() != null || feedItemHolder.thumb.getVisibility() == View.VISIBLE)) {
                                    feedItemHolder.snippet.setVisibility(View.GONE);
                                } else {
                                    feedItemHolder.snippet.setVisibility(View.GONE);
                                }
                            }
                        }

                        if (feedItemHolder.articleIcon != null) {
                            // Only an article download still pending shows the red article icon;
                            // completed and every other status hide it.
                            if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted)
                            {
                                feedItemHolder.articleIcon.setVisibility(View.GONE);
                            }
                            else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                                feedItemHolder.articleIcon.setImageResource(R.drawable.article_red);
                                feedItemHolder.articleIcon.setVisibility(View.VISIBLE);
                            } else {
                                feedItemHolder.articleIcon.setVisibility(View.GONE);
                            }
                        }

                        // Text sizes are applied only when the layout has a title view, and each
                        // size is multiplied by the tablet scale.
                        if (feedItemHolder.title != null) {
                            feedItemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f * scalePx);
                            if (feedItemHolder.subtitle != null) {
                                feedItemHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f * scalePx);
                            }
                            if (feedItemHolder.snippet != null) {
                                feedItemHolder.snippet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * scalePx);
                            }
                            if (feedItemHolder.pubDate != null) {
                                feedItemHolder.pubDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f * scalePx);
                            }
                            if (feedItemHolder.podcastText != null) {
                                feedItemHolder.podcastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * scalePx);
                            }
                        }

                        // Passes the read state and the themed views to the theme manager for
                        // coloring; the null slots are views this adapter does not supply.
                        context.themeManager.applyItemTheme(item.getIsRead(), feedItemHolder.title, feedItemHolder.pubDate, feedItemHolder.snippet,
                                feedItemHolder.podcastText, feedItemHolder.subtitle, null, null,
                                null, feedItemHolder.cardView, feedItemHolder.frame, this.layoutStyle);
                    } else {
                        // Title-only rows always show the title, colored by whether the item has
                        // been read.
                        if (feedItemHolder.title != null) {
                            feedItemHolder.title.setText(item.getTitle());
                            feedItemHolder.title.setVisibility(View.VISIBLE);
                            if (!item.getIsRead()) {
                                feedItemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                            } else {
                                feedItemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                            }
                        }
                    }


                    //star icon
                    if (feedItemHolder.starIcon != null) {
                        // Runs in both modes, so title-only rows show the star as well.
                        if (item.getIsStar()) {
                            feedItemHolder.starIcon.setVisibility(View.VISIBLE);
                            feedItemHolder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                        } else {
                            feedItemHolder.starIcon.setVisibility(View.GONE);
                        }
                    }
                    // media info
                    if (feedItemHolder.mediaInfo != null) {
                        // The media badge needs an enclosure and a visible thumbnail to sit on,
                        // and mediaInfoText must exist whenever mediaInfo does.
                        if ( item.getEnclosureLink() != null && feedItemHolder.thumb.getVisibility() == View.VISIBLE ) {
                            feedItemHolder.mediaInfo.setVisibility(View.VISIBLE);
                            // The duration text appears only for a positive duration; otherwise
                            // only the badge shows.
                            if(item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                                feedItemHolder.mediaInfoText.setVisibility(View.VISIBLE);
                                feedItemHolder.mediaInfoText.setText(DateUtils2.formatDuration(item.getEnclosureDuration()));
                            }else{
                                feedItemHolder.mediaInfoText.setVisibility(View.GONE);
                            }
                        } else {
                            feedItemHolder.mediaInfo.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception ex) {
                    // Any failure leaves the row as bound so far and is only logged, so scrolling
                    // goes on.
                    ErrorLogger.log(ex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The header spacer starts at 46 dp when the adapter has a header, or 0 without one.
        int actionBarHeightDimen = hasHeader ? 46 : 0;
        switch (viewType){
            case -1:
                // Type -1 adds 56 dp, which gives 102 dp with a header; at density 2 that is 204
                // pixels, and topOffset is added on top for the layout height.
                actionBarHeightDimen = actionBarHeightDimen + 56;
                int actionBarHeightPx = DisplayUtils.dpToPx(context, actionBarHeightDimen);
                View actionBarview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.actionbar_adapter_item, viewGroup, false);
                //set height
                actionBarview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, actionBarHeightPx + topOffset));
                // The minimum height leaves out topOffset, so only the layout parameters include
                // the offset.
                actionBarview.setMinimumHeight(actionBarHeightPx);

                holder = new ActionBarHolder(actionBarview);
                break;
            case -2:
                // Type -2 adds 48 dp instead, which gives 94 dp with a header.
                actionBarHeightDimen = actionBarHeightDimen + 48;
                int actionBarHeightPx2 = DisplayUtils.dpToPx(context, actionBarHeightDimen);
                View actionBarview2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.actionbar_adapter_item, viewGroup, false);
                //set height
                actionBarview2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, actionBarHeightPx2 + topOffset));
                actionBarview2.setMinimumHeight(actionBarHeightPx2);

                holder = new ActionBarHolder(actionBarview2);
                break;
            case 0:
                // Ad rows get a view from AdViewHelper; the ad itself is placed into it later,
                // during binding.
                View adView = AdViewHelper.createAdView(context);
                holder = new AdHolder(adView);
                break;
            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
                // List types inflate itemLayoutId. The progress bar tint is set once here, with
                // the primary color, rather than on every bind.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayoutId, viewGroup, false);
                holder = new FeedItemHolder(view);
                if(((FeedItemAdapter.FeedItemHolder)holder).progressBar != null) {
                    ((FeedItemAdapter.FeedItemHolder) holder).progressBar.getProgressDrawable().setColorFilter(context.themeManager.getPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
                }
                break;
            case 2://grid
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 30:
                // Grid types inflate gridLayoutId with the same one-time progress bar tint.
                View gridView = LayoutInflater.from(viewGroup.getContext()).inflate(gridLayoutId, viewGroup, false);
                holder = new FeedItemHolder(gridView);
                if(((FeedItemAdapter.FeedItemHolder)holder).progressBar != null) {
                    ((FeedItemAdapter.FeedItemHolder) holder).progressBar.getProgressDrawable().setColorFilter(context.themeManager.getPrimaryColor(), android.graphics.PorterDuff.Mode.SRC_IN);
                }

                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Holds only the spacer view; the header row binds no data.
     */
    public static class ActionBarHolder extends RecyclerView.ViewHolder {
        public ActionBarHolder(View view) {
            super(view);
        }
    }

    /**
     * Ad loaders draw into adViewLayout, which is looked up by id in the view from AdViewHelper.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adViewLayout;
        public LinearLayout adRoot;
        public AdHolder(View view) {
            super(view);
            adViewLayout = (RelativeLayout)view.findViewById(R.id.ad_view_layout);
            adRoot = (LinearLayout)view.findViewById(R.id.ad_root);
        }
    }


    /**
     * Looks up every view id any feed item layout might use. An id missing from the inflated
     * layout leaves its field null, and binding checks for that.
     */
    public static class FeedItemHolder extends RecyclerView.ViewHolder {

        public TextView title, subtitle, snippet, pubDate, comments,podcastText;

        public ImageView articleIcon, starIcon, podcastIcon, commentsIcon,pauseIcon,playingIcon;

        public SimpleDraweeView thumb, thumb1, thumb2, subtitleIcon;

        public FrameLayout selectableItem;

        public LinearLayout podcastLayout, mediaInfo,subtitleLayout, contentLayout;
        public RelativeLayout frame,downloadWrap;

        public ProgressBar progressBar;

        public CircularProgressIndicator downloadProgress;
        public ImageView downloadIcon;

        public MaterialCardView cardView;
        public TextView mediaInfoText;
        public AnimationDrawable playingAnimation;

        /**
         * Holders are built once per inflated view and reused across binds, so each lookup runs
         * only at creation.
         */
        public FeedItemHolder(View view) {
            super(view);

            // The download button, its progress ring and its icon are used together in binding:
            // whenever downloadWrap exists, downloadIcon and downloadProgress are read without
            // null checks.
            downloadWrap =  (RelativeLayout)view.findViewById(R.id.exo_media_player_download_wrap);
            downloadProgress = (CircularProgressIndicator)view.findViewById(R.id.exo_media_player_download_progress);
            downloadIcon =  (ImageView)view.findViewById(R.id.exo_media_player_download);

            mediaInfo = (LinearLayout)view.findViewById(R.id.feeditem_item_media_info);
            mediaInfoText = (TextView)view.findViewById(R.id.feeditem_item_media_info_text);
            title = (TextView)view.findViewById(R.id.feeditem_item_title);
            snippet = (TextView)view.findViewById(R.id.feeditem_item_snippet);
            subtitle = (TextView)view.findViewById(R.id.feeditem_item_subtitle);
            pubDate = (TextView)view.findViewById(R.id.feeditem_item_pubdate);
            podcastText = (TextView)view.findViewById(R.id.feeditem_item_podcasttxt);
            selectableItem = (FrameLayout)view.findViewById(R.id.selectableItem);

            starIcon = (ImageView)view.findViewById(R.id.feeditem_item_star);
            podcastIcon = (ImageView)view.findViewById(R.id.feeditem_item_podcast);
            articleIcon = (ImageView)view.findViewById(R.id.feeditem_item_article);
            progressBar = (ProgressBar)view.findViewById(R.id.feeditem_item_progressbar);
            thumb = (SimpleDraweeView)view.findViewById(R.id.feeditem_item_thumb);
            thumb1 = (SimpleDraweeView)view.findViewById(R.id.feeditem_item_thumb1);
            thumb2 = (SimpleDraweeView)view.findViewById(R.id.feeditem_item_thumb2);
            contentLayout = (LinearLayout)view.findViewById(R.id.feeditem_item_content);
            podcastLayout = (LinearLayout)view.findViewById(R.id.feeditem_item_podcast_layout);
            comments = (TextView)view.findViewById(R.id.feeditem_item_comments);
            commentsIcon = (ImageView)view.findViewById(R.id.feeditem_item_comments_icon);

            subtitleIcon = (SimpleDraweeView)view.findViewById(R.id.feeditem_item_subtitle_icon);
            subtitleLayout = (LinearLayout)view.findViewById(R.id.feeditem_item_subtitle_layout);
            cardView = (MaterialCardView)view.findViewById(R.id.feeditem_item_cardview);
            frame = (RelativeLayout)view.findViewById(R.id.feeditem_item_frame);

            // The playing indicator and the pause icon are bound as a pair, so a layout with the
            // playing icon needs the pause icon too.
            playingIcon = (ImageView)view.findViewById(R.id.exo_media_player_playing);
            if(playingIcon != null) {
                // The icon's background must be an AnimationDrawable, since it is cast here and
                // started or stopped during binding.
                playingAnimation = (AnimationDrawable) playingIcon.getBackground();
            }
            pauseIcon = (ImageView)view.findViewById(R.id.exo_media_player_pause);
        }
    }



}
