/*
 * Persists track points through a lazily created singleton with its own DatabaseHelper, grouping
 * them by the trackID column. Points are saved one at a time, then counted, listed or deleted per
 * track id. Failures never propagate: reads fall back to 0 or an empty list.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TrackPointRepo {
    private static TrackPointRepo instance;

    private final Logger log = Logger.getLogger(TrackPointRepo.class.getSimpleName());

    public static TrackPointRepo getInstance() {
        if(instance == null) {
            instance = new TrackPointRepo(App.getContext());
        }
        return instance;
    }

    private DatabaseHelper helper;

    private TrackPointRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public void minimizeTrack(String uid) {
    }

    public void save(TrackPoint point) {
        try {
            getHelper().getTrackPointDao().createOrUpdate(point);
        } catch (Exception e) {
            // Logged at debug level and not rethrown, so the caller cannot tell that the point was
            // not stored.
            log.debug("error saving", e);
        }
    }

    public void deleteTrack(String trackID) {
        try {
            DeleteBuilder<TrackPoint, Long> db = getHelper().getTrackPointDao().deleteBuilder();
            // Removes every point of one track in a single DELETE and leaves other tracks
            // untouched.
            db.where().eq("trackID", trackID);
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getAllCount(String tempID) {
        try {
            QueryBuilder<TrackPoint, Long> qb = getHelper().getTrackPointDao().queryBuilder();
            qb.where().eq("trackID", tempID);
            // countOf runs a COUNT query with the trackID filter. A result of 0 can mean either
            // that the track has no points or that the query failed.
            return qb.countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    public List<TrackPoint> getAll(String tempKey) {
        try {
            return getHelper().getTrackPointDao().queryForEq("trackID", tempKey);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
