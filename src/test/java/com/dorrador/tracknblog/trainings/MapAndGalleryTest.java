/*
 * Tests the full map of a paragliding training. It shows the recorded flight, a second line for
 * the route, and markers where the photos were taken. Three photos are uploaded at positions
 * outside the flight's latitudes, two of them close together. With those two merged, the test
 * expects two photo markers at first. Clicking one marker must start the gallery at that photo's
 * place, and zooming in until three markers show parts the close pair.
 */
package com.dorrador.tracknblog.trainings;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.GalleryActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen with the flight and its XC route from the server, the photo markers and the gallery. */
public class MapAndGalleryTest extends TrainingsTestCase {

    /**
     * Five points given as latitude, longitude and a third value. Point 2 at 46.1, 7.0 is checked
     * on the drawn flight, and the first two are stored as the phone's own points.
     */
    static final double[][] FLIGHT = {{46.0, 7.0, 1500}, {46.05, 7.1, 1900}, {46.1, 7.0, 2100}, {46.02, 6.9, 1700}, {46.0, 7.01, 900}};

    @Test
    public void mapShowsTheFlightItsRouteAndPhotosThatOpenTheGallery() throws Exception {
        User me = signIn(EMAIL);
        long id = recordTrack(me, Sport.PARAGLIDING, "Alps", FLIGHT);
        // the phone kept the take-off of what it recorded
        storePoints(serverTraining(id).get("track_id").getAsString(), FLIGHT[0], FLIGHT[1]);
        // Photos sit at latitudes 45.98 and 46.12, outside the flight's 46.0 to 46.1, so
        // photoMarkers can tell them from the flight's markers by latitude alone.
        uploadPhoto(me, id, 0, 0xFFCC6633, 45.98, 7.12);
        uploadPhoto(me, id, 1, 0xFF3366CC, 46.12, 6.88);
        // a kilometre from the first: one cluster until zoomed in
        uploadPhoto(me, id, 2, 0xFF33CC66, 45.98, 7.133);
        TrainingActivity activity = openTraining("Alps").get();
        await("preview", () -> activity.findViewById(R.id.mapHolder).isShown());

        activity.findViewById(R.id.mapHolder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = mapOf(activity.findViewById(R.id.mapview));
        // The first polyline is the flight and the second the route. Two photo markers are
        // expected while the third photo is still merged with the first.
        await("flight and route", () -> map.getPolylines().size() == 2 && photoMarkers(map) == 2);
        Polyline flight = map.getPolylines().get(0), route = map.getPolylines().get(1);
        assertEquals(FLIGHT.length, flight.getPoints().size());
        assertEquals(46.1, flight.getPoints().get(2).latitude, 1e-4);
        assertEquals(7.0, flight.getPoints().get(2).longitude, 1e-4);
        assertTrue(route.getPoints().size() >= 2);
        assertEquals(activity.getString(R.string.map_str), shown(activity.getWindow().getDecorView()).split("\n")[1]);
        screenshot(activity, "trainings-4-map");

        // The marker at latitude 46.12 is the second of the three uploaded photos, so the gallery
        // must open on "2 from 3".
        Marker photo = map.getMarkers().stream().filter(m -> Math.abs(m.getPosition().latitude - 46.12) < 1e-4).findFirst().get();
        map.getOnMarkerClickListener().onMarkerClick(photo);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        assertEquals("2 from 3", ((TextView) galleryActivity.findViewById(R.id.txt_title)).getText().toString());
        screenshot(galleryActivity, "trainings-4-gallery");

        // Zoom is clicked once per attempt until the merged pair splits and three photo markers
        // show.
        await("the cluster apart", () -> {
            activity.findViewById(R.id.btn_zoom_in).performClick();
            return photoMarkers(map) == 3;
        });
    }

    /** Markers where the photos were taken, away from the flight. */
    private static int photoMarkers(GoogleMap map) {
        // A marker counts when its latitude is within 1e-4 of 46.12 or 45.98. The third photo, at
        // 45.98, counts too once it is drawn apart.
        int n = 0;
        for (Marker m : map.getMarkers()) {
            double lat = m.getPosition().latitude;
            if (Math.abs(lat - 46.12) < 1e-4 || Math.abs(lat - 45.98) < 1e-4) n++;
        }
        return n;
    }
}
