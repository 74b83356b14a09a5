/*
 * Base activity that replaces the toolbar's title area with a custom action bar layout and
 * rebuilds the options menu as a row of icon-font buttons inside it. setActionBar must run after a
 * content view holding R.id.toolbar is set, because it looks up the toolbar and then caches the
 * title, back, left-button and action-block views. setTitle, setMenu and clearMenu work on those
 * cached views. Button clicks go to the fragment returned by FragmentResolver.findFragmentTree
 * instead of being handled here. The class also shows and dismisses one progress dialog and gives
 * server-request callbacks an empty default.
 */
package com.dorrador.tracknblog.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ViewUtils;

public class BaseActivity extends AppCompatActivity implements AsyncRequestExecutor.RequestListener {

    View btnBack;
    LinearLayout blockMenu;
    TextView txtTitle;
    TextView btnLeft;
    ProgressDialog prDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionBar(R.layout.action_bar_default);
    }

    @Override
    public void setTitle(int titleId) {
        // The null check lets a subclass call setTitle before setActionBar, or without it; the
        // title is then ignored.
        if (txtTitle != null) {
            txtTitle.setText(titleId);
        }
    }

    public void setTitle(SpannableString title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    public void setTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /**
     * blockMenu must already be set by setActionBar. Clearing first keeps repeated calls from
     * stacking duplicate buttons, and a disabled item still gets a button, only hidden.
     */
    public void setMenu(Menu menu) {
        clearMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            View menuActionBar = LayoutInflater.from(this).inflate(R.layout.action_button, blockMenu, false);
            TextView btnMenu = (TextView) menuActionBar.findViewById(R.id.btn_action);
            btnMenu.setTypeface(RetinaIconsFont.getInstance());
            // The item's title is shown in the icon font, so each title renders as a glyph.
            btnMenu.setText(item.getTitle());
            if (!item.isEnabled()) {
                menuActionBar.setVisibility(View.GONE);
            }
            item.setActionView(menuActionBar);
            blockMenu.addView(menuActionBar);
            // Each lambda captures its own final item, so every button reports the menu item it
            // was built for.
            menuActionBar.setOnClickListener(v -> BaseActivity.this.onMenuItemClick(item));
        }
    }

    public void clearMenu() {
        blockMenu.removeAllViews();
    }

    private void onMenuItemClick(MenuItem item) {
        Fragment fragment = FragmentResolver.findFragmentTree(this);
        if (fragment != null) {
            fragment.onOptionsItemSelected(item);
        }
    }

    /**
     * getSupportActionBar() is not null-checked here, so setSupportActionBar must have run first,
     * as setActionBar() does.
     */
    public void setActionBar(int resId) {
        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.white_round));
        mActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ab_bg));


        mActionBar.setIcon(null);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        mActionBar.setCustomView(resId);
        // This replaces the view set on the line above with a fresh inflation whose MATCH_PARENT
        // params make it fill the bar.
        mActionBar.setCustomView(getLayoutInflater().inflate(resId, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // These lookups work only after the custom view is attached; btn_left must exist in every
        // layout passed here, since it is used without a null check.
        btnBack = findViewById(R.id.btn_back);
        blockMenu = (LinearLayout) findViewById(R.id.block_actions);
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnLeft.setTypeface(RetinaIconsFont.getInstance());
        btnLeft.setText(getString(R.string.font_menu_settings));
        txtTitle = (TextView) findViewById(R.id.action_bar_title);
    }

    /**
     * Empty by default; subclasses override it to handle server responses.
     */
    @Override
    public void onRequestComplete(ServerRequest request, final ServerRequest.RequestResult requestResult) {
    }

    public void showProgressDialog() {
        // Each call overwrites the stored reference, so closeProgressDialog can dismiss only the
        // most recent dialog.
        prDialog = ViewUtils.showProgressDialog(this, R.string.please_wait);
    }

    public void closeProgressDialog() {
        if (prDialog != null) {
            prDialog.dismiss();
        }
    }
}
