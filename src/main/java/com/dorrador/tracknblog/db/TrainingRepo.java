/*
 * Keeps the local ORMLite store of tracks, their images, the news feed and the rows that record
 * pending track deletes, image reorders and image deletes. Three track tables coexist: offline
 * tracks are keyed by trackID, online tracks are replaced in bulk by saveTrainings, and feed
 * tracks are rebuilt by saveFeed. Readers such as getAllTracks and getTrackImages overlay the
 * pending rows and unuploaded OfflineImage rows onto the online rows, so callers see the edited
 * state. isTrackSynced reports a track as settled only when none of those image rows remain for
 * it. Most methods catch their exceptions and return an empty list, null, false or nothing.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.FeedItem;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.db.models.News;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.TrackImageDelete;
import com.dorrador.tracknblog.db.models.TrackImageOrder;
import com.dorrador.tracknblog.db.models.User;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrainingRepo {
    private static TrainingRepo instance;

    /**
     * Builds the instance on first call from the application context and returns the same one
     * afterwards, so every caller shares one DatabaseHelper; UserRepo creates a separate helper of
     * its own.
     */
    public static TrainingRepo getInstance() {
        if (instance == null) {
            instance = new TrainingRepo(App.getContext());
        }
        return instance;
    }

    private DatabaseHelper helper;

    private TrainingRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Removes every OfflineImage row of the track in one DELETE; a failure is silently ignored.
     */
    public void deleteTrainingImages(String trackID) {
        try {
            DeleteBuilder<OfflineImage, Long> qb = getHelper().getOfflineImageDao().deleteBuilder();
            qb.where().eq("trackID", trackID);
            qb.delete();
        } catch (Exception e) {
        }
    }

    public void delete(OfflineImage delete) {
        try {
            getHelper().getOfflineImageDao().delete(delete);
        } catch (Exception e) {
        }
    }


    /**
     * Deletes the stats and like rows first, then the track from the table picked by runtime type.
     * FeedTrack is tested before OnlineTrack, so a track matching both goes to the feed table, and
     * every other Track is cast to OfflineTrack. Errors are swallowed.
     */
    public void removeTraining(Track training) {
        try {
            if (training.getStats() != null)
                getHelper().getStatDao().delete(training.getStats());
            if (training.getLikedThis() != null)
                getHelper().getLikedThisDao().delete(training.getLikedThis());
            if (training instanceof FeedTrack) {
                getHelper().getFeedTrainingDao().delete((FeedTrack) training);
            } else if (training instanceof OnlineTrack) {
                getHelper().getOnlineTrackDao().delete((OnlineTrack) training);
            } else {
                getHelper().getOfflineTrackDao().delete((OfflineTrack) training);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first offline track with this trackID, or null when there is none or the query
     * fails; unlike getOffline it does not attach images.
     */
    public OfflineTrack getOfflineTrainingByTrackID(String trackID) {
        try {
            List<OfflineTrack> trainings = getHelper().getOfflineTrackDao().queryForEq("trackID", trackID);
            if (!trainings.isEmpty()) {
                return trainings.get(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Merges both track tables into the list to show. count limits each query separately and 0
     * means no limit, so count 10 can yield up to 20 tracks. Holds the same lock as saveTrainings,
     * so it does not read the online table while that method replaces it. Any failure yields an
     * empty list.
     */
    public List<Track> getAllTracks(long count) {
        synchronized (this) {
            try {
                List<Track> tracks;
                QueryBuilder<OnlineTrack, Long> qb = getHelper().getOnlineTrackDao().queryBuilder();
                qb.orderBy("endTime", false);
                if (count != 0)
                    qb.limit(count);
                List<OnlineTrack> onlineTrainings = qb.query();
                QueryBuilder<OfflineTrack, Long> qb1 = getHelper().getOfflineTrackDao().queryBuilder();
                qb1.orderBy("endTime", false);
                if (count != 0)
                    qb1.limit(count);
                List<OfflineTrack> offlineTrainings = qb1.query();
                tracks = new ArrayList<>();
                tracks.addAll(offlineTrainings);
                // Invisible offline tracks, such as the placeholders from createOffline, are taken
                // out again so only visible ones remain.
                for (OfflineTrack o : offlineTrainings)
                    if (!o.isVisible())
                        tracks.remove(o);
                tracks.addAll(onlineTrainings);
                // an online track replaces the offline copy with the same trackID
                for (Track o : onlineTrainings) {
                    for (Track training : offlineTrainings) {
                        // Both trackIDs must be non-null to match; the first matching offline copy
                        // is removed whatever the online track's stats, and the inner search then
                        // stops.
                        if (o.getTrackID() != null && training.getTrackID() != null && training.getTrackID().equals(o.getTrackID())) {
                            if (o.getStats() == null) {
                                tracks.remove(training);
                                break;
                            } else {
                                tracks.remove(training);
                                break;
                            }
                        }
                    }

                }
                // hide online tracks that are pending deletion
                List<TrackDelete> trackDeletes = listTrackDelete();
                // Only tracks from the online query are checked against pending deletes. If
                // listTrackDelete failed and returned null, this loop throws and the method
                // returns an empty list.
                for (TrackDelete delete: trackDeletes){
                    for (Track track : onlineTrainings) {
                        if (track.getTrackID() != null && delete.getTrackID().equals(track.getTrackID()))
                            tracks.remove(track);
                    }
                }
                // Offline tracks come first, then online ones, each block in descending endTime;
                // the two blocks are not merged into one order.
                return tracks;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
    }


    /**
     * Loads every online track, newest endTime first, and attaches images through getTrackImages,
     * so pending image deletes and reorders are already applied; this costs several queries per
     * track.
     */
    public List<OnlineTrack> getOnlineTracks() {
        try {
            QueryBuilder<OnlineTrack, Long> qb = getHelper().getOnlineTrackDao().queryBuilder();
            qb.orderBy("endTime", false);
            List<OnlineTrack> onlineTracks = qb.query();
            for (OnlineTrack track : onlineTracks) {
                track.setAllImages(getTrackImages(track.getTrackID()));
            }
            return onlineTracks;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Removes an offline copy with its stats, like row and the pending image reorder and
     * image-delete rows of its trackID. All steps share one try block, so a failure stops the
     * remaining deletes.
     */
    public void deleteOffline(OfflineTrack offline) {
        try {
            getHelper().getStatDao().delete(offline.getStats());
            getHelper().getLikedThisDao().delete(offline.getLikedThis());
            getHelper().getOfflineTrackDao().delete(offline);
            deleteImageOrder(offline.getTrackID());
            deleteImageDelete(offline.getTrackID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTraining(Track training) {
        saveTraining(training, true);
    }

    /**
     * With saveStats true the like row, countries and stats are upserted before the track, so the
     * rows it refers to are written first; with false only the track and its own country are
     * written.
     */
    public void saveTraining(Track training, boolean saveStats) {
        try {
            if (saveStats) {
                Stat stat = training.getStats();
                if (training.getLikedThis() != null)
                    getHelper().getLikedThisDao().createOrUpdate(training.getLikedThis());
                if (stat != null) {
                    if (stat.getTakeoffCountry() != null) {
                        getHelper().getCountryDao().createOrUpdate(stat.getLandingCountry());
                        getHelper().getCountryDao().createOrUpdate(stat.getTakeoffCountry());
                    }
                    if (stat.getStartCountry() != null) {
                        getHelper().getCountryDao().createOrUpdate(stat.getStartCountry());
                        getHelper().getCountryDao().createOrUpdate(stat.getEndCountry());
                    }
                    getHelper().getStatDao().createOrUpdate(stat);
                }
            }
            if (training.getCountry() != null) {
                getHelper().getCountryDao().createOrUpdate(training.getCountry());
            }
            // FeedTrack is tested before OnlineTrack, and any other Track is written as an
            // OfflineTrack.
            if (training instanceof FeedTrack) {
                getHelper().getFeedTrainingDao().createOrUpdate((FeedTrack) training);
            } else if (training instanceof OnlineTrack) {
                // An online track is not written while an offline track with the same trackID
                // exists; its stats above were still upserted.
                if (!isNotSync(training))
                    getHelper().getOnlineTrackDao().createOrUpdate((OnlineTrack) training);
            } else
                getHelper().getOfflineTrackDao().createOrUpdate((OfflineTrack) training);
        } catch (Exception e) {
        }
    }

    /**
     * Loads every offline track in table order, each with its merged image list from
     * getTrackImages; errors give an empty list.
     */
    public List<OfflineTrack> getOfflineTrainings() {
        try {
            List<OfflineTrack> offlineTracks = getHelper().getOfflineTrackDao().queryForAll();
            for (OfflineTrack track : offlineTracks) {
                track.setAllImages(getTrackImages(track.getTrackID()));
            }
            return offlineTracks;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Checks by primary key only; any error counts as not existing.
     */
    public boolean isExist(OfflineImage image) {
        try {
            return getHelper().getOfflineImageDao().idExists(image.getId());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the track's unuploaded images in table order, unsorted and without online images.
     */
    public List<OfflineImage> getOfflineTrackImages(String trackID) {
        try {
            QueryBuilder<OfflineImage, Long> qb = getHelper().getOfflineImageDao().queryBuilder();
            qb.where().eq("trackID", trackID);
            return qb.query();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A track counts as synced only when no OfflineImage, TrackImageOrder or TrackImageDelete row
     * is left for its trackID; one pending reorder makes it false even with no offline images.
     * Each check stops at the first non-zero count, and any error also gives false.
     */
    public boolean isTrackSynced(OfflineTrack track) {
        try {
            QueryBuilder<OfflineImage, Long> qb = getHelper().getOfflineImageDao().queryBuilder();
            qb.where().eq("trackID", track.getTrackID());
            if (qb.countOf() > 0)
                return false;
            QueryBuilder<TrackImageOrder, Long> qb1 = getHelper().getImageOrderDao().queryBuilder();
            qb1.where().eq("trackID", track.getTrackID());
            if (qb1.countOf() > 0)
                return false;
            QueryBuilder<TrackImageDelete, Long> qb2 = getHelper().getImageDeleteDao().queryBuilder();
            qb2.where().eq("trackID", track.getTrackID());
            return qb2.countOf() <= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same rows as getOfflineTrackImages, fetched through queryForEq.
     */
    public List<OfflineImage> getOfflineTrainingImages(String trackID) {
        try {
            List<OfflineImage> trainings = getHelper().getOfflineImageDao().queryForEq("trackID", trackID);
            return trainings;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * True when at least one offline track has this trackID; errors give false.
     */
    public boolean isOfflineExist(String trackID) {
        try {
            return getHelper().getOfflineTrackDao().queryBuilder().where().eq("trackID", trackID).queryForFirst() != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the existing offline copy, with images, or stores a new invisible one that takes the
     * trackID, private mode and, for an online source, its trainingID. Being invisible, the new
     * copy is hidden by getAllTracks, yet its presence makes isNotSync true, so saveTraining and
     * saveFeedTraining stop writing online and feed rows for that trackID.
     */
    public OfflineTrack createOffline(Track track) {
        OfflineTrack training = getInstance().getOffline(track.getTrackID());
        if (training == null) {
            training = new OfflineTrack();
            training.setTrackID(track.getTrackID());
            training.setPrivateMode(track.getPrivateMode());
            if (track instanceof OnlineTrack) {
                training.setOnlineTrainingID(track.getTrainingID());
            }
            training.setVisible(false);
            saveTraining(training);
        }
        return training;
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<TrackImageOrder> listOrders(String trackID) {
        try {
            return getHelper().getImageOrderDao().queryForEq("trackID", trackID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delete(TrackDelete delete) {
        try {
            getHelper().getTrackDeleteDao().delete(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(TrackImageOrder order) {
        try {
            getHelper().getImageOrderDao().delete(order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every pending track delete, or null when the query fails.
     */
    public List<TrackDelete> listTrackDelete() {
        try {
            return getHelper().getTrackDeleteDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pending image deletes of one track, or null when the query fails.
     */
    public List<TrackImageDelete> listImageDelete(String trackID) {
        try {
            return getHelper().getImageDeleteDao().queryForEq("trackID", trackID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops every pending image delete of the track in one statement.
     */
    public void deleteImageDelete(String trackID) {
        try {
            DeleteBuilder<TrackImageDelete, Long> b = getHelper().getImageDeleteDao().deleteBuilder();
            b.where().eq("trackID", trackID);
            b.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every pending image reorder of the track in one statement.
     */
    public void deleteImageOrder(String trackID) {
        try {
            DeleteBuilder<TrackImageOrder, Long> b = getHelper().getImageOrderDao().deleteBuilder();
            b.where().eq("trackID", trackID);
            b.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(TrackImageDelete delete) {
        try {
            getHelper().getImageDeleteDao().delete(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An offline image not yet uploaded (see stored) is deleted at once. An online image gets a
     * pending TrackImageDelete, and getTrackImages hides it until the record is removed.
     */
    public void createImageDelete(TrackImage image) {
        // Resolving first means a stale OfflineImage reference to an uploaded image records a
        // delete for its online copy, instead of deleting an offline row that
        // setOfflineImageSynced has already removed.
        image = stored(image);
        if (image instanceof OfflineImage) {
            delete((OfflineImage) image);
        } else if (image instanceof OnlineTrackImage) {
            try {
                TrackImageDelete delete = new TrackImageDelete();
                delete.setTrackID(image.getTrackID());
                delete.setImageID(((OnlineTrackImage) image).getImageID());
                // The record holds both keys: getTrackImages matches it by imageID, while
                // isTrackSynced and deleteImageDelete match by trackID.
                getHelper().getImageDeleteDao().createOrUpdate(delete);
                Log.d("Delete", delete.toString());
                // Reads back every pending image delete only to log them.
                List<TrackImageDelete> deletes = getHelper().getImageDeleteDao().queryForAll();
                Log.d("Deletes", deletes.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The image as stored now: an offline image that has been uploaded since the caller read it is
     * its uploaded copy, which took its local file.
     */
    private TrackImage stored(TrackImage image) {
        if (image instanceof OfflineImage) {
            try {
                // The path goes in as a SelectArg, a bound parameter, so characters such as quotes
                // do not alter the SQL. The match works because setOfflineImageSynced copies the
                // local path onto the online image.
                OnlineTrackImage uploaded = getHelper().getOnlineImageDao().queryBuilder().where()
                        .eq("localPath", new SelectArg(image.getLocalPath())).queryForFirst();
                if (uploaded != null) return uploaded;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * An offline image keeps its position on its own row, until it is uploaded (see stored). An
     * online image's position goes into a TrackImageOrder keyed by imageID, and the first existing
     * order is reused so repeated moves update one row.
     */
    public void updateOrder(TrackImage image, int pos) {
        image = stored(image);
        if (image instanceof OfflineImage) {
            image.setPos(pos);
            saveImage((OfflineImage) image);
        } else if (image instanceof OnlineTrackImage) {
            OnlineTrackImage onlineTrackImage = (OnlineTrackImage) image;
            try {
                // Looked up by imageID alone, the same key getTrackImages uses; only the first
                // matching row is read or updated.
                List<TrackImageOrder> orders = getHelper().getImageOrderDao().queryForEq("imageID", onlineTrackImage.getImageID());
                TrackImageOrder order;
                if (orders.isEmpty()) {
                    order = new TrackImageOrder();
                    order.setTrackID(image.getTrackID());
                    order.setImageID(((OnlineTrackImage) image).getImageID());
                } else {
                    order = orders.get(0);
                }
                order.setPos(pos);
                getHelper().getImageOrderDao().createOrUpdate(order);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First offline track with the trackID, or null; unlike getOfflineTrainingByTrackID it
     * attaches the merged image list, and errors also give null.
     */
    public OfflineTrack getOffline(String trackID) {
        try {
            OfflineTrack offline = (OfflineTrack) getHelper().getOfflineTrackDao().queryBuilder().where().eq("trackID", trackID).queryForFirst();
            if (offline != null)
                offline.setAllImages(getTrackImages(offline.getTrackID()));
            return offline;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops any offline copy with its pending image rows, then records a TrackDelete so
     * getAllTracks hides the online track while that record exists. The trainingID is set only for
     * an OnlineTrack, and the record is written even when no offline copy existed.
     */
    public void deleteTrack(Track track) {

        OfflineTrack offline = getInstance().getOffline(track.getTrackID());
        if (offline != null) {
            deleteOffline(offline);
        }
        TrackDelete delete = new TrackDelete();
        delete.setTrackID(track.getTrackID());
        if (track instanceof OnlineTrack) {
            delete.setTrainingID(track.getTrainingID());

        }

        try {
            getHelper().getTrackDeleteDao().createOrUpdate(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the image list a track shows: online images minus those with a pending
     * TrackImageDelete, with positions from any TrackImageOrder, plus all offline images, sorted
     * by TrackImage's own ordering. Each online image costs up to two queries, and an error gives
     * an empty list.
     */
    public List<TrackImage> getTrackImages(String trackID) {
        try {
            List<TrackImage> images = new ArrayList<>();
            List<OnlineTrackImage> online = getHelper().getOnlineImageDao().queryForEq("trackID", trackID);
            List<OfflineImage> offline = getHelper().getOfflineImageDao().queryForEq("trackID", trackID);
            // Iterates a copy because images are removed from online inside the loop; removing
            // from the list being iterated would throw ConcurrentModificationException.
            ArrayList<OnlineTrackImage> copy = new ArrayList<>(online);
            // skip online images pending deletion and apply pending reorders
            for (OnlineTrackImage i : copy) {
                List<TrackImageDelete> delete = getHelper().getImageDeleteDao().queryForEq("imageID", i.getImageID());
                if (!delete.isEmpty()) {
                    online.remove(i);
                } else {
                    List<TrackImageOrder> orders = getHelper().getImageOrderDao().queryForEq("imageID", i.getImageID());
                    if (!orders.isEmpty())
                        i.setPos(orders.get(0).getPos());
                }
            }
            images.addAll(online);
            // Offline images keep the position stored on their own row.
            images.addAll(offline);
            Collections.sort(images);
            return images;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the offline row with the uploaded image, copying the trackID and local path onto
     * it; keeping the path lets stored map any old OfflineImage reference to this online row.
     */
    public void setOfflineImageSynced(OfflineImage offline, OnlineTrackImage online) {
        try {
            getHelper().getOfflineImageDao().delete(offline);
            online.setTrackID(offline.getTrackID());
            online.setLocalPath(offline.getLocalPath());
            getHelper().getOnlineImageDao().createOrUpdate(online);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the stored online images of the track match the given list by imageID. Each incoming
     * image keeps the local path of its stored match, is tied to trackID and upserted, and stored
     * images absent from the list are deleted. For stored {1, 2} and incoming {2, 3}, image 2
     * keeps its path, 3 is inserted and 1 is deleted.
     */
    public void saveTrackImages(List<OnlineTrackImage> images, String trackID) {
        try {
            List<OnlineTrackImage> saved = getHelper().getOnlineImageDao().queryForEq("trackID", trackID);
            for (OnlineTrackImage i : images) {
                OnlineTrackImage saved_item = getImage(saved, i);
                if (saved_item != null)
                    i.setLocalPath(saved_item.getLocalPath());
                i.setTrackID(trackID);
                getHelper().getOnlineImageDao().createOrUpdate(i);
                // Removing the match leaves only the images missing from the new list; with no
                // match this removes null, which is not in the list and changes nothing.
                saved.remove(saved_item);
            }
            for (OnlineTrackImage saved_item : saved) {
                getHelper().getOnlineImageDao().delete(saved_item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear search for the first image whose imageID equals the target's, or null; equals is
     * called on the stored image's imageID.
     */
    private OnlineTrackImage getImage(List<OnlineTrackImage> images, OnlineTrackImage target) {
        for (OnlineTrackImage image : images) {
            if (image.getImageID().equals(target.getImageID()))
                return image;
        }
        return null;
    }

    /**
     * Deletes the row from the table matching the runtime type; other TrackImage types are ignored
     * and errors are swallowed.
     */
    public void deleteImage(TrackImage image) {
        try {
            if (image instanceof OnlineTrackImage)
                getHelper().getOnlineImageDao().delete((OnlineTrackImage) image);
            else if (image instanceof OfflineImage)
                getHelper().getOfflineImageDao().delete((OfflineImage) image);
        } catch (Exception e) {
        }
    }

    /**
     * Renumbers positions in list order from 0, skipping null entries without using a number, then
     * upserts each image into its table: [a, null, b] gives a 0 and b 1. The first failure stops
     * the rest.
     */
    public void saveImages(List<TrackImage> trackImages) {
        try {
            int i = 0;
            for (TrackImage trackImage : new ArrayList<>(trackImages)) {
                if (trackImage != null) {
                    trackImage.setPos(i++);
                    if (trackImage instanceof OnlineTrackImage)
                        getHelper().getOnlineImageDao().createOrUpdate((OnlineTrackImage) trackImage);
                    else if (trackImage instanceof OfflineImage)
                        getHelper().getOfflineImageDao().createOrUpdate((OfflineImage) trackImage);
                }
            }
        } catch (Exception e) {
        }
    }

    public void saveImage(OfflineImage offlineImage) {
        try {
            // A new image, with no id yet, is inserted only when no row has the same localPath, so
            // adding the same file twice stores it once; an image with an id is always upserted.
            if (offlineImage.getId() == null) {
                List<OfflineImage> images = getHelper().getOfflineImageDao().queryForEq("localPath", offlineImage.getLocalPath());
                if (images.isEmpty())
                    getHelper().getOfflineImageDao().createOrUpdate(offlineImage);
            } else
                getHelper().getOfflineImageDao().createOrUpdate(offlineImage);
        } catch (Exception e) {
        }
    }

    /**
     * True when an offline track with the trackID exists, which makes saveTraining skip the online
     * row and saveFeedTraining skip the feed track. Errors give false, which lets those writes
     * proceed.
     */
    public boolean isNotSync(Track training) {
        try {
            return !getHelper().getOfflineTrackDao().queryForEq("trackID", training.getTrackID()).isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<String> getOfflineTrackIDs() {
        try {
            QueryBuilder<OfflineTrack, Long> qb = getHelper().getOfflineTrackDao().queryBuilder();
            // Only the trackID column is selected, so the other fields of these objects stay
            // unset.
            List<OfflineTrack> tracks = qb.selectColumns("trackID").query();
            List<String> ids = new ArrayList<>();
            for (OfflineTrack t : tracks)
                ids.add(t.getTrackID());
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the stored online tracks with the given list under the lock getAllTracks uses.
     * Stats rows go first because emptying the track table does not touch the stat table; then
     * each new track's images are synced before the track is saved. Tracks with an offline copy
     * get their images synced while saveTraining skips the track row. An error stops the loop with
     * the table only partly refilled.
     */
    public void saveTrainings(final List<OnlineTrack> trainings) {
        synchronized (this) {
            try {
                for (OnlineTrack training : getOnlineTracks()) {
                    if (training.getStats() != null)
                        getHelper().getStatDao().delete(training.getStats());
                }
                getHelper().getOnlineTrackDao().deleteBuilder().delete();
                for (Track track : trainings) {
                    saveTrackImages(track.getImages(), track.getTrackID());
                    saveTraining(track);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Empties the FeedTrack and News tables and the stats of the feed tracks, then stores each item and
     * its action. FeedItem rows are upserted, not cleared. Items with other action types are saved
     * without an actionID.
     */
    public void saveFeed(List<FeedItem> feed) {
        try {
            // Stats of the old feed tracks are deleted before the table is cleared, since clearing
            // FeedTrack leaves the stat table alone.
            for (FeedTrack oldFeedTrack : getHelper().getFeedTrainingDao().queryForAll()) {
                if (oldFeedTrack.getStats() != null)
                    getHelper().getStatDao().delete(oldFeedTrack.getStats());
            }
            TableUtils.clearTable(getHelper().getConnectionSource(), FeedTrack.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), News.class);
            for (FeedItem feedItem : feed) {
                // A null action type makes this switch throw, which ends the whole save.
                switch (feedItem.getActionType()) {
                    case "training":
                        FeedTrack feedTrack = (FeedTrack) feedItem.getAction();
                        saveFeedTraining(feedTrack);
                        // getFeed later loads the FeedTrack with queryForId on this value.
                        feedItem.setActionID(feedTrack.getTrainingID());
                        break;
                    case "news":
                        News news = (News) feedItem.getAction();
                        saveNews(news);
                        // The news id is stored the same way for getNews.
                        feedItem.setActionID(news.getId());
                        break;
                }
                getHelper().getFeedItemDao().createOrUpdate(feedItem);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skipped entirely when an offline copy of the track exists; otherwise the user goes through
     * UserRepo.save, whose own rule decides whether it is kept, and the stats get type 2 before
     * saveTraining writes them.
     */
    private void saveFeedTraining(FeedTrack feedTrack) {
        if (isNotSync(feedTrack))
            return;
        User user = feedTrack.getUser();
        UserRepo.getInstance().save(user);
        Stat stats = feedTrack.getStats();
        if (stats != null)
            stats.setType(2);
        saveTraining(feedTrack);
    }


    /**
     * The author goes through UserRepo.save first; a failed news write is ignored.
     */
    private void saveNews(News news) {
        User user = news.getAuthor();
        UserRepo.getInstance().save(user);
        try {
            getHelper().getNewsDao().createOrUpdate(news);
        } catch (Exception e) {
        }
    }

    /**
     * Null when the row is missing or the query fails.
     */
    private FeedTrack getFeedTraining(Long trainingID) {
        try {
            return getHelper().getFeedTrainingDao().queryForId(trainingID);
        } catch (Exception e) {
            return null;
        }
    }

    private News getNews(Long newsID) {
        try {
            return getHelper().getNewsDao().queryForId(newsID);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Loads every FeedItem and attaches its action by action type, through queryForId on actionID.
     * Items of other types get no action, and a missing row leaves the action null. Any error,
     * including a null action type in the switch, gives an empty list.
     */
    public List<FeedItem> getFeed() {
        try {
            List<FeedItem> feedItems = getHelper().getFeedItemDao().queryForAll();
            for (FeedItem feedItem : feedItems) {
                switch (feedItem.getActionType()) {
                    case "training":
                        feedItem.setAction(getFeedTraining(feedItem.getActionID()));
                        break;
                    case "news":
                        feedItem.setAction(getNews(feedItem.getActionID()));
                        break;
                }
            }
            return feedItems;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Counts the offline images of a track.
     */
    public int getImagesCount(String trackID) {
        try {
            QueryBuilder<OfflineImage, Long> qb = getHelper().getOfflineImageDao().queryBuilder();
            qb.where().eq("trackID", trackID);
            // Errors count as zero.
            return (int) qb.countOf();
        } catch (Exception e) {
            return 0;
        }
    }
}
