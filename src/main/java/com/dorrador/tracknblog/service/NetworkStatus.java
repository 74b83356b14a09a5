package com.dorrador.tracknblog.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dorrador.tracknblog.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide view of the device's network connection. Listeners hear about every change the
 * system broadcasts, and about the current state on each hardUpdateStatus(); they are always
 * called on the main thread.
 */
public class NetworkStatus {

    /**
     * Told whether a network connection is available.
     */
    public interface NetworkStatusListener {
        void updateNetworkStatus(boolean available);
    }

    private static NetworkStatus instance;

    private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;
    private boolean receiverRegistered;

    /**
     * The receiver is registered while at least one listener is there. A connectivity broadcast
     * is only passed on when it changes the state.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean old = connected;
            readStatus();
            if (old != connected) {
                notifyListeners();
            }
        }
    };

    private NetworkStatus() {
        readStatus();
    }

    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    /**
     * Adding the same listener twice keeps one entry.
     */
    public synchronized void addListener(NetworkStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!receiverRegistered) {
            App.getContext().registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public synchronized void removeListener(NetworkStatusListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiverRegistered) {
            App.getContext().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Reads the state from the system now and tells every listener, changed or not.
     */
    public void hardUpdateStatus() {
        readStatus();
        notifyListeners();
    }

    public boolean isConnected() {
        return connected;
    }

    private void readStatus() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }

    /**
     * Runs at once on the main thread, otherwise it is posted there. The state is read when the
     * listener is called.
     */
    private void notifyListeners() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (NetworkStatusListener listener : listeners) {
                listener.updateNetworkStatus(connected);
            }
        } else {
            mainHandler.post(this::notifyListeners);
        }
    }
}
