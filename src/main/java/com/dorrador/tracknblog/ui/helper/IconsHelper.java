/*
 * Styles TextViews used as icons: it sets the RetinaIconsFont typeface and places an oval drawable
 * behind the text, either filled with a color or as a transparent ring stroked in a sport's color.
 * Color arguments are resource ids, resolved through the resources of App.getContext(). It also
 * scales a color's alpha and stops a SwipeRefreshLayout.
 */
package com.dorrador.tracknblog.ui.helper;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

public class IconsHelper {

    /**
     * colorId is a color resource id, not an ARGB value; it becomes the fill of the oval.
     */
    public static void setRoundBackground(int colorId, TextView textView) {
        textView.setTypeface(RetinaIconsFont.getInstance());
        Drawable bg = getRoundBackground(colorId);
        setBackground(bg, textView);
    }

    private static void setBackground(Drawable background, TextView textView) {
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            textView.setBackgroundDrawable(background);
        } else {
            textView.setBackground(background);
        }
    }

    private static Drawable getRoundBackground(int colorId) {
        GradientDrawable shape = new GradientDrawable();
        Resources resources = App.getContext().getResources();
        shape.setColor(resources.getColor(colorId));
        shape.setShape(GradientDrawable.OVAL);
        return shape;
    }

    public static void setSportIcon(Sport sport, TextView imageSportIcon) {
        int colorId = sport.getColor();
        imageSportIcon.setTypeface(RetinaIconsFont.getInstance());
        // The icon string is parsed as HTML, so character references in it become the glyph drawn
        // by the icon font.
        imageSportIcon.setText(Html.fromHtml(sport.getIcon()));
        Drawable bg = getRingBackground(colorId);
        Resources resources = App.getContext().getResources();
        setBackground(bg, imageSportIcon);
        // The glyph takes the same color as the ring around it.
        imageSportIcon.setTextColor(resources.getColor(colorId));

    }

    private static Drawable getRingBackground(int colorId) {
        GradientDrawable shape = new GradientDrawable();
        Resources resources = App.getContext().getResources();
        shape.setColor(resources.getColor(android.R.color.transparent));
        shape.setShape(GradientDrawable.OVAL);
        // Ring width comes from a dimension resource, already converted to pixels.
        int stroke = resources.getDimensionPixelSize(R.dimen.sport_ring);
        shape.setStroke(stroke, resources.getColor(colorId));
        return shape;
    }

    public static int adjustAlpha(int color, float factor) {
        // Only alpha is scaled: 0x80FF0000 with factor 0.5 has alpha 128, which rounds to 64,
        // giving 0x40FF0000. A factor from 0 to 1 keeps alpha within 0 to 255.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static void removeSwipe(SwipeRefreshLayout layout) {
        // A null layout is ignored, so callers can pass one that may not exist.
        if (layout != null) {
            layout.setRefreshing(false);
            layout.destroyDrawingCache();
            layout.clearAnimation();
        }
    }
}
