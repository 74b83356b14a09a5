package com.dorrador.tracknblog.contests;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.TimeStatus;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.service.RacesGetterService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.CheckInFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.contest.FragmentNoContest;
import com.dorrador.tracknblog.utils.Utils;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the contest and coordinates jobs rest on. */
public class ContestRulesTest extends ContestTestCase {

    @Test
    public void taskTimeWindows() {
        RacesGetterService races = Robolectric.buildService(RacesGetterService.class).get();
        Race race = task("11:30", "12:30", "19:00");
        // within the hour before the window opens: the time to the opening
        assertTime("0 00:45:00", races, race, "2016-07-14T10:45:00+02:00");
        // window open, before the start: the countdown to the start
        assertTime("1 -00:30:00", races, race, "2016-07-14T12:00:00+02:00");
        // started: the time since the start
        assertTime("2 00:45:00", races, race, "2016-07-14T13:15:00+02:00");
        // up to 8 hours after the deadline the task is complete, then the time since the start again
        assertTime("3 null", races, race, "2016-07-14T20:00:00+02:00");
        assertTime("2 15:00:00", races, race, "2016-07-15T03:30:00+02:00");
        // a task without a start time starts when its window opens
        assertTime("2 00:20:00", races, task("11:00", "", "19:00"), "2016-07-14T11:20:00+02:00");
    }

    @Test
    public void coordinateFormats() {
        // south and east, south and west, and just south-west of 0,0
        assertCoordinates(-33.8568, 151.2153, "56H 334900 6252288", "-33.856800, 151.215300", "33°51'24\"S 151°12'55\"E");
        assertCoordinates(-22.9519, -43.2105, "23K 683476 7460687", "-22.951900, -43.210500", "22°57'7\"S 43°12'38\"W");
        assertCoordinates(-0.5, -0.25, "30M 806112 9944670", "-0.500000, -0.250000", "0°30'0\"S 0°15'0\"W");
        Location l = location(46.2470, 13.5890);
        assertEquals("UTM: 33T 391230 5122458\nDD: 46.247000, 13.589000", Utils.getLocationText(l));
    }

    @Test
    public void competitionsScreenFollowsTheListAndCheckIn() throws Exception {
        signIn("pilot@example.com");
        // refreshed today already, so the start makes no request
        RuntimeEnvironment.getApplication().getSharedPreferences("requests", Context.MODE_PRIVATE).edit()
                .putLong("contest", System.currentTimeMillis()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Contest> contests = ApiRequest.getService().listContest();

        // no list (the refresh failed), no check-in, offline
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.onLoadComplete(null, null, 1);
        assertScreen(main, FragmentNoContest.class, "No internet connection: the contests cannot be loaded.");
        shadowOf(cm).setActiveNetworkInfo(network);

        // no list but a stored check-in: the stored contest
        checkedIn(1, 46.2470, 13.5890);
        ContestRepo.getInstance().saveContests(contests);
        CheckIn checkIn = new CheckIn();
        checkIn.setContestId(1L);
        ContestRepo.getInstance().saveCheckIn(checkIn);
        runContestServices();
        main.onLoadComplete(null, null, 1);
        assertScreen(main, ContestFragment.class, "Stand-in Paragliding Open");

        // a contest other than the checked-in one: its check-in screen
        main.onLoadComplete(contests.subList(1, 2), null, 2);
        assertScreen(main, CheckInFragment.class, "Stand-in Alpine Cup");

        main.onLoadComplete(new ArrayList<>(), null, 2);
        assertScreen(main, FragmentNoContest.class, "No contests found");
    }

    private static void assertScreen(MainActivity main, Class<?> fragment, String text) {
        String shown = screen(main);
        assertEquals(fragment, main.getCurrentFragment().getClass());
        assertTrue(shown, shown.contains(text));
    }

    /** A task of 2016-07-14 in UTC+2 with these local times. */
    private static Race task(String windowOpen, String start, String deadline) {
        String day = "2016-07-14T%s:00+02:00";
        return new Gson().fromJson(String.format("{\"type\": \"racetogoal\", \"title\": \"Task 1\", \"window_open\": \"%s\","
                        + " \"start_time\": \"%s\", \"window_close\": \"%s\", \"deadline\": \"%s\"}",
                String.format(day, windowOpen), start.isEmpty() ? "" : String.format(day, start),
                String.format(day, "15:00"), String.format(day, deadline)), Race.class);
    }

    private static void assertTime(String expected, RacesGetterService races, Race race, String now) {
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse(now).getMillis());
        TimeStatus status = races.getTimeForTask(race);
        assertEquals(now, expected, status.getType() + " " + status.getTimeValue());
    }

    private static void assertCoordinates(double lat, double lon, String utm, String dd, String dms) {
        Location l = location(lat, lon);
        assertEquals(utm, Utils.getUtmCoordinates(l));
        assertEquals(dd, Utils.getDDCoordinates(l));
        assertEquals(dms, Utils.getFormattedLocationInDegree(l));
    }

    private static Location location(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
