/* Stand-in for GCM's GcmListenerService: the base of the service GCM hands each push message to,
 * through onMessageReceived. No connection to GCM here: a test hands the message over as GCM does. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
