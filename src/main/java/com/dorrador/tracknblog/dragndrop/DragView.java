package com.dorrador.tracknblog.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The picture of the dragged item that follows the finger, drawn on top of the window.
 */
public class DragView extends ImageView {
    private static final float DRAG_ALPHA = 0.8f;

    private final int[] parentLocation = new int[2];
    private final Bitmap bitmap;
    private ViewGroup host;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        setAlpha(DRAG_ALPHA);
    }

    /**
     * Adds the picture to host, a FrameLayout over the whole window such as the decor view, with
     * its top-left corner at the given screen point.
     */
    public void show(ViewGroup host, int screenX, int screenY) {
        this.host = host;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(),
                bitmap.getHeight(), Gravity.TOP | Gravity.START);
        host.addView(this, params);
        move(screenX, screenY);
    }

    public void move(int screenX, int screenY) {
        host.getLocationOnScreen(parentLocation);
        setTranslationX(screenX - parentLocation[0]);
        setTranslationY(screenY - parentLocation[1]);
    }

    public void remove() {
        if (host != null) {
            host.removeView(this);
            host = null;
        }
    }
}
