package com.dorrador.tracknblog.ui.helper;

import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows an adapter's rows directly in a LinearLayout, for short lists inside a scrolling screen
 * where a ListView of its own would not scroll or size well.
 */
public class NonScrollableListHelper {
    private final LinearLayout layout;
    private final BaseAdapter adapter;

    public NonScrollableListHelper(LinearLayout layout, BaseAdapter adapter) {
        this.layout = layout;
        this.adapter = adapter;
    }

    /**
     * Replaces the layout's children with a fresh view for each of the adapter's current rows.
     */
    public void fillList() {
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }
}
