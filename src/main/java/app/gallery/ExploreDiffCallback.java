/*
 * Tells DiffUtil how explore rows compare. A row's identity is its type, feed id and title, so a
 * changed title counts as a removal plus an insertion. Its content is images, badge and selection,
 * so a change there only rebinds the row.
 */
package app.gallery;

import com.appyet.fragment.ExploreFragment.ExploreItem;

import java.util.List;
import java.util.Objects;

public class ExploreDiffCallback extends ListDiffCallback<ExploreItem> {

    public ExploreDiffCallback(List<ExploreItem> newItems, List<ExploreItem> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        ExploreItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.type, b.type) && a.feedId == b.feedId && Objects.equals(a.title, b.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ExploreItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.images, b.images) && Objects.equals(a.badge, b.badge) && a.selected == b.selected;
    }
}
