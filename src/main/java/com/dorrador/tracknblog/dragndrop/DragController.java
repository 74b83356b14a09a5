package com.dorrador.tracknblog.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one drag at a time: a picture of the dragged view follows the finger, the drop targets
 * under it are told when it enters, moves over and leaves them, and on release the target under
 * the finger gets the drop. The view a drag starts from must pass its touch events to
 * onTouchEvent, from the ACTION_DOWN on, so the controller knows where the finger is.
 */
public class DragController {
    /**
     * The dragged item leaves its place when dropped.
     */
    public static final int DRAG_ACTION_MOVE = 0;

    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Context mContext;
    private final List<DropTarget> mDropTargets = new ArrayList<>();
    private final int[] mCoordinates = new int[2];
    private final Rect mHitRect = new Rect();
    private DragListener mListener;

    private boolean mDragging;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DragView mDragView;
    private DropTarget mLastDropTarget;
    private int mTouchOffsetX;
    private int mTouchOffsetY;
    private int mLastRawX;
    private int mLastRawY;

    public DragController(Context context) {
        mContext = context;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    /**
     * Only the listener set last can be removed; any other is ignored.
     */
    public void removeDragListener(DragListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void addDropTarget(DropTarget target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Starts dragging v from the last touch point the controller saw. The picture is put on the
     * window v belongs to.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        if (mDragging || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        v.getLocationOnScreen(mCoordinates);
        mTouchOffsetX = mLastRawX - mCoordinates[0];
        mTouchOffsetY = mLastRawY - mCoordinates[1];

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        mDragView = new DragView(mContext, bitmap);
        mDragView.show((ViewGroup) v.getRootView(), mCoordinates[0], mCoordinates[1]);

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = null;
        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Returns true while a drag runs, so the caller consumes the event.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        mLastRawX = (int) ev.getRawX();
        mLastRawY = (int) ev.getRawY();
        if (!mDragging) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDragView.move(mLastRawX - mTouchOffsetX, mLastRawY - mTouchOffsetY);
                DropTarget target = findDropTarget(mLastRawX, mLastRawY);
                if (target != mLastDropTarget) {
                    if (mLastDropTarget != null) {
                        notifyTarget(mLastDropTarget, TargetEvent.EXIT);
                    }
                    if (target != null) {
                        notifyTarget(target, TargetEvent.ENTER);
                    }
                    mLastDropTarget = target;
                }
                if (target != null) {
                    notifyTarget(target, TargetEvent.OVER);
                }
                break;
            case MotionEvent.ACTION_UP:
                drop();
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mLastDropTarget != null) {
                    notifyTarget(mLastDropTarget, TargetEvent.EXIT);
                }
                mDragSource.onDropCompleted(null, false);
                endDrag();
                break;
        }
        return true;
    }

    private void drop() {
        DropTarget target = findDropTarget(mLastRawX, mLastRawY);
        if (target == null) {
            if (mLastDropTarget != null) {
                notifyTarget(mLastDropTarget, TargetEvent.EXIT);
            }
            mDragSource.onDropCompleted(null, false);
            return;
        }
        notifyTarget(target, TargetEvent.EXIT);
        boolean accepted = notifyTarget(target, TargetEvent.ACCEPT);
        if (accepted) {
            notifyTarget(target, TargetEvent.DROP);
        }
        mDragSource.onDropCompleted(target.getView(), accepted);
    }

    private void endDrag() {
        mDragging = false;
        mDragView.remove();
        mDragView = null;
        mDragSource = null;
        mDragInfo = null;
        mLastDropTarget = null;
        if (mListener != null) {
            mListener.onDragEnd();
        }
    }

    /**
     * Targets added later are looked at first, so a target lying on top of an earlier one (a
     * cell of a grid that is itself a target) wins. Hidden targets are skipped.
     */
    private DropTarget findDropTarget(int rawX, int rawY) {
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View view = target.getView();
            if (view == null || !view.isShown()) {
                continue;
            }
            target.getHitRect(mHitRect);
            target.getLocationOnScreen(mCoordinates);
            int left = mCoordinates[0];
            int top = mCoordinates[1];
            if (rawX >= left && rawX < left + mHitRect.width()
                    && rawY >= top && rawY < top + mHitRect.height()) {
                return target;
            }
        }
        return null;
    }

    private enum TargetEvent {ENTER, OVER, EXIT, ACCEPT, DROP}

    /**
     * Passes the touch point relative to the target. Only ACCEPT has a meaningful result.
     */
    private boolean notifyTarget(DropTarget target, TargetEvent event) {
        target.getLocationOnScreen(mCoordinates);
        int x = mLastRawX - mCoordinates[0];
        int y = mLastRawY - mCoordinates[1];
        switch (event) {
            case ENTER:
                target.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                break;
            case OVER:
                target.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                break;
            case EXIT:
                target.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                break;
            case ACCEPT:
                return target.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            case DROP:
                target.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
                break;
        }
        return true;
    }
}
