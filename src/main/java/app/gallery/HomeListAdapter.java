/*
 * Builds a home screen list from HomeItem entries, where an item's type string picks one of four
 * row kinds: a header, a group title, a search box, or a regular item card with title, subtitle,
 * badge and thumbnail. getItemViewType turns the type into a number, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder tests the type again to fill it, so these
 * three must agree. Searches typed into the search row are sent to the owning HomeFragment.
 * replaceItems swaps the contents using a DiffUtil diff, and refreshItem rebinds a single item.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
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

import badge.BadgeView;
import badge.BadgeViewBuilder;
import com.appyet.context.ApplicationContext;
import com.appyet.fragment.HomeFragment;
import com.appyet.fragment.HomeFragment.HomeItem;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import util.ErrorLogger;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.backends.pipeline.Fresco;
import nigerian.job.updates.appachi.R;
import com.facebook.imagepipeline.common.ResizeOptions;
import util.DisplayUtils;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public ApplicationContext context;
	public int itemLayout;
	public List<HomeItem> items;
	/**
	 * Given by the caller at construction; bind picks text colours from it instead of asking the
	 * theme manager each time.
	 */
	public boolean darkTheme;
	public ResizeOptions imageSize;
	public HomeFragment fragment;
	/**
	 * Title size in dip: 13 by default, and on tablets 13 × 1.2 = 15.6, which the int cast
	 * truncates to 15.
	 */
	public int textSize;
	/**
	 * Selects the header layout: the plain header when true, the variant without a tab bar when
	 * false.
	 */
	public boolean tabbed;

	public HomeListAdapter(ApplicationContext context, HomeFragment fragment, List<HomeItem> items, int itemLayout, boolean tabbed, boolean darkTheme) {
		this.context = context;
		this.items = items;
		this.itemLayout = itemLayout;
		this.darkTheme = darkTheme;
		this.fragment = fragment;
		this.tabbed = tabbed;
		int size = DisplayUtils.dpToPx(context, 150.0f);
		imageSize = new ResizeOptions(size, size);
		this.textSize = 13;
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			this.textSize = (int) (this.textSize * 1.2f);
		}
	}

	/**
	 * No null check, unlike getItemCount; callers must only ask when a list was given and the
	 * position is in range.
	 */
	public HomeItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * Finds the item by equals and asks for its row to be rebound with the item as payload; since
	 * only the two-argument onBindViewHolder is overridden, the whole row is rebound. A null item,
	 * a null list or an item not in the list changes nothing.
	 */
	public void refreshItem(HomeItem item) {
		if (items == null || item == null) {
			return;
		}
		int position = items.indexOf(item);
		if (position < 0) {
			return;
		}
		notifyItemChanged(position, item);
	}

	@Override
	public int getItemCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	/**
	 * Maps "_HEADER" to 0, "_GROUP" to 2, "_SEARCH" to 3, and anything else, including a null
	 * type, to 1 for a regular item; onCreateViewHolder relies on these same numbers.
	 */
	@Override
	public int getItemViewType(int position) {
		HomeItem item = items.get(position);
		if (item.type != null && item.type.equals("_HEADER")) {
			return 0;
		} else if (item.type != null && item.type.equals("_GROUP")) {
			return 2;
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			return 3;
		} else {
			return 1;
		}
	}

	/**
	 * The diff is computed while items still holds the old contents; the list object itself is
	 * then refilled in place rather than replaced, so any other holder of that reference sees the
	 * new contents too.
	 */
	public void replaceItems(List<HomeItem> newItemList) {
		List<HomeItem> oldItemList = items;
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeItemDiffCallback(newItemList, oldItemList));
		diffResult.dispatchUpdatesTo(this);
		items.clear();
		items.addAll(newItemList);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

		final HomeItem item = items.get(position);
		if (item.type != null && item.type.equals("_HEADER")) {

		} else if (item.type != null && item.type.equals("_GROUP")) {
			GroupViewHolder holder = (GroupViewHolder) holder1;
			holder.groupTitle.setText(item.title);
			if (darkTheme) {
				holder.groupTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			} else {
				holder.groupTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			}
		} else if (item.type != null && item.type.equals("_SEARCH")) {
			final SearchViewHolder holder = (SearchViewHolder) holder1;
			// The clear icon sits on the side where the text ends: left for right-to-left layouts,
			// right otherwise.
			if (context.isRtl()) {
				holder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
			} else {
				holder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
			}
			// Set again on every bind, so this replaces any editor listener left on a recycled
			// search row.
			holder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action runs a search, with surrounding spaces
					// trimmed; returning true consumes it, and other actions fall through to
					// default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						getFragment().search(v.getText().toString().trim());
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.searchView.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});
			holder.searchView.setListener(new ClearableEditText.Listener() {
				@Override
				public void didClearText() {
					// Clearing the box passes null rather than an empty string to the fragment's
					// search.
					getFragment().search(null);
				}
			});
			if (darkTheme) {
				holder.searchView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			} else {
				holder.searchView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			}
		} else {
			ItemViewHolder holder = (ItemViewHolder) holder1;
			holder.title.setText(item.title);

			if (darkTheme) {
				holder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
			} else {
				holder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
				holder.subtitle.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
			}
			// Applied on every bind from the value computed in the constructor; tablets also get a
			// bold title.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				holder.title.setTypeface(null, Typeface.BOLD);
			}

			// An empty or null subtitle collapses its view; the VISIBLE branch undoes that for a
			// recycled row that had hidden it.
			if (TextUtils.isEmpty(item.subtitle)) {
				holder.subtitle.setVisibility(View.GONE);
			} else {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(item.subtitle);
			}

			if (item.thumbUrl == null) {
				holder.badge.hide(false);
			} else {
				holder.badge.setBadgeText(item.thumbUrl);
			}

			// A selected item shows a fixed mark in the badge and the selected background;
			// otherwise the badge is hidden and the normal background restored, whatever the
			// thumbUrl step set.
			if (item.selected) {
				holder.badge.setBadgeText("\u221a");
				holder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
			} else {
				holder.badge.hide(false);
				holder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
			}
			// Each image string becomes a request decoded at the 150 dp size; a string that fails
			// to build a request is logged and skipped, so one bad entry does not drop the others.
			List<ImageRequest> requests = new ArrayList<>();
			if (item.images != null && item.images.size() > 0) {
				for (String image: item.images) {
					try {
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image)).setProgressiveRenderingEnabled(false).setResizeOptions(imageSize).build();
						requests.add(request);
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			}

			ImageRequest[] requestsArr = requests.toArray(new ImageRequest[requests.size()]);
			if (requestsArr.length > 0) {
				// Fresco shows the first request, in list order, that can be loaded; false means
				// it does not first try a cache-only pass. With no usable request the thumbnail is
				// hidden instead.
				DraweeController controller = Fresco.newDraweeControllerBuilder()
						.setFirstAvailableImageRequests(requestsArr, false)
						.setAutoPlayAnimations(false)
						.setOldController(holder.thumb.getController())
						.build();
				holder.thumb.setController(controller);
				holder.thumb.setVisibility(View.VISIBLE);
			} else {
				holder.thumb.setVisibility(View.GONE);
			}
		}


	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
											  int viewType) {

		// These view type numbers must match the ones returned by getItemViewType.
		if (viewType == 0) {
			int layout = R.layout.home_list_header_footer;
			if (!tabbed) {
				layout = R.layout.home_list_header_footer_notabbar;
			}
			View v = LayoutInflater.from(parent.getContext())
					.inflate(layout, parent, false);
			return new HeaderViewHolder(v);
		} else if (viewType == 2) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.explore_home_list_group, parent, false);
			// The group tag colour does not depend on the item, so it is applied once when the row
			// is created rather than on each bind.
			v.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
			return new GroupViewHolder(v);
		} else if (viewType == 3) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.explore_home_list_search, parent, false);
			return new SearchViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(itemLayout, parent, false);
			ItemViewHolder vh = new ItemViewHolder(v);
			// Theme badge colours override the resource colours set when the holder built the
			// badge.
			vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
			vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
			return vh;
		}
	}

	public HomeFragment getFragment() {
		return fragment;
	}

	/**
	 * Holds the views of a regular item row; the badge is created here and bound to the thumbnail
	 * wrapper view.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public MaterialCardView card;
		public RelativeLayout root;
		public TextView title;
		public TextView subtitle;
		public SimpleDraweeView thumb;
		public LinearLayout thumbWrap;
		public BadgeView badge;

		public ItemViewHolder(View v) {
			super(v);
			root = (RelativeLayout) v.findViewById(R.id.home_item_root);
			card = (MaterialCardView) v.findViewById(R.id.card_view);
			title = (TextView) v.findViewById(R.id.home_item_title);
			subtitle = (TextView) v.findViewById(R.id.home_item_subtitle);
			thumb = (SimpleDraweeView) v.findViewById(R.id.home_item_thumb);
			thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

			this.badge = new BadgeViewBuilder(v.getContext())
					.setBadgePadding(0f, true)
					.setBadgeTextSize(17f, true)
					.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
					.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
					.setShowShadow(false)
					.setGravityOffset(0f, 0f, true)
					.bindTarget(thumbWrap);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View v) {
			super(v);
		}
	}

	public static class GroupViewHolder extends RecyclerView.ViewHolder {
		public TextView groupTitle;

		public GroupViewHolder(View v) {
			super(v);
			groupTitle = (TextView) v.findViewById(R.id.group_title);
		}
	}

	public static class SearchViewHolder extends RecyclerView.ViewHolder {
		public ClearableEditText searchView;

		public SearchViewHolder(View v) {
			super(v);
			searchView = (ClearableEditText) v.findViewById(R.id.search_edittext);
		}
	}
}
