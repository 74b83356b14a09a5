/*
 * Full-screen viewer that pages through a list of TrackImage objects passed in the intent under
 * the key from R.string.images. The ViewPager is built in code with an adapter that reports
 * LOOPS_COUNT times as many pages as there are images. Each page maps back to an image by position
 * modulo the list size, so the list seems to wrap in both directions. The first page shown sits in
 * the middle of that range, offset by the requested index, and the title shows a 1-based "n from
 * total" counter. The real index is saved across recreation and takes priority over the intent's.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryActivity extends FragmentActivity {

    View btnBack;
    private ViewPager mViewPager;
    private ArrayList<TrackImage> images = new ArrayList<TrackImage>();
    TextView currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(this.getClass().toString(), "create Activity");
        super.onCreate(savedInstanceState);

        getIntent().getParcelableExtra("");
        // -1 means no page was requested, so the gallery opens at the first image.
        int currentPosition = getIntent().getIntExtra("currentPage", -1);
        if (savedInstanceState != null) {
            // A missing key would read as 0, which opens the first image.
            currentPosition = savedInstanceState.getInt("currentPage");
        }
        // Must come before setContentView, since the window rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_gallery);
        btnBack = findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryActivity.this.onBackPressed();
            }
        });
        FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);

        // The list must be non-empty: each position calculation takes the modulo by its size,
        // which throws ArithmeticException for zero.
        images = (ArrayList<TrackImage>) getIntent().getSerializableExtra(getString(R.string.images));

        currentItem = (TextView) this.findViewById(R.id.txt_title);

        mViewPager = new ViewPager(this);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // The counter is recomputed on every scroll state change, including when a swipe
            // settles, from the current page modulo the list size.
            @Override
            public void onPageScrollStateChanged(int state) {
                int position = mViewPager.getCurrentItem() % images.size() + 1;
                currentItem.setText(position + " from " + images.size());
            }
        });

        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mViewPager.setLayoutParams(params);

        fl.addView(mViewPager, 0);
        mViewPager.setBackgroundColor(getResources().getColor(R.color.black));
        mViewPager.setAdapter(new SamplePagerAdapter(images, getApplicationContext()));

        // start in the middle of the looped pages so the user can swipe both ways
        if (currentPosition == -1) {
            mViewPager.setCurrentItem(images.size() * SamplePagerAdapter.LOOPS_COUNT / 2, false);
        } else {
            mViewPager.setCurrentItem(images.size() * SamplePagerAdapter.LOOPS_COUNT / 2 + currentPosition, false);
        }
        // With 4 images, no requested page starts at 4 * 100 / 2 = 200, and 200 % 4 + 1 shows "1
        // from 4"; a requested index of 2 starts at 202 and shows "3 from 4".
        int position = mViewPager.getCurrentItem() % images.size() + 1;
        currentItem.setText(position + " from " + images.size());
    }

    static class SamplePagerAdapter extends PagerAdapter {

        ArrayList<TrackImage> images;
        ImageLoader loader;
        LayoutInflater inflater;
        /**
         * Multiplier for the virtual page count, so 5 images give 500 pages. The field is not
         * final, so changing it changes getCount and the start page in onCreate together.
         */
        public static int LOOPS_COUNT = 100;

        public SamplePagerAdapter(ArrayList<TrackImage> list, Context context) {
            images = list;
            loader = ImageLoader.getInstance();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return LOOPS_COUNT * images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Maps the virtual page back to a real index, so page 203 with 5 images shows
            // images.get(3).
            final int dummyPosition = position % images.size();

            final TrackImage image = images.get(dummyPosition);

            RelativeLayout photoView = (RelativeLayout) inflater.inflate(R.layout.gallery_image, container, false);
            ImageView imageView = (ImageView) photoView.findViewById(R.id.img_image);

            loader.displayImage(image.getLoadingUriFull(), imageView);

            // The inflated layout is itself the key object, which is why isViewFromObject compares
            // by identity and destroyItem removes it directly.
            container.addView(photoView, 0);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the real index, not the virtual page, so onCreate can add it to the middle offset
        // again.
        outState.putInt("currentPage", mViewPager.getCurrentItem() % images.size());
        super.onSaveInstanceState(outState);
    }

    public interface GalleryContent {
        String getContent();
    }
}
