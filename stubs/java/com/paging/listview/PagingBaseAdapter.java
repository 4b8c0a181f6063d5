// Replacement for the paging-listview library's PagingBaseAdapter (not served by any registry):
// a BaseAdapter over a growing list of items that PagingListView appends pages to.
package com.paging.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();

    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
