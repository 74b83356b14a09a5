/*
 * Static helpers that swap and pop fragments through an activity's support fragment manager, plus
 * lookups for the current fragment. changeFragment replaces the contents of R.id.content_frame and
 * tags the new fragment with its class's simple name, which is the tag findRetainFragment searches
 * for. changeFragment, cleanBackStackTop and clearBackStack return early when the activity is
 * finishing. Commits go through commitAllowingStateLoss, so they do not throw after the activity's
 * state has been saved. Exceptions are printed in changeFragment and ignored in cleanBackStackTop
 * and clearBackStack.
 */
package com.dorrador.tracknblog.ui.helper;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

public class FragmentResolver {

    /**
     * Same as the four-argument overload with animation turned on.
     */
    public static void changeFragment(Fragment fragment,
                                      boolean addToBackStack, FragmentActivity fragmentActivity) {
        changeFragment(fragment, addToBackStack, fragmentActivity, true);
    }

    public static void changeFragment(Fragment fragment,
                                      boolean addToBackStack, FragmentActivity fragmentActivity,
                                      boolean animate) {

        if (fragmentActivity.isFinishing()) {
            return;
        }

        try {
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
                    .beginTransaction();
            fragmentActivity.getSupportFragmentManager();

            if (animate) {
                // The entering fragment fades in; 0 leaves the exit without an animation.
                ft.setCustomAnimations(R.anim.fade_in_slow, 0);
            }
            if (addToBackStack) {
                // Entries are added without a name, so they can only be popped by count, as
                // removeBackStack does, or all at once, as clearBackStack does.
                ft.addToBackStack(null);
            }
            // The sliding menu is closed so the new fragment is visible straight away.
            if (fragmentActivity instanceof SlidingFragmentActivity) {
                ((SlidingFragmentActivity) fragmentActivity).getSlidingMenu().showContent();
            }
            // Two fragments of the same class get the same tag, so findFragmentByTag can return
            // only one of them.
            ft.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public static void cleanBackStackTop(FragmentActivity fragmentActivity) {
        if (fragmentActivity.isFinishing())
            return;

        FragmentManager mgr = fragmentActivity.getSupportFragmentManager();
        try {
            // popBackStack only queues the pop; it runs when the manager next executes its pending
            // transactions.
            mgr.popBackStack();
        } catch (Exception e) {
        }
    }

    /**
     * Pops count entries, where 0 or less pops none. With immediately true each pop runs
     * synchronously through popBackStackImmediate; otherwise the pops are queued. Unlike the other
     * mutating helpers, this one does not check whether the activity is finishing.
     */
    public static void removeBackStack(FragmentActivity fragmentActivity,
                                       int count, boolean immediately) {
        FragmentManager mgr = fragmentActivity.getSupportFragmentManager();
        for (int i = 0; i < count; i++) {
            if (immediately) {
                mgr.popBackStackImmediate();
            } else {
                mgr.popBackStack();
            }
        }
    }

    /**
     * Searches by the same simple-class-name tag that changeFragment sets, and returns null when
     * no fragment carries it.
     */
    public static Fragment findRetainFragment(FragmentActivity act, Class clazz) {
        FragmentManager fm =
                act.getSupportFragmentManager();
        Fragment mRetainFragment = fm.findFragmentByTag(clazz.getSimpleName());
        return mRetainFragment;
    }

    public static Fragment findFragment(FragmentActivity act) {
        FragmentManager fm = act.getSupportFragmentManager();
        Fragment mRetainFragment = null;

        Fragment fragment =
                fm.findFragmentByTag(ContestFragment.class.getSimpleName());
        Log.d("Fragment", "fragment=" + fragment);

        // Returns the last entry of the manager's list as it is, whereas findFragmentTree skips
        // null entries.
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            mRetainFragment = fragments.get(fragments.size() - 1);
        }
        return mRetainFragment;
    }

    public static Fragment findFragmentTree(FragmentActivity act) {
        FragmentManager fm = act.getSupportFragmentManager();
        Fragment mRetainFragment = null;
        Fragment fragment = fm.findFragmentByTag(ContestFragment.class.getSimpleName());
        Log.d("Fragment", "fragment=" + fragment);

        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            // Walks from the end of the list and returns the first non-null fragment; an empty
            // list, or one whose entries are all null, gives null.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                if (fragments.get(i) != null) {
                    return fragments.get(i);
                }
            }
        }
        return mRetainFragment;
    }

    public static void clearBackStack(FragmentActivity fragmentActivity) {
        try {
            if (fragmentActivity.isFinishing()) {
                return;
            }

            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ft = fm
                    .beginTransaction();
            // Commits a transaction that holds no operations, only the close transition.
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commitAllowingStateLoss();

        } catch (Exception e) {

        }
    }
}
