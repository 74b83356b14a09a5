/*
 * Drop target that uses a text view as a delete area during drag and drop. startDrag shows the
 * view with its drag text, colour and background. onDragEnter and onDragExit swap between the
 * enter and start backgrounds, and stopDrag restores the normal look. Drops are accepted only
 * while the zone is enabled and visible, and onDrop takes no action itself. setup stores the
 * controller and registers the zone with it.
 */
package com.dorrador.tracknblog.dragndrop;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorrador.tracknblog.App;

public class DeleteZone implements DropTarget {

    TextView txtIcon;
    private boolean mEnabled=true;
    private DragController mDragController;
    int imgStandart;
    int imgOnDragStart;
    int imgOnDragEnter;

    int txtStandartColor;
    int txtDragColor;

    /**
     * The constructor only stores the controller; call setup to add the zone as a drop target. The
     * int arguments are drawable resource ids, and the view id is forced to -1.
     */
    public DeleteZone(TextView icon, int normal, int dStart, int dEnter, DragController dragController) {
        txtIcon = icon;
        txtIcon.setId(-1);
        imgStandart = normal;
        imgOnDragStart = dStart;
        imgOnDragEnter = dEnter;
        mDragController = dragController;
    }


    /**
     * Text values are string resource ids and colours are colour resource ids. A text id of 0
     * leaves both text and colour unchanged in startDrag and stopDrag.
     */
    public void setDragOptions(int standart, int onDrag, int standartColor, int onDragColor) {
        txtStandart = standart;
        txtOnDrag = onDrag;

        this.txtStandartColor = standartColor;
        this.txtDragColor = onDragColor;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public void setDragController(DragController mDragController) {
        this.mDragController = mDragController;
    }

    int txtOnDrag;
    int txtStandart;

    /**
     * The colour is resolved only when drag text is set, but the background always changes.
     */
    public void startDrag() {
        txtIcon.setVisibility(View.VISIBLE);
        if (txtOnDrag != 0) {
            txtIcon.setText(txtOnDrag);
            txtIcon.setTextColor(App.getContext().getResources().getColor(txtDragColor));
        }
        txtIcon.setBackgroundResource(imgOnDragStart);

    }

    /**
     * Does not hide the view, so after a drag the zone stays visible and still counts as enabled.
     */
    public void stopDrag() {
        if (txtStandart != 0) {
            txtIcon.setText(txtStandart);
            txtIcon.setTextColor(App.getContext().getResources().getColor(txtStandartColor));
        }
        txtIcon.setBackgroundResource(imgStandart);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                       DragView dragView, Object dragInfo) {

    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                            DragView dragView, Object dragInfo) {

        // Enter and exit change the background only while enabled; a hidden zone keeps its current
        // look.
        if (isEnabled()) {
            txtIcon.setBackgroundResource(imgOnDragEnter);
        }

    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo) {
        if (isEnabled()) {
            Log.d("Drag","onDragExit=" +imgOnDragStart);
            txtIcon.setBackgroundResource(imgOnDragStart);
        }

    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        return isEnabled();
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
                                     DragView dragView, Object dragInfo, Rect recycle) {

        // Gives no estimated drop location.
        return null;
    }

    @Override
    public void getHitRect(Rect outLocation) {
        // Hit-testing uses the text view's bounds, which are relative to its parent.
        txtIcon.getHitRect(outLocation);
    }

    @Override
    public void getLocationOnScreen(int[] loc) {
        txtIcon.getLocationOnScreen(loc);
    }

    @Override
    public int getLeft() {
        return txtIcon.getLeft();
    }

    @Override
    public int getTop() {
        return txtIcon.getTop();
    }

    @Override
    public View getView() {
        return txtIcon;
    }

    /**
     * mEnabled is never changed in this class, so visibility alone decides.
     */
    public boolean isEnabled() {
        return mEnabled && (txtIcon.getVisibility() == View.VISIBLE);
    }

    public void setup(DragController mDragController) {
        this.mDragController = mDragController;

        // A null controller is stored but nothing is registered.
        if (mDragController != null) {
            mDragController.addDropTarget(this);
        }
    }
}
