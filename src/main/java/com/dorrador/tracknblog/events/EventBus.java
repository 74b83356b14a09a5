package com.dorrador.tracknblog.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one otto bus. Objects may register from any thread. Events posted off the main thread
 * are handed to the main looper, so subscribers always run on the UI thread.
 */
public class EventBus extends Bus {

    private static EventBus bus;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized EventBus getBus() {
        if (bus == null) {
            bus = new EventBus();
        }
        return bus;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(event);
                }
            });
        }
    }
}
