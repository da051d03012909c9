/*
 * Calls onLoadMore with the next page number each time the NestedScrollView is scrolled to its
 * bottom. It fires only when the grid's layout manager holds more items than it did at the
 * previous call. So a page that added nothing stops further requests until the list grows.
 */
package photo.images.wallpapers.hdphoto.app.Utils;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

/**
 * Asks for the next page when the scroll view reaches its bottom, once for each growth of the
 * list: pages are numbered 1, 2, ... in the order they are asked for.
 */
public abstract class EndlessScrollListener implements NestedScrollView.OnScrollChangeListener {

    private final GridLayoutManager layoutManager;
    private int loadedItemCount = 0;
    private int currentPage = 0;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = view.getChildAt(0);
        // The bottom counts as reached once scrollY is at least the content's height minus the
        // view's height; content 3000 and view 1000 give any scrollY of 2000 or more.
        if (content == null || scrollY < content.getMeasuredHeight() - view.getMeasuredHeight()) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        // Both counters start at 0, so the first bottom hit with any items asks for page 1;
        // hitting the bottom again before the list grows asks for nothing.
        if (itemCount <= loadedItemCount) {
            return;
        }
        loadedItemCount = itemCount;
        currentPage++;
        onLoadMore(currentPage);
    }

    public abstract void onLoadMore(int page);
}
