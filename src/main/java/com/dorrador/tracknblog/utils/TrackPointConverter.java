/*
 * Maps track points, in their order, to map LatLng values built from each point's latitude and
 * longitude; the input list must not be null, and an empty list gives an empty result.
 */
package com.dorrador.tracknblog.utils;

import com.dorrador.tracknblog.db.models.TrackPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TrackPointConverter
{

    public static List<LatLng>  convert(List<TrackPoint> points)
    {

       List<LatLng> res = new ArrayList<>();

        for (TrackPoint p : points)
        {
            LatLng l = new LatLng(p.getLatitude(), p.getLongitude());

            res.add(l);
        }

        return res;
    }
}
