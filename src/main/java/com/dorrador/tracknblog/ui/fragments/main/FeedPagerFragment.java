/*
 * Hosts two child fragments, a feed tab and an around tab, in a swipeable pager with evenly spread
 * sliding tabs, and keeps the activity title equal to the selected tab's title. The inner adapter
 * records each page fragment when it is instantiated and drops it when destroyed. The fragment
 * uses that record to forward options-menu selections and activity results to whichever page is
 * current.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.view.SlidingTabLayout;

public class FeedPagerFragment extends Fragment {
    private ViewPager pager = null;
    private SlidingTabLayout slidingTabLayout = null;
    private SampleFragmentPagerAdapter mAdapter;

    /**
     * No values are put into the arguments Bundle.
     */
    public static FeedPagerFragment newInstance() {
        FeedPagerFragment fragment = new FeedPagerFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_pager, container, false);
        slidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.tabs);
        pager = (ViewPager) v.findViewById(R.id.pager);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getArguments();

        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on each page change, so swiping updates the title.
                getActivity().setTitle(pager.getAdapter().getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter outlives view recreation of the same fragment instance and is reused; the
        // child fragment manager makes the pages children of this fragment.
        if (mAdapter == null) {
            mAdapter = new SampleFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        }
        pager.setAdapter(mAdapter);

        slidingTabLayout.setViewPager(pager);

        // The page listener does not fire for the page shown first, so the title is set here from
        // the current item.
        getActivity().setTitle(mAdapter.getPageTitle(pager.getCurrentItem()).toString());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mAdapter != null) {
            // Only the visible page gets the menu event; if it is not instantiated nothing
            // receives it, and true is returned either way.
            Fragment fragment = (Fragment) mAdapter.getRegisteredFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAdapter != null) {
            // Same forwarding to the current page as for options items.
            Fragment fragment = (Fragment) mAdapter.getRegisteredFragment(pager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Fixed two-page adapter; the order of tabTitles must match the positions handled in getItem.
     */
    public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
        final int PAGE_COUNT = 2;
        private int tabTitles[] = new int[]{R.string.feed_tab, R.string.feed_around_tab};
        private Context context;
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 occur because getCount is 2; any other position yields null.
            switch (position) {
                case 0:
                    return UserFeedFragment.newInstance();
                case 1:
                    return UserAroundFragment.newInstance();
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the title through the outer fragment's getString, which this non-static
            // inner class can reach.
            return getString(tabTitles[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state instead of a new one
            // from getItem, so recording here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass destroys the page, so getRegisteredFragment never
            // returns a page the pager has dropped.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null for any position not currently instantiated.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
}
