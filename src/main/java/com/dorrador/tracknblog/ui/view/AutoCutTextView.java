package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line TextView that cuts text too long for its width with an ellipsis at the end.
 */
public class AutoCutTextView extends TextView {

    public AutoCutTextView(Context context) {
        super(context);
        init();
    }

    public AutoCutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
