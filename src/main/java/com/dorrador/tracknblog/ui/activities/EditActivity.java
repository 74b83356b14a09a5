package com.dorrador.tracknblog.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

/**
 * Base for screens that edit one thing: the page frame with a back button and an accept button in
 * the toolbar. The subclass puts its fragment into content_frame, and the accept button calls its
 * onActionClick.
 */
public abstract class EditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_page_content_frame);
        setActionBar();
    }

    @Override
    protected void setActionBar() {
        super.setActionBar();
        btnLeft.setText(R.string.font_menu_prev);
        btnBack.setOnClickListener(view -> onBackPressed());

        // The accept button belongs to the activity, not to a menu, so its clicks reach
        // onActionClick and not the fragment's onOptionsItemSelected.
        View actionView = LayoutInflater.from(this).inflate(R.layout.action_button, blockMenu, false);
        TextView btnAction = (TextView) actionView.findViewById(R.id.btn_action);
        btnAction.setTypeface(RetinaIconsFont.getInstance());
        btnAction.setText(R.string.font_action_accept);
        actionView.setOnClickListener(view -> onActionClick());
        blockMenu.addView(actionView);
    }

    /**
     * Called when the accept button is pressed.
     */
    abstract void onActionClick();
}
