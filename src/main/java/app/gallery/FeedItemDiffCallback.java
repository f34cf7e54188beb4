package app.gallery;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;

import java.util.List;
import java.util.Objects;

/**
 * Null rows (the header and ad slots) match each other; items match by id and show the same
 * while title, snippet, date and read and star flags agree.
 */
public class FeedItemDiffCallback extends ListDiffCallback<FeedItem> {

    public final ApplicationContext context;

    public FeedItemDiffCallback(ApplicationContext context, List<FeedItem> newItems, List<FeedItem> oldItems) {
        super(newItems, oldItems);
        this.context = context;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return Objects.equals(oldItems.get(oldPosition), newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        FeedItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return a == null || b == null ? a == b : Objects.equals(a.title, b.title) && Objects.equals(a.snippet, b.snippet)
                && Objects.equals(a.pubDate, b.pubDate) && a.isRead == b.isRead && a.isStar == b.isStar;
    }
}
