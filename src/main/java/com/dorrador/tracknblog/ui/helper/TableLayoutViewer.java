package com.dorrador.tracknblog.ui.helper;

import android.view.View;
import android.widget.LinearLayout;

import com.dorrador.tracknblog.adapters.StatsAdapter;

/**
 * Lays the stats out in a table of two columns inside a vertical LinearLayout. A cell spans as
 * many columns as StatsAdapter.getColumnsCount gives for it; cells go into the current row while
 * they fit, otherwise a new row starts.
 */
public class TableLayoutViewer {
    private static final int COLUMNS = StatsViewHelper.TWO_COLUMNS;

    private final LinearLayout table;
    private final StatsAdapter adapter;

    public TableLayoutViewer(LinearLayout table, StatsAdapter adapter) {
        this.table = table;
        this.adapter = adapter;
    }

    /**
     * Rebuilds the table from the adapter's current rows. A row with a single one-column cell
     * leaves the other half empty.
     */
    public void fillTable() {
        table.removeAllViews();
        LinearLayout row = null;
        int usedColumns = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int span = Math.max(1, Math.min(COLUMNS, adapter.getColumnsCount(i)));
            if (row == null || usedColumns + span > COLUMNS) {
                row = new LinearLayout(table.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                table.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                usedColumns = 0;
            }
            View cell = adapter.getView(i, null, row);
            row.addView(cell, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, span));
            usedColumns += span;
        }
    }
}
