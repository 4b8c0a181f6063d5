package zalvara.progressus.si;

import android.widget.AbsListView;

/**
 * Implementor of this interface will listen to reach to end event
 * and load more data based on current adapter
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
    private int bufferItemCount = 0;
    private int currentPage = 0;
    private int itemCount = 0;
    /**
     * Starts true, so nothing is requested until the first items arrive and the count grows.
     */
    private boolean isLoading = true;

    public InfiniteScrollListener(int threshold) {
        this.bufferItemCount = threshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrunken list lowers the baseline. An empty list waits again for its first page.
        if (totalItemCount < itemCount) { // new total item count < old total items count
            this.itemCount = totalItemCount;
            if (totalItemCount == 0) this.isLoading = true;
        }
        // Growth while loading means a page arrived, and it counts as one more page.
        if (isLoading && ( totalItemCount > itemCount)) { // now loading... total item count > old total items count
            isLoading=false;
            this.itemCount = totalItemCount;
            currentPage++;
        }


        // Load page buffer is near the end
        if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount))
        {
            // Fires once fewer than bufferItemCount items remain past the visible ones. For
            // example, 30 items, 10 visible and threshold 5 fire when firstVisibleItem reaches 15.
            loadMore(currentPage+1,totalItemCount);
            isLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    public abstract void loadMore(int page,int totalItemsCount);
}
