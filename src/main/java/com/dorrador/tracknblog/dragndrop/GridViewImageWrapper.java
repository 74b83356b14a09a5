package com.dorrador.tracknblog.dragndrop;

import android.view.View;

/**
 * Tag of a draggable grid cell: the item it shows and its view. DynGridView hands it out as the
 * drag info of a drag started on that cell.
 */
public class GridViewImageWrapper {
    private final Object item;
    private final View view;

    public GridViewImageWrapper(Object item, View view) {
        this.item = item;
        this.view = view;
    }
}
