package com.dorrador.tracknblog.utils;

import android.content.res.Resources;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;

/**
 * Server addresses of the running build. setProductionConfig reads them from the values shipped
 * with the app (res/values/config.xml); it must run before ApiRequest and MessageSender load,
 * because they copy apiUrl and protoUrl into static finals.
 */
public class RunConfiguration {

    /** Base URL of the REST server, ending with "/". */
    public static String apiUrl;
    /** Host of the live-tracking server; also the host of the public training links. */
    public static String protoUrl;
    /** Sender id the push registration is made for. */
    public static String senderID;

    public static void setProductionConfig() {
        Resources resources = App.getContext().getResources();
        apiUrl = resources.getString(R.string.config_api_url);
        protoUrl = resources.getString(R.string.config_proto_url);
        senderID = resources.getString(R.string.config_sender_id);
    }
}
