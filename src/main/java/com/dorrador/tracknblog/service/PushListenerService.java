package com.dorrador.tracknblog.service;

import android.os.Bundle;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.models.PushNotification;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.utils.Utils;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Receives the push messages GCM delivers. A message's data holds the text to show under "message"
 * and the PushNotification fields under their own keys; the posted notification opens MainActivity
 * with the PushNotification in the "notify" extra.
 */
public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        JsonObject json = new JsonObject();
        for (String key : data.keySet()) {
            json.addProperty(key, data.getString(key));
        }
        Bundle extras = new Bundle();
        extras.putSerializable("notify", new Gson().fromJson(json, PushNotification.class));
        Utils.postNotificationWithText(data.getString("message"), R.drawable.icon, MainActivity.class, extras);
    }
}
