package app.gallery;

import com.appyet.fragment.HomeFragment.HomeItem;

import java.util.List;
import java.util.Objects;

/**
 * Rows are the same when kind, id and title match; the search row always matches itself, so it
 * keeps its typed text.
 */
public class HomeItemDiffCallback extends ListDiffCallback<HomeItem> {

    public HomeItemDiffCallback(List<HomeItem> newItems, List<HomeItem> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        HomeItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.type, b.type) && Objects.equals(a.id, b.id) && Objects.equals(a.title, b.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        HomeItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.subtitle, b.subtitle) && Objects.equals(a.images, b.images)
                && Objects.equals(a.badge, b.badge) && a.selected == b.selected;
    }
}
