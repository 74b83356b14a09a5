package com.dorrador.tracknblog.dragndrop;

import android.graphics.Rect;
import android.view.View;

/**
 * Something a dragged item can be dropped on. x and y are the touch point relative to the
 * target; xOffset and yOffset are where the touch point sits inside the dragged item.
 */
public interface DropTarget {

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                     DragView dragView, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);

    /**
     * Asked before onDrop; a target that refuses gets no onDrop.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                       DragView dragView, Object dragInfo);

    /**
     * Where the item would land if dropped now, or null when the target has no such place.
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
                              DragView dragView, Object dragInfo, Rect recycle);

    /**
     * The target's area relative to its parent; only its size is used.
     */
    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);

    int getLeft();

    int getTop();

    View getView();
}
