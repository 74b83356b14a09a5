/* Stand-in for Fabric (not served by a registry): starts the kits it is given, with no network. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** A kit started by Fabric.with. */
    public abstract static class Kit {
        protected abstract void onStart(Context context);
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context);
        }
    }
}
