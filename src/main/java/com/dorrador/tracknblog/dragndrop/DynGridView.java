package com.dorrador.tracknblog.dragndrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView whose cells can be dragged with a DragController: a long press on a cell starts the
 * drag, dropping it on another draggable cell swaps the two, and dropping it on the delete view
 * removes it. The adapter must implement Changeable, and each draggable cell must pass its touch,
 * click and long-click events to this grid.
 */
public class DynGridView extends GridView implements DragSource, DropTarget,
        View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * An adapter whose items can be reordered and removed by position.
     */
    public interface Changeable {
        void swapItems(int fromIndex, int toIndex);

        void remove(int position);
    }

    /**
     * Events of a dynamic grid for the screen that shows it.
     */
    public interface DynGridViewListener {
        void onItemFavClick(View view, int position, int id);

        void onItemClick(View view, int position, int id);

        void onItemDeleted(int position, int id);

        void onItemsChanged(int fromIndex, int toIndex);

        void onDragStart();

        void onDragStop();

        void onDropCompleted(View ownerView, View mainDragView);

        void onSwipeDown();

        void onSwipeUp();

        void onSwipeLeft();

        void onSwipeRight();
    }

    private DragController mDragController;
    private DeleteZone mDeleteView;
    private boolean mSwipeEnabled;
    private int mDragPosition = INVALID_POSITION;

    public DynGridView(Context context) {
        super(context);
    }

    public DynGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Cells can be swiped out of their place (dragged) only while this is on.
     */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * The grid registers itself as a drop target of the controller.
     */
    public void setDragController(DragController controller) {
        mDragController = controller;
        controller.addDropTarget(this);
    }

    /**
     * Replaces the delete view; the previous one stops being a drop target.
     */
    public void setDeleteView(DeleteZone deleteView) {
        if (mDeleteView != null && mDragController != null) {
            mDragController.removeDropTarget(mDeleteView);
        }
        mDeleteView = deleteView;
        deleteView.setup(mDragController);
    }

    @Override
    public boolean onLongClick(View v) {
        if (!mSwipeEnabled || mDragController == null) {
            return false;
        }
        int position = getPositionForView(v);
        if (position == INVALID_POSITION) {
            return false;
        }
        mDragPosition = position;
        // Keeps the grid and the scroll views around it from taking the gesture over.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if (mDeleteView != null) {
            mDeleteView.startDrag();
        }
        mDragController.startDrag(v, this, v.getTag(), DragController.DRAG_ACTION_MOVE);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDragController != null && mDragController.onTouchEvent(event);
    }

    /**
     * A cell with its own click listener would swallow the grid's item click, so it is passed on.
     */
    @Override
    public void onClick(View v) {
        int position = getPositionForView(v);
        if (position != INVALID_POSITION) {
            performItemClick(v, position, getItemIdAtPosition(position));
        }
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
        if (mDeleteView != null) {
            mDeleteView.stopDrag();
            if (success && target == mDeleteView.getView()) {
                ((Changeable) getAdapter()).remove(mDragPosition);
            }
        }
        mDragPosition = INVALID_POSITION;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                       DragView dragView, Object dragInfo) {
        ((Changeable) getAdapter()).swapItems(mDragPosition, pointToPosition(x, y));
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo) {
    }

    /**
     * Only a drag started here, dropped on another draggable cell (one whose view carries an id),
     * is taken.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                              DragView dragView, Object dragInfo) {
        if (source != this || mDragPosition == INVALID_POSITION) {
            return false;
        }
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION || position == mDragPosition) {
            return false;
        }
        View cell = getChildAt(position - getFirstVisiblePosition());
        return cell != null && cell.getId() != View.NO_ID;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
                                     DragView dragView, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }
}
