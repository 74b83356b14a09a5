package com.dorrador.tracknblog.dragndrop;

import android.view.View;

/**
 * A view that items can be dragged out of.
 */
public interface DragSource {
    /**
     * Called by the DragController when the drag ends.
     *
     * @param target  the view of the drop target, or null when dropped outside every target
     * @param success whether the target accepted the drop
     */
    void onDropCompleted(View target, boolean success);
}
