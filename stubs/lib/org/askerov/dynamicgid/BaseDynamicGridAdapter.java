/* Stand-in for DynamicGrid's BaseDynamicGridAdapter (not served by a registry): a small working
 * replacement holding its own copy of the items, which DynamicGridView reorders while an item
 * is dragged. */
package org.askerov.dynamicgid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    /**
     * The adapter's own list: the caller's list is copied, so changes to either do not reach the
     * other.
     */
    protected List<Object> mItems = new ArrayList<>();
    private final int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.mColumnCount = columnCount;
        mItems.addAll(items);
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(Object item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Takes the item at position out of the grid.
     */
    public void remove(int position) {
        mItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Hook for removing an item from the grid's own controls; each adapter decides what it does.
     */
    public abstract void removeItem(int position);

    /**
     * Moves the item at originalPosition to newPosition; the items between shift by one.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            Object item = mItems.remove(originalPosition);
            mItems.add(newPosition, item);
            notifyDataSetChanged();
        }
    }
}
