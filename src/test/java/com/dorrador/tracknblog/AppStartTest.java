/*
 * Checks what the running application has set up once started: its context, its run settings, a
 * screen name, the database tables and the geoid offsets from EGM96. Each test takes the
 * application Robolectric built and reads state from it, so neither test calls any start-up step
 * itself.
 */
package com.dorrador.tracknblog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.gps.EGM96;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: App.onCreate runs every step, and the layers it sets up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsSettingsAndDatabase() {
        App app = (App) RuntimeEnvironment.getApplication();
        // App.getContext is expected to be the very application context, so static callers share
        // the instance Robolectric created.
        assertEquals(app.getApplicationContext(), App.getContext());
        assertEquals("http://127.0.0.1:8080/", RunConfiguration.apiUrl);
        assertEquals("127.0.0.1", RunConfiguration.protoUrl);
        assertEquals("Training Done", ScreenNames.getName(com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment.class));

        // Opening the helper's database makes the schema exist before sqlite_master is queried.
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (c.moveToNext()) {
            // Names are lower-cased so a table created as "User" still matches "user"; extra
            // tables such as Android's own metadata table are allowed, since only containment is
            // checked.
            tables.add(c.getString(0).toLowerCase());
        }
        c.close();
        for (String table : new String[]{"user", "trackpoint", "cadr", "offlinetrack", "offlineimage", "message",
                "widgetselector", "contest", "day", "checkin", "contact", "stat"}) {
            // The message lists every table found, so a missing one shows beside what exists.
            assertTrue(table + " in " + tables, tables.contains(table));
        }
    }

    @Test
    public void geoidOffsetMatchesEgm96() throws Exception {
        RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms while the offset at (0, 0) is still zero, for at most 20 s; the
        // assertions run after a timeout too, so a slow load fails as a wrong offset.
        while (EGM96.getAltitudeOffset(0, 0) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Reference geoid heights of the EGM96 model (metres).
        assertEquals(-31.628, EGM96.getAltitudeOffset(38.6281550, 269.7791550), 0.3);
        assertEquals(-2.969, EGM96.getAltitudeOffset(-14.6212170, 305.0211140), 0.3);
        assertEquals(-43.575, EGM96.getAltitudeOffset(46.8743190, 102.4487290), 0.3);
        assertEquals(15.871, EGM96.getAltitudeOffset(-23.6174460, 133.8747120), 0.3);
        // West longitudes are the same as their east equivalents
        assertEquals(EGM96.getAltitudeOffset(38.6281550, 269.7791550), EGM96.getAltitudeOffset(38.6281550, -90.2208450), 1e-9);
        // A longitude just below 360 sits at the eastern end of the 0 to 360 range.
        assertEquals(50.066, EGM96.getAltitudeOffset(38.6254730, 359.9995000), 0.3);
    }
}
