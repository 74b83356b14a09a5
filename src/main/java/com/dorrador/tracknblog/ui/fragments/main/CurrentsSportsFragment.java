/*
 * Offers a paged grid of sports to start tracking from, with an optional block of the user's
 * recent tracks above it. When the host activity is created, the fragment sets up the pager and
 * starts a background load of stored tracks. If a user is stored, it also sends a trainings
 * request to the server, and a completed request reloads the block. When tracks exist, popular
 * sports are paged six to a page and the newest tracks fill as many rows as fit; otherwise all
 * sports are paged nine to a page. The showLastTraining flag is set on the main thread and drives
 * both page size and page count.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.CurrentSportsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingsRequest;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.StatsViewHelper;
import com.dorrador.tracknblog.utils.RetinaIconsFont;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.DistanceOtherWidget;
import com.dorrador.tracknblog.widget.DurationWidget;
import com.dorrador.tracknblog.widget.Widget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class CurrentsSportsFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
    public static final int MAX_SPORTS_COUNT = 6;
    /**
     * Sports per pager page while the recent-tracks block is shown.
     */
    private static final int LAST_TRAINING_MODE = 6;
    /**
     * Sports per pager page while the recent-tracks block is hidden.
     */
    private static final int FULL_MODE = 9;
    /**
     * Refilled only on the main thread in updateLastTrainingInfo, and read by getSports and
     * getPagesCount each time the adapter builds a page.
     */
    private List<Sport> sports = new ArrayList<>();
    private ViewPager pager;
    private CircleIndicator indicator;
    private View lastTrainingBlock;
    private LinearLayout blockLastTracks;
    private TextView lastTrainingExpired;
    private TextView txtHeaderTitle;
    private User user;
    /**
     * Assigned in onActivityCreated; stays null if the fragment is destroyed before that, which
     * onDestroy checks for.
     */
    MainActivity activity;
    private List<Track> tracks;
    /**
     * True while the recent-tracks block is visible; it selects LAST_TRAINING_MODE or FULL_MODE as
     * the page size.
     */
    private boolean showLastTraining;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_current_sports, container, false);
        lastTrainingBlock = view.findViewById(R.id.last_training);
        pager = view.findViewById(R.id.pager);
        lastTrainingExpired = view.findViewById(R.id.last_training_expired);
        txtHeaderTitle = view.findViewById(R.id.txt_header_title);
        indicator = view.findViewById(R.id.indicator);
        blockLastTracks = view.findViewById(R.id.block_last_tracks);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException unless the host is a MainActivity.
        activity = (MainActivity) getActivity();
        activity.setTab(2);
        activity.setTitle(R.string.currents_sports);

        // The user is looked up only once per fragment instance, so a recreated view reuses it.
        if (user == null) {
            user = UserRepo.getInstance().getUser(User.loadUserID());
        }

        // At this point sports is still empty, so the adapter reports zero pages until the
        // background load refills the list and installs a fresh adapter.
        pager.setAdapter(new WizardPagerAdapter());

        updateLastTrainingInfo();

        // The server is asked for trainings only when a stored user exists; onRequestComplete then
        // triggers a reload of the block.
        if (user != null) {
            // Запрос последних тренировок
            TrainingsRequest request = new TrainingsRequest(String.valueOf(User.loadUserID()), 1);
            new AsyncRequestExecutor<>(this, request).start();
        }
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(pager);
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((App) getActivity().getApplication())
                .getTracker(App.TrackerName.APP_TRACKER);
        // No screen hit is sent when the application returns no tracker.
        if (t != null) {
            t.setScreenName(ScreenNames.getName(CurrentsSportsFragment.class));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onDestroy() {
        if (null != activity) {
            // Clears the key listener on the activity, which outlives this fragment.
            activity.setKeyListener(null);
        }
        super.onDestroy();
    }

    /**
     * Example: 14 sports with the block shown give ceil(14 / 6) = 3 pages; with it hidden they
     * give ceil(14 / 9) = 2 pages. An empty list gives 0 pages.
     */
    private int getPagesCount() {
        if (showLastTraining) {
            return (int) Math.ceil(sports.size() / (double) LAST_TRAINING_MODE);
        } else {
            return (int) Math.ceil(sports.size() / (double) FULL_MODE);
        }
    }

    /**
     * Example: with the block shown and 14 sports, page 2 covers indexes 12 to 18, and the end is
     * clipped to 14, which leaves sports 12 and 13.
     */
    private List<Sport> getSports(int position) {
        int count;
        if (showLastTraining) {
            count = LAST_TRAINING_MODE;
        } else {
            count = FULL_MODE;
        }
        int start = count * position;
        int endIndex = count * (position + 1);
        if (sports.size() <= endIndex) {
            endIndex = sports.size();
        }
        // Copying the sublist keeps the page's grid independent of the later clear() and addAll()
        // on sports.
        return new ArrayList<>(sports.subList(start, endIndex));
    }

    /**
     * Reads tracks from TrainingRepo on a new thread, then posts all view work to the main looper,
     * because views may only be touched there.
     */
    private void updateLastTrainingInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Track> loaded = TrainingRepo.getInstance().getAllTracks(5L);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tracks = loaded;
                        // The tracks field is kept even when the fragment is detached, but views
                        // are updated only while it is attached.
                        if (getActivity() == null) {
                            return;
                        }
                        // The previous mode is remembered so a switch between six and nine sports
                        // per page can be detected below.
                        boolean currentValue = showLastTraining;
                        if (tracks != null && !tracks.isEmpty()) {
                            lastTrainingBlock.setVisibility(View.VISIBLE);
                            txtHeaderTitle.setText(R.string.select_your_sport);
                            showLastTraining = true;
                            // Before the first layout the block has height 0, so both views are
                            // measured with unspecified specs to get a natural height.
                            if (blockLastTracks.getMeasuredHeight() == 0) {
                                lastTrainingBlock.measure(0, 0);
                                blockLastTracks.measure(0, 0);
                            }
                            int blockHeight = blockLastTracks.getMeasuredHeight();
                            //inflate first track
                            try {
                                View item = inflateLastTrack(tracks.get(0));
                                // The label says today when the track started after today's
                                // midnight. It says yesterday when the start falls after
                                // yesterday's midnight but not after today's. Otherwise it becomes
                                // a formatted day count.
                                String expired = getString(R.string.last_training_exactly)+" ";
                                Track track = tracks.get(0);
                                DateTime startTime = track.getStartTime();
                                if (isToday(startTime)) {
                                    expired += getString(R.string.today);
                                } else if (isYesterday(startTime)) {
                                    expired += getString(R.string.yesterday);
                                } else {
                                    // Past yesterday, the age is counted in calendar days from
                                    // the track's start, as the today and yesterday checks do.
                                    int days = Days.daysBetween(startTime.toLocalDate(), LocalDate.now()).getDays();
                                    // Example: a track started three calendar days ago makes days
                                    // 3, which is formatted into the last_training string.
                                    expired = String.format(activity.getString(R.string.last_training), days);
                                }
                                lastTrainingExpired.setText(expired);
                                item.measure(0, 0);
                                int itemHeight = item.getMeasuredHeight();
                                Log.d("Height", blockHeight+" "+itemHeight);
                                // Integer division gives the number of whole rows that fit; for
                                // example, 300 / 96 = 3 shows the newest track plus tracks 1 and
                                // 2. A measured item height of 0 throws, and the outer catch
                                // leaves the block as it was.
                                int rows = (int) (blockHeight / itemHeight);
                                // Old rows are removed first, so repeated refreshes do not stack
                                // duplicates.
                                blockLastTracks.removeAllViews();
                                blockLastTracks.addView(item);
                                if (rows > 1) {
                                    // Rows are limited both by the space available and by the
                                    // number of loaded tracks.
                                    for (int i = 1; i < rows && i < tracks.size(); i++) {
                                        // A failing row is skipped; the rows already added stay.
                                        try {
                                            View view = inflateLastTrack(tracks.get(i));
                                            blockLastTracks.addView(view);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sports.clear();
                            // With recent tracks present, only the popular sports are offered, and
                            // they are paged six to a page.
                            sports.addAll(SportManager.getInstance().getPopularSports());
                        } else {
                            txtHeaderTitle.setText(R.string.select_your_sport);
                            showLastTraining = false;
                            lastTrainingBlock.setVisibility(View.GONE);
                            sports.clear();
                            sports.addAll(SportManager.getInstance().getSports());
                        }
                        // After a mode switch, or when no adapter is set, a one-shot layout
                        // listener reruns this method once the block has been laid out, so rows
                        // are recomputed with its real height. On that rerun the mode usually
                        // matches, so no further listener is added.
                        if (currentValue != showLastTraining || pager.getAdapter() == null) {
                            lastTrainingBlock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Log.d("BlockSize", "ViewTree");
                                    // The listener removes itself before reloading, so it fires
                                    // only once for each registration.
                                    lastTrainingBlock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    if (getActivity() != null) {
                                        updateLastTrainingInfo();
                                    }
                                }
                            });
                            // A new adapter is installed instead of notifying the old one, which
                            // rebuilds every page with the current page size; the indicator is
                            // rebound because the adapter changed.
                            pager.setAdapter(new WizardPagerAdapter());
                            indicator.setViewPager(pager);
                        } else {
                            pager.setAdapter(new WizardPagerAdapter());
                            indicator.setViewPager(pager);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one row for a track. The row is inflated against blockLastTracks for its layout
     * params but is not attached to it. If the sport is unknown, the row keeps its layout defaults
     * apart from the icon font.
     */
    private View inflateLastTrack(Track track) {

        View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_last_track, blockLastTracks, false);
        TextView imgStatSport = item.findViewById(R.id.img_stat_sport);
        TextView txtStat1 = item.findViewById(R.id.stat1);
        TextView txtStat2 = item.findViewById(R.id.stat2);
        TextView txtStat3 = item.findViewById(R.id.stat3);
        TextView txtStat1Icon = item.findViewById(R.id.istat1);
        TextView txtStat2Icon = item.findViewById(R.id.istat2);
        TextView txtStat3Icon = item.findViewById(R.id.istat3);

        txtStat1Icon.setTypeface(RetinaIconsFont.getInstance());
        txtStat2Icon.setTypeface(RetinaIconsFont.getInstance());
        txtStat3Icon.setTypeface(RetinaIconsFont.getInstance());

        //select category
        Stat stats = track.getStats();
        DateTime endTime = track.getEndTime();
        Sport sport = SportManager.getInstance().getSport(track.getSport());
        if (sport != null) {
            IconsHelper.setSportIcon(sport, imgStatSport);
            // Sports with a nonzero group show duration, distance and average speed. Group 0 shows
            // XC values when they are nonzero and falls back to plain distance, duration and
            // maximum vario otherwise.
            if (sport.getGroup() != 0) {
                Widget.setWidgetIcon(activity, new DistanceOtherWidget(), txtStat2Icon);
                Widget.setWidgetIcon(activity, new DurationWidget(), txtStat1Icon);
                Widget.setWidgetIcon(activity, new AvgSpeedWidget(), txtStat3Icon);
                if (stats != null) {
                    txtStat2.setText(stats.getDistaceSpannableHeader().toString());
                    txtStat1.setText(stats.getDurationSpannable().toString());
                    txtStat3.setText(stats.getAvgSpeedSystem());
                }
            } else {
                if (stats != null) {
                    // Slot 1 shows XC distance when it is set and nonzero, and plain distance
                    // otherwise; if neither is available, slot 1 stays empty.
                    if (stats.getXcDistance() != null && stats.getXcDistance() != 0) {
                        Widget.setWidgetIcon(activity, StatsViewHelper.getXCTypeIcon(stats), R.color.widget_xc_distance, txtStat1Icon);
                        txtStat1.setText(stats.getXcDistanceStr());
                    } else if (stats.getDistance() != null) {
                        Widget.setWidgetIcon(activity, new DistanceOtherWidget(), txtStat1Icon);
                        txtStat1.setText(stats.getDistaceSpannable().toString());
                    }
                    if (stats.getXcDistance() != null && stats.getXcDistance() != 0) {
                        String unicodeId = "&#58911;";
                        // Uses a fixed icon code and colour in place of a widget object.
                        Widget.setWidgetIcon(activity, unicodeId, R.color.widget_xc_duration, txtStat2Icon);
                        txtStat2.setText(stats.getXcDurationSpannable().toString());
                    } else {
                        Widget.setWidgetIcon(activity, new DurationWidget(), txtStat2Icon);
                        txtStat2.setText(stats.getDurationSpannable().toString());
                    }
                    // A zero or missing XC average speed switches slot 3 to maximum vario.
                    if (stats.getAvgXCSpeed() != null && stats.getAvgXCSpeed() != 0) {
                        Widget.setWidgetIcon(activity, new AvgSpeedWidget(), txtStat3Icon);
                        txtStat3.setText(stats.getXcAverageSpeedSpannable().toString());
                    } else {
                        String unicode = "&#58904;";
                        Widget.setWidgetIcon(activity, unicode, R.color.widget_max_vario, txtStat3Icon);
                        txtStat3.setText(stats.getMaxVarioSpannable().toString());
                    }
                }
            }
        }
        return item;
    }

    private boolean isToday(DateTime startTime) {
        DateTime now = DateTime.now();
        // Midnight is computed in the zone of the current time; a start exactly at midnight does
        // not count, because isAfter is strict.
        DateTime dayStart = now.toLocalDate().toDateTimeAtStartOfDay(now.getZone());
        return startTime.isAfter(dayStart);
    }

    private boolean isYesterday(DateTime startTime) {
        DateTime now = DateTime.now();
        // On its own this is also true for times today, so it is correct only when the caller
        // checks isToday first.
        DateTime startDay = now.toLocalDate().minusDays(1).toDateTimeAtStartOfDay(now.getZone());
        return startTime.isAfter(startDay);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // WORKAROUND
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Only trainings requests that finish with result code 2 trigger a reload; other requests
        // and codes are ignored, as are results that arrive after detaching.
        if (request instanceof TrainingsRequest && result.getResultCode() == 2) {
            if (getActivity() != null) {
                updateLastTrainingInfo();
            }
        }
    }

    /**
     * Pages are built on demand from getSports and getPagesCount, so each page reflects the mode
     * that is current when it is created.
     */
    class WizardPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View layout = inflater.inflate(R.layout.item_sport_page, container, false);
            final List<Sport> sportsOnPage = getSports(position);
            GridView grid = layout.findViewById(R.id.grid);
            // The position passed to the listener is an index into this page's own list, not into
            // sports.
            grid.setOnItemClickListener((parent, view, position1, id) -> {
                // Запуск Меню Тренировки
                Sport sport = sportsOnPage.get(position1);
                Intent intent = TrackerActivity.getStartIntent(getActivity(), sport.getSportId());
                // The request is started from the activity, so the result with code 9000 goes to
                // the activity and not to this fragment.
                getActivity().startActivityForResult(intent, 9000);
            });
            grid.setAdapter(new CurrentSportsAdapter(getActivity(), sportsOnPage));

            // The page is attached to the container before it is returned, as PagerAdapter
            // requires.
            container.addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return getPagesCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
