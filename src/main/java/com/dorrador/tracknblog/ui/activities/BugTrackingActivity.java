/*
 * Edit screen for sending a bug report. On first creation it shows a BugReportFragment, and the
 * edit action calls that fragment's sendReport. If the current fragment is missing or of another
 * type, the action does nothing.
 */
package com.dorrador.tracknblog.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.other.BugReportFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class BugTrackingActivity extends EditActivity{
    @Override
    void onActionClick() {
        // findFragment is used here rather than findFragmentTree, which BaseActivity uses for menu
        // clicks.
        Fragment mFragment = FragmentResolver.findFragment(this);
        if (mFragment != null && mFragment instanceof BugReportFragment) {
            ((BugReportFragment) mFragment).sendReport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            BugReportFragment mFragment = BugReportFragment.getInstance();
            // The fragment is placed on first creation; on recreation the restored one is kept.
            FragmentResolver.changeFragment(mFragment, false, this);
        }
    }
}
