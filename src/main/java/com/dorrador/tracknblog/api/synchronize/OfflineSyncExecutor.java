/*
 * Uploads tracks, photos and training deletions recorded offline to the server from one background
 * daemon thread. Otto SyncEvents on the event bus fill a shared queue with either one track or
 * every offline track, and each batch ends with an item that replays pending training deletions.
 * The worker polls that queue, marks the executor IN_PROGRESS and runs the matching execute
 * overload; when the queue is empty it posts WAITING and sleeps. Status changes are applied on the
 * main thread through a Handler, and SyncListeners are notified there. Filling and polling the
 * queue synchronize on the queue itself.
 */
package com.dorrador.tracknblog.api.synchronize;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.api.models.FacebookFitness;
import com.dorrador.tracknblog.api.models.Stub;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.TrackImageDelete;
import com.dorrador.tracknblog.db.models.TrackImageOrder;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.social.SocialWidget;
import com.dorrador.tracknblog.social.SocialWidgetManager;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.dorrador.tracknblog.utils.Utils;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.log4j.Logger;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class OfflineSyncExecutor {
    private final Logger log = Logger.getLogger(OfflineSyncExecutor.class.getSimpleName());

    /**
     * Lazily created singleton; creating it starts the worker thread.
     */
    static OfflineSyncExecutor executor;

    /**
     * Bound to the main looper, so every posted status change and notification runs on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled from the event-bus thread and drained by the worker thread, each side holding the
     * queue's own monitor while it changes or polls it.
     */
    final Queue<OfflineData> queue = new LinkedList<>();

    List<SyncListener> listeners = new ArrayList<>();

    /**
     * Written only inside the runnable that setStatus posts, so on the main thread; the worker
     * reads it without locking.
     */
    Status currentStatus = Status.WAITING;

    /**
     * Starts the worker before registering for SyncEvents, so the thread is already polling when
     * the first event arrives.
     */
    private OfflineSyncExecutor() {
        run();
        EventBus.getBus().register(this);
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public void addListener(SyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the shared executor, creating it and its worker thread on first use.
     */
    public static OfflineSyncExecutor getInstance() {
        if (executor == null) {
            executor = new OfflineSyncExecutor();
        }
        return executor;
    }

    /**
     * Posts the change to the main thread and compares it there, so listeners hear only real
     * transitions, with the old value passed as prevStatus; two IN_PROGRESS calls in a row notify
     * once.
     */
    public void setStatus(final Status status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentStatus != status) {
                    Status prev = currentStatus;
                    currentStatus = status;
                    for (SyncListener listener : listeners) {
                        listener.onStatusChanged(status, prev);
                    }
                }
            }
        });
    }

    public void run() {
        // Background worker: processes queued items one at a time, polling every 2 seconds when idle
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    OfflineData data;
                    synchronized (queue) {
                        // Nothing is taken while the last applied status is IN_PROGRESS. Because
                        // that status is set through a posted runnable, the loop may still see
                        // IN_PROGRESS right after an item finishes, then post WAITING and sleep
                        // two seconds before taking the next item.
                        data = currentStatus != Status.IN_PROGRESS ? queue.poll() : null;
                    }
                    // A polled item leaves the queue whatever its outcome; a FAILED track is
                    // retried only when a later SyncEvent enqueues it again.
                    if (data != null) {
                        // execute runs on this thread, so items are processed strictly one after
                        // another, in queue order.
                        setStatus(Status.IN_PROGRESS);
                        if (data instanceof TrackOfflineData) {
                            execute((TrackOfflineData) data);
                        }
                        if (data instanceof TrackDeleteData) {
                            execute((TrackDeleteData) data);
                        }
                    } else {
                        setStatus(Status.WAITING);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException exc) {
                            // Interruption ends the worker for good, and nothing here restarts it.
                            return;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        // Daemon, so the worker never keeps the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A null track means a full resync that replaces the queue with every offline track; otherwise
     * the single track is appended.
     */
    @Subscribe
    public void onSyncEvent(SyncEvent syncEvent) {
        if (syncEvent.track == null) {
            synchronized (queue) {
                queue.clear();
                addAllToQueue(syncEvent.deleteAfter, syncEvent.showNotifications);
            }
        } else {
            synchronized (queue) {
                addToQueue(syncEvent.track, syncEvent.deleteAfter, syncEvent.showNotifications);
            }
        }
    }

    /**
     * Must run while the queue lock is held. A track whose ID is already queued is not added
     * again, but a delete pass is always appended, so two events for track "7" leave [track 7,
     * delete, delete].
     */
    private void addToQueue(Track track, boolean deleteAfter, boolean showNotifications) {
        boolean isContains = containsTrackId(track.getTrackID());
        if (!isContains) {
            log.debug("isContains false track_id" + track.getTrackID());
            TrackOfflineData data = new TrackOfflineData(track, deleteAfter, showNotifications);
            queue.add(data);
        } else {
            log.debug("isContains true track_id" + track.getTrackID());
        }

        TrackDeleteData deleteData = new TrackDeleteData(true, false);
        queue.add(deleteData);
    }

    /**
     * Replaces the queue with one item per stored offline training, all sharing the given flags,
     * followed by a single delete pass.
     */
    private void addAllToQueue(boolean deleteAfter, boolean showNotifications) {
        List<OfflineTrack> list = TrainingRepo.getInstance().getOfflineTrainings();

        log.debug("offline trainings get size=" + list.size());

        queue.clear();

        for (Track track : list) {
            TrackOfflineData data = new TrackOfflineData(track, deleteAfter, showNotifications);
            queue.add(data);
        }

        TrackDeleteData data = new TrackDeleteData(true, false);
        queue.add(data);
    }

    /**
     * Linear scan that compares only track items by track ID and skips delete-pass items.
     */
    private boolean containsTrackId(String trackId) {
        Iterator<OfflineData> iterator = queue.iterator();
        while (iterator.hasNext()) {
            OfflineData data = iterator.next();
            if (data instanceof TrackOfflineData) {
                TrackOfflineData trackOfflineData = (TrackOfflineData) data;
                if (trackOfflineData.track.getTrackID().equals(trackId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replays trainings deleted while offline. A record without a server training ID is first
     * resolved by track ID; if the server has no such training, the record stays for a later pass.
     */
    private void execute(TrackDeleteData trackDeleteData) {
        List<TrackDelete> list = TrainingRepo.getInstance().listTrackDelete();

        Long userId = User.loadUserID();

        for (TrackDelete delete : list) {
            try {
                Long trainingId;
                if (delete.getTrainingID() == null) {
                    OnlineTrack onlineTrack = ApiRequest.getService().getTrainingByTrackID(String.valueOf(userId), delete.getTrackID());
                    trainingId = onlineTrack != null ? onlineTrack.getTrainingID() : null;
                } else {
                    trainingId = delete.getTrainingID();
                }

                if (trainingId != null) {
                    ApiRequest.getService().deleteTraining(userId, trainingId);
                    // The local record is removed only after the server delete succeeds.
                    TrainingRepo.getInstance().delete(delete);
                }
            } catch (RetrofitError exc) {
                exc.printStackTrace();
            }
        }

        // The pass is reported as SUCCESS even when some records failed and remain stored locally.
        trackDeleteData.status = Status.SUCCESS;
    }

    /**
     * Syncs one offline track. It resolves the server training ID, uploads and shares the final
     * track when deleteAfter is set, then uploads photos and pending photo edits, and removes the
     * offline copy once everything is synced.
     */
    private void execute(TrackOfflineData data) {
        log.debug("start execute size=" + queue.size());

        data.status = Status.IN_PROGRESS;

        Long userId = User.loadUserID();

        String trackId = data.track.getTrackID();

        // An offline copy that no longer exists counts as already synced.
        if (!TrainingRepo.getInstance().isOfflineExist(trackId)) {
            data.status = Status.SUCCESS;
            return;
        }
        log.debug("start send request");
        OfflineTrack offlineTrack = TrainingRepo.getInstance().getOfflineTrainingByTrackID(trackId);
        try {
            if (offlineTrack != null) {
                OnlineTrack onlineTrack = null;

                Long trainingId = null;
                // The cached server ID is used when present; otherwise it is looked up by track ID
                // and set on the in-memory track.
                if (offlineTrack.getOnlineTrainingID() == null) {
                    onlineTrack = ApiRequest.getService().getTrainingByTrackID(String.valueOf(userId), offlineTrack.getTrackID());
                    if (onlineTrack != null) {
                        trainingId = onlineTrack.getTrainingID();
                        offlineTrack.setOnlineTrainingID(trainingId);
                    }
                } else {
                    trainingId = offlineTrack.getOnlineTrainingID();
                }

                if (trainingId != null) {
                    // Only a final sync (deleteAfter) uploads the track body and triggers social
                    // sharing. The server must report the track finished, or the item fails before
                    // any photo is sent.
                    if (data.deleteAfter) {
                        Track track = ApiRequest.getService().editTraining(String.valueOf(userId), trainingId, offlineTrack);
                        if (!track.getFinished()) {
                            data.status = Status.FAILED;
                            return;
                        }
                        User user = UserRepo.getInstance().getUser(userId);
                        sendPublishRequest(user, offlineTrack, String.valueOf(track.getTrainingID()));
                    }
                    sendImages(offlineTrack, userId, String.valueOf(trainingId), data.showNotifications);
                    // Success needs the repository to see the track as synced. When the training
                    // was just fetched from the server, its stats must also be present; an ID
                    // taken from the local cache skips the stats check.
                    if (TrainingRepo.getInstance().isTrackSynced(offlineTrack) && (onlineTrack == null || onlineTrack.getStats() != null)) {
                        data.status = Status.SUCCESS;
                        if (data.deleteAfter) {
                            TrainingRepo.getInstance().deleteOffline(offlineTrack);
                        }
                    } else {
                        log.debug("status failed");
                        data.status = Status.FAILED;
                    }
                } else {
                    // Without a training ID the item is only logged, and its status stays
                    // IN_PROGRESS.
                    log.debug("not found");
                }
            }
        } catch (RetrofitError exc) {
            log.debug("error");
            data.status = Status.FAILED;
            // Network errors pause the worker for one second before it returns to the queue.
            if (exc.isNetworkError()) {
                log.debug("network error");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                     e.printStackTrace();
                }
            } else {
                // An HTTP error without a response returns without logging a body.
                if(exc.getResponse() == null) {
                    return;
                }
                log.debug("error code" + exc.getResponse().getStatus());
                byte[] body;
                String msg = null;
                if (exc.getResponse().getBody() != null) {
                    body = ((TypedByteArray) exc.getResponse().getBody()).getBytes();
                    msg = new String(body);
                }
                log.debug("error message" + msg);
                logRetrofit(exc);
            }
        }
    }

    /**
     * Logs one line with the failing URL and, when a response exists, its HTTP reason and decoded
     * body; missing parts print as null.
     */
    public void logRetrofit(RetrofitError retrofitError) {
        String reason = null;

        if (retrofitError.getResponse() != null) {
            reason = retrofitError.getResponse().getReason();
        }

        String requestBody = null;

        if (retrofitError.getResponse() != null && retrofitError.getResponse().getBody() != null) {
            TypedInput typedInput = retrofitError.getResponse().getBody();
            byte[] body = ((TypedByteArray) typedInput).getBytes();
            requestBody = new String(body);
        }

        String message = String.format("retrofit error url=%s;request body:%s; response body: %s; reason: %s", retrofitError.getUrl(), requestBody, null, reason);
        log.debug(message);
    }

    /**
     * Uploads each stored photo of the track, then pushes pending position changes and photo
     * deletions. Records that cannot be decoded or converted are dropped, and the method always
     * returns true.
     */
    private boolean sendImages(Track track, Long userId, String trainingId, boolean showNotifications) {
        log.debug("sendImages");
        List<OfflineImage> offlineImageList = TrainingRepo.getInstance().getOfflineTrainingImages(track.getTrackID());
        for (final OfflineImage image : offlineImageList) {
            log.debug("send image");
            if (TrainingRepo.getInstance().isExist(image)) {
                Bitmap bitmap = BitmapUtils.decode(Uri.parse(image.getLocalPath()), 1200);
                // A photo whose file cannot be decoded is deleted from the repository and skipped.
                if(bitmap == null) {
                    TrainingRepo.getInstance().delete(image);
                    continue;
                }

               // Stays null when conversion throws, so the null check below drops the record.
               byte[] bytes = null;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] data = BitmapUtils.bitmapToBytes(bitmap);

                    File exif = new File(Uri.parse(image.getLocalPath()).getPath());
                    // Writes the re-encoded bytes, together with EXIF data read from the original
                    // file, into the output stream.
                    GeoTagImage.writeExifToStream(exif, data, outputStream);

                    bytes = outputStream.toByteArray();
                    bitmap.recycle();
                    outputStream.reset();
                } catch (Exception exc) {
                    log.debug("Error while getting bytes");
                    TrainingRepo.getInstance().delete(image);
                }
                if(bytes == null) {
                    TrainingRepo.getInstance().delete(image);
                    continue;
                }

                try {
                    // The progress notification is shown, and later cleared, on the main thread
                    // through the handler.
                    if (showNotifications) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = App.getContext();
                                Utils.postNotificationWithProgress(context.getString(R.string.photo_uploading),
                                        R.drawable.icon, TrackerActivity.class);

                            }
                        });
                    }
                    log.debug("send image training=" + trainingId);
                    // Uploads the JPEG with its position; a null reply leaves the image unsynced
                    // for the next pass.
                    OnlineTrackImage onlineImage = ApiRequest.getService().uploadImage(userId, trainingId, new ImageWrapper("image/JPEG", bytes), image.getPos());
                    if (onlineImage != null) {
                        log.debug("image set status synced");
                        TrainingRepo.getInstance().setOfflineImageSynced(image, onlineImage);
                    } else {
                        log.debug("image null");
                    }
                } catch (RetrofitError exc) {
                    log.debug("error suka !!!");
                    // A network error keeps the record for a later sync and pauses for one second.
                    if (exc.isNetworkError()) {
                        logRetrofit(exc);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        logRetrofit(exc);
                        // A 400 reply deletes both the local file and the record, so that photo is
                        // not retried.
                        if (exc.getResponse() != null && exc.getResponse().getStatus() == 400) {
                            image.deleteLocal();
                            TrainingRepo.getInstance().delete(image);
                        }
                    }
                } finally {
                    // Runs after both success and failure, so a progress notification that was
                    // shown gets cleared.
                    if(showNotifications) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.clearProgressNotification();
                            }
                        });
                    }
                }
            }
        }
        // Runs after the upload loop even when some uploads failed.
        checkImageOrder(track, trainingId, userId);
        checkImageDelete(track, trainingId, userId);
        return true;
    }

    /**
     * Sends each pending position change as an image body that holds only pos. A record is dropped
     * on success, or on a 404 when the server no longer has the photo; other failures keep it for
     * retry.
     */
    private void checkImageOrder(Track track, String trainingId, Long userId) {
        List<TrackImageOrder> list = TrainingRepo.getInstance().listOrders(track.getTrackID());
        if (list != null) {
            for (TrackImageOrder order : list) {
                OnlineTrackImage image = new OnlineTrackImage();
                image.setPos(order.getPos());
                try {
                    ApiRequest.getService().editPhoto(userId, trainingId, order.getImageID(), image);
                    TrainingRepo.getInstance().delete(order);
                } catch (RetrofitError retrofitError) {
                    // Only HTTP-kind errors carry a response, so the status code is read only for
                    // them.
                    if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
                        if (retrofitError.getResponse().getStatus() == 404) {
                            TrainingRepo.getInstance().delete(order);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same retry rule as checkImageOrder: a pending photo deletion is dropped after
     * success or a 404 and kept otherwise.
     */
    private void checkImageDelete(Track track, String trainingId, Long userId) {
        List<TrackImageDelete> list = TrainingRepo.getInstance().listImageDelete(track.getTrackID());
        for (final TrackImageDelete delete : list) {
            try {
                ApiRequest.getService().deletePhoto(userId, trainingId, delete.getImageID());
                TrainingRepo.getInstance().delete(delete);
            } catch (RetrofitError retrofitError) {
                if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
                    if (retrofitError.getResponse().getStatus() == 404) {
                        TrainingRepo.getInstance().delete(delete);
                    }
                }
            }
        }
    }

    /**
     * Shares the uploaded training to Facebook and Twitter when the track was marked for it and
     * the widget is logged in and selected. Each flag is cleared and saved only after its request
     * succeeds. A failure propagates to execute, fails the item and lets the share be retried on a
     * later sync, while a Facebook share that already succeeded is not repeated.
     */
    private void sendPublishRequest(User user, OfflineTrack offlineTrack, String trainingId) {
        SocialWidget facebookWidget = SocialWidgetManager.getWidgetByID(SocialWidgetManager.FACEBOOK_WIDGET);
        SocialWidget twitterWidget = SocialWidgetManager.getWidgetByID(SocialWidgetManager.TWITTER_WIDGET);

        if (offlineTrack == null) {
            return;
        }

        Log.d("Facebook", "id=" + trainingId + ", facebook=" + offlineTrack.isFacebook());

        if (offlineTrack.isFacebook() && facebookWidget.isLogged(user) && facebookWidget.isSelected()) {
            ApiRequest.getService().shareFacebookAsTraining(String.valueOf(user.getUserId()), trainingId,
                    new FacebookFitness(false));
            offlineTrack.setFacebook(false);
            TrainingRepo.getInstance().saveTraining(offlineTrack);
            Log.d("Facebook", "id=" + trainingId + ", facebook set false");
        }

        if (offlineTrack.isTwitter() && twitterWidget.isLogged(user) && twitterWidget.isSelected()) {
            ApiRequest.getService().shareTwitter(String.valueOf(user.getUserId()), trainingId, new Stub());
            offlineTrack.setTwitter(false);
            TrainingRepo.getInstance().saveTraining(offlineTrack);
        }
    }

    /**
     * Notified on the main thread with the new status and the previous one.
     */
    public interface SyncListener {
        void onStatusChanged(Status status, Status prevStatus);
    }
}
