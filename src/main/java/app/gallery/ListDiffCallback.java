package app.gallery;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * A diff between an old and a new list of rows; subclasses say which rows match.
 */
public abstract class ListDiffCallback<T> extends DiffUtil.Callback {

    public final List<T> newItems, oldItems;

    public ListDiffCallback(List<T> newItems, List<T> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }
}
