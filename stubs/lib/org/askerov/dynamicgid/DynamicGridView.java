/* Stand-in for DynamicGrid's DynamicGridView (not served by a registry): a small working
 * replacement. In edit mode the item under the finger follows it: each time the
 * finger reaches another cell the adapter's reorderItems moves the item there, and on release
 * OnDropListener hears where it ended. No floating copy or animation is drawn. */
package org.askerov.dynamicgid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    private OnDropListener mDropListener;
    private boolean mEditMode;
    private int mDownX;
    private int mDownY;
    private int mDragPosition = INVALID_POSITION;
    private boolean mMoved;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A BaseDynamicGridAdapter also sets the number of columns.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseDynamicGridAdapter) {
            setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
        }
    }

    public void setOnDropListener(OnDropListener dropListener) {
        this.mDropListener = dropListener;
    }

    /**
     * The item under the last touch-down becomes the dragged one, so a long press starts
     * dragging the pressed item.
     */
    public void startEditMode() {
        mEditMode = true;
        mMoved = false;
        mDragPosition = pointToPosition(mDownX, mDownY);
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEditMode && mDragPosition != INVALID_POSITION) {
                    int position = pointToPosition((int) event.getX(), (int) event.getY());
                    if (position != INVALID_POSITION && position != mDragPosition
                            && getAdapter() instanceof BaseDynamicGridAdapter) {
                        ((BaseDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, position);
                        mDragPosition = position;
                        mMoved = true;
                    }
                    // The grid neither scrolls nor clicks while an item is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEditMode && mDragPosition != INVALID_POSITION) {
                    finishDrag();
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void finishDrag() {
        int position = mDragPosition;
        mDragPosition = INVALID_POSITION;
        if (mDropListener != null) {
            if (mMoved) {
                mDropListener.onReorderItems(getAdapter().getItem(position), position);
            }
            mDropListener.onActionDrop();
        }
        mMoved = false;
    }

    public interface OnDropListener {
        /**
         * The dragged item was released.
         */
        void onActionDrop();

        /**
         * The dragged item was moved and now sits at pos; called before onActionDrop.
         */
        void onReorderItems(Object item, int pos);
    }
}
