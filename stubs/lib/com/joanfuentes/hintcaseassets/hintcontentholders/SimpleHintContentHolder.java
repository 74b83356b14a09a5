/* Stand-in for HintCase assets' SimpleHintContentHolder: a title and a text, each in its own
 * text appearance, built with Builder. Small working replacement. */
package com.joanfuentes.hintcaseassets.hintcontentholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.joanfuentes.hintcase.HintCase;
import com.joanfuentes.hintcase.HintContentHolder;

public class SimpleHintContentHolder extends HintContentHolder {
    private static final int PADDING_DP = 16;

    private CharSequence contentTitle;
    private CharSequence contentText;
    private int titleStyle;
    private int contentStyle;

    @Override
    public View getView(Context context, HintCase hintCase, ViewGroup parent) {
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setPadding(padding, padding, padding, padding);
        if (contentTitle != null) {
            block.addView(makeText(context, contentTitle, titleStyle));
        }
        if (contentText != null) {
            block.addView(makeText(context, contentText, contentStyle));
        }
        return block;
    }

    private static TextView makeText(Context context, CharSequence text, int style) {
        TextView view = new TextView(context);
        if (style != 0) {
            TextViewCompat.setTextAppearance(view, style);
        }
        view.setText(text);
        return view;
    }

    public static class Builder {
        private final SimpleHintContentHolder holder = new SimpleHintContentHolder();

        public Builder(Context context) {
        }

        public Builder setContentTitle(CharSequence title) {
            holder.contentTitle = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            holder.contentText = text;
            return this;
        }

        public Builder setTitleStyle(int resId) {
            holder.titleStyle = resId;
            return this;
        }

        public Builder setContentStyle(int resId) {
            holder.contentStyle = resId;
            return this;
        }

        public SimpleHintContentHolder build() {
            return holder;
        }
    }
}
