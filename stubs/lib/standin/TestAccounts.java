/* Stand-in data for the sign-in stand-ins (Twitter Kit, Google+/Google auth): they do no OAuth and
 * hand back a session for one of these test accounts. The REST stand-in in stubs/server accepts
 * the same values, so the app's own flow after sign-in runs against it. */
package standin;

public final class TestAccounts {

    private TestAccounts() {
    }

    /** Twitter test account: what TwitterAuthClient puts in the active TwitterSession. */
    public static final long TWITTER_USER_ID = 4242424242L;
    public static final String TWITTER_SCREEN_NAME = "trackntester";
    public static final String TWITTER_NAME = "Tess Tweeter";
    public static final String TWITTER_TOKEN = "4242424242-standinTwitterToken";
    public static final String TWITTER_SECRET = "standinTwitterSecret";

    /** Google test account: the Google+ account name and profile, and the OAuth token for it. */
    public static final String GOOGLE_EMAIL = "google.tester@example.com";
    public static final String GOOGLE_GIVEN_NAME = "Gina";
    public static final String GOOGLE_FAMILY_NAME = "Tester";
    public static final String GOOGLE_ID = "104242424242424242424";
    public static final String GOOGLE_TOKEN = "ya29.standinGoogleToken";
}
