/* Stand-in for Google+'s PlusShare (not served by a registry): Builder builds a plain share
 * intent addressed to the Google+ app, so starting it fails with ActivityNotFoundException where
 * that app is not installed. */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    private static final String PLUS_PACKAGE = "com.google.android.apps.plus";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
            intent.setPackage(PLUS_PACKAGE);
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        /**
         * The link is also put as the shared text.
         */
        public Builder setContentUrl(Uri uri) {
            intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
