/* Stand-in for HintCase's HintContentHolder: builds the view of the hint's text block. Small
 * working replacement. */
package com.joanfuentes.hintcase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class HintContentHolder {
    public abstract View getView(Context context, HintCase hintCase, ViewGroup parent);
}
