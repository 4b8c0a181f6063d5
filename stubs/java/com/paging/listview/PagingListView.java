// Replacement for the paging-listview library's PagingListView (not served by any registry): a
// ListView that asks its Pagingable listener for the next page when the end of the list shows,
// while it has more items and no page is loading.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingableListener;
    private boolean hasMoreItems;
    private boolean isLoading;

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount) loadMore();
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        isLoading = false;
    }

    /**
     * Ends the page that is loading: its items go to the adapter, and the list asks again as soon
     * as its end shows while there are more.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
        this.hasMoreItems = hasMoreItems;
        isLoading = false;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        if (newItems != null && adapter instanceof PagingBaseAdapter)
            ((PagingBaseAdapter) adapter).addMoreItems(newItems);
    }

    private void loadMore() {
        if (hasMoreItems && !isLoading && pagingableListener != null && getAdapter() != null) {
            isLoading = true;
            pagingableListener.onLoadMoreItems();
        }
    }
}
