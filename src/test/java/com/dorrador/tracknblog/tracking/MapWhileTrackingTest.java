package com.dorrador.tracknblog.tracking;

import androidx.appcompat.app.AlertDialog;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerPathFragment;
import com.dorrador.tracknblog.utils.Prefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** Job 6: the map of a running training. */
public class MapWhileTrackingTest extends TrackingTestCase {

    @Test
    public void pathMarkersZoomFollowAndMapType() throws Exception {
        signIn("rider@example.com");
        TrackerActivity activity = startTraining(Sport.RUNNING);
        fix(46.001, 7.0, 505, start + 10);
        clickAction(activity, "Map");
        await("the map", () -> current(activity) instanceof TrackerPathFragment);
        GoogleMap[] maps = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(map -> maps[0] = map);
        ShadowLooper.idleMainLooper();
        GoogleMap map = maps[0];

        fix(46.002, 7.0, 510, start + 20);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(46.0, 7.0), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(46.002, 7.0), map.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(46.002, 7.0), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        screenshot(activity, "tracking-map");

        // zooming stops following the position
        activity.findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        fix(46.003, 7.0, 515, start + 30);
        assertEquals(new LatLng(46.003, 7.0), map.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(46.002, 7.0), map.getCameraPosition().target);
        // until follow is chosen again
        activity.findViewById(R.id.select_options_type).performClick();
        activity.findViewById(R.id.option_follow).performClick();
        fix(46.004, 7.0, 520, start + 40);
        assertEquals(new LatLng(46.004, 7.0), map.getCameraPosition().target);

        activity.findViewById(R.id.select_map_type).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Prefs.getMapType());
    }
}
