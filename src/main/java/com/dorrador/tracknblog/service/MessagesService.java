package com.dorrador.tracknblog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import retrofit.RetrofitError;

/**
 * Keeps the chat of the current contest day in ContestRepo. It polls the contest chatroom,
 * stores what it receives and tells the bound screen on the main thread.
 */
public class MessagesService extends Service {
    private static final long UPDATE_INTERVAL = 30 * 1000; // 30 seconds
    private final Logger log = Logger.getLogger(MessagesService.class.getSimpleName());

    private final IBinder mBinder = new MessageBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Contest contest;
    private Timer updateTimer;
    /**
     * Held weakly, like the tracker listeners, so a screen left bound cannot be leaked.
     */
    private WeakReference<MessagesListener> listener = new WeakReference<>(null);

    public interface MessagesListener {
        void onMessagesChanged();
    }

    public class MessageBinder extends Binder {
        public MessagesService getService() {
            return MessagesService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopUpdate();
        super.onDestroy();
    }

    /**
     * A contest loads its chat at once and then keeps polling it. A null contest leaves the
     * polling as it is.
     */
    public void setContest(Contest contest) {
        this.contest = contest;
        if (contest != null) {
            startUpdateMessages();
        }
    }

    public void setListener(MessagesListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void removeListener() {
        listener.clear();
    }

    public int getUnreadCount() {
        String roomId = getRoomId();
        if (roomId == null) {
            return 0;
        }
        return ContestRepo.getInstance().getUnread(roomId).size();
    }

    /**
     * The stored chat of the current contest day, oldest first, without system messages.
     */
    public List<Message> getMessages() {
        String roomId = getRoomId();
        if (roomId == null) {
            return new ArrayList<>();
        }
        return ContestRepo.getInstance().getMyMessages(roomId);
    }

    public void markAllUsRead() {
        String roomId = getRoomId();
        if (roomId == null) {
            return;
        }
        for (Message message : ContestRepo.getInstance().getUnread(roomId)) {
            message.setRead(1);
            ContestRepo.getInstance().saveMessage(message);
        }
    }

    /**
     * Loads at once and then every UPDATE_INTERVAL. A running poll is replaced, so a refresh
     * never stacks timers.
     */
    public void startUpdateMessages() {
        stopUpdate();
        updateTimer = new Timer();
        updateTimer.schedule(new UpdateTask(), 0, UPDATE_INTERVAL);
    }

    public void stopUpdate() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Messages are kept per chatroom, that is per contest and day, e.g. "12/2016-07-01". The day is
     * the contest's own date, as used when posting to the chatroom.
     */
    private String getRoomId() {
        Contest current = contest;
        if (current == null) {
            return null;
        }
        return getRoomId(current, current.getContestRealTime());
    }

    private static String getRoomId(Contest contest, String date) {
        return contest.getContestId() + "/" + date;
    }

    /**
     * Runs on the timer thread. A failed request keeps the stored chat and waits for the next
     * tick.
     */
    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            Contest current = contest;
            if (current == null) {
                return;
            }
            String date = current.getContestRealTime();
            try {
                List<Message> messages = ApiRequest.getService().getMessages(
                        String.valueOf(current.getContestId()), date);
                if (messages == null) {
                    return;
                }
                ContestRepo.getInstance().saveMessages(messages, getRoomId(current, date));
            } catch (RetrofitError e) {
                log.debug("messages not loaded: " + e.getMessage());
                return;
            }
            handler.post(() -> {
                MessagesListener l = listener.get();
                if (l != null) {
                    l.onMessagesChanged();
                }
            });
        }
    }
}
