/*
 * Base for single-page screens: inflates the page content frame, asks App for its app tracker, and
 * sets up an action bar whose left button shows a back glyph and calls onBackPressed.
 */
package com.dorrador.tracknblog.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

import org.apache.log4j.Logger;

public abstract class PageActivity extends BaseActivity{
    public static final Logger log = Logger.getLogger(PageActivity.class.getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);

        View view = LayoutInflater.from(this).inflate(R.layout.a_page_content_frame, null);
        setContentView(view);
        setActionBar();
    }

    @Override
    protected void setActionBar() {
        super.setActionBar();
        // btnLeft and btnBack are set up by BaseActivity.setActionBar, which is why super is
        // called first.
        btnLeft.setText(R.string.font_menu_prev);
        btnBack.setOnClickListener(view -> {
            onBackPressed();
        });
    }
}
