/*
 * Covers CoordinatesActivity, opened from MainActivity's left menu, in one long test. It takes a
 * GPS fix, switches formats, toggles the link and a text note, adds a typed number and a picked
 * contact, then sends by SMS and hands the text to another app. The nested Contacts provider
 * answers the contact pick. installMessenger registers an app that accepts plain-text shares, and
 * an isms binder lets SmsManager run under Robolectric. editText and chooseFormat are small
 * helpers that reach into the dialogs.
 */
package com.dorrador.tracknblog.contests;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.android.internal.telephony.ISms;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.CoordinatesActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coordinates screen from the left menu, sending the position by SMS or to another app. */
public class SendCoordinatesTest extends ContestTestCase {

    /** The phone's contacts as their provider answers: Bob, with a work fax and then a mobile number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A path under /contacts/ is the picked contact itself: one row whose id echoes the
            // URI's last segment. Any other query is the phone-number lookup, which gets rows only
            // when the selection is exactly contact_id = 7 and otherwise gets an empty cursor.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{uri.getLastPathSegment(), "Bob Pilot", "1"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
            if ((Phone.CONTACT_ID + " = 7").equals(selection)) {
                // The fax comes before the mobile, so the screen showing the mobile number proves
                // the activity skips non-mobile types instead of taking the first row.
                c.addRow(new Object[]{"+38615550000", Phone.TYPE_FAX_WORK});
                c.addRow(new Object[]{"+38640123456", Phone.TYPE_MOBILE});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void coordinatesBySmsAndToAnotherApp() throws Exception {
        signIn("pilot@example.com");
        installMessenger();
        // a phone's SMS service, which SmsManager.divideMessage asks for the subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            // asBinder returns a real Binder, giving the service manager an object to register
            // under the isms name.
            private final Binder binder = new Binder();

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
        // The provider is created under the contacts authority, so the activity's contact queries
        // reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity asks for SEND_SMS when it starts.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.SEND_SMS));
        ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // Menu item 4 opens the coordinates screen. The started intent is taken from the shadow
        // and used to build the activity by hand.
        menu.performItemClick(null, 4, 4);
        CoordinatesActivity page = Robolectric.buildActivity(CoordinatesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Before any fix, no UTM block is shown.
        assertFalse(screen(page).contains("UTM"));

        gpsFix(46.2470, 13.5890, 8.7f);
        String shown = screen(page);
        // Accuracy 8.7 is shown as 8 m, so the value is truncated, not rounded to 9.
        assertTrue(shown, shown.contains("UTM\n33T 391230 5122458\nAccuracy: 8 m"));
        chooseFormat(page, 2);
        // Degrees, minutes, seconds: 0.247 of a degree is 14.82 minutes, and 0.82 minutes is about
        // 49 seconds; likewise 0.589 gives 35 minutes and about 20 seconds.
        assertTrue(screen(page).contains("Degrees, minutes, seconds\n46°14'49\"N 13°35'20\"E"));
        chooseFormat(page, 1);
        page.findViewById(R.id.fab_link).performClick();
        // Ticking the box adds the maps link line to the decimal text.
        ShadowDialog.getLatestDialog().findViewById(R.id.checkbox).performClick();
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        String text = "46.247000, 13.589000\nAccuracy: 8 m\nhttps://maps.google.com/maps?q=46.247000,13.589000";
        assertTrue(screen(page).contains("Decimal degrees\n" + text));
        page.findViewById(R.id.fab_text).performClick();
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Landed in Tolmin");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(page).contains("Accuracy: 8 m\nLanded in Tolmin\n"));
        // The note goes at the end of the expected text, which is the form checked in both the SMS
        // and the share below.
        text += "\nLanded in Tolmin";

        // one number typed, one contact picked
        page.findViewById(R.id.fab_add_phone).performClick();
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("+38641000111");
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        page.findViewById(R.id.fab_add_contact).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        shown = screen(page);
        // The typed number comes first, then the picked contact with its mobile number.
        assertTrue(shown, shown.contains("+38641000111\nBob Pilot\n+38640123456"));
        screenshot(page, "coordinates");

        // by SMS, to each contact
        page.findViewById(R.id.fab_send).performClick();
        assertEquals("Your coordinates will be sent by SMS. Your operator may charge for it.", alert());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // Only the last sent message is read, and its address is the contact's mobile, the last
        // recipient in the list.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+38640123456", sms.getDestinationAddress());
        // Joining the parts gives back the whole text, so dividing the message loses nothing.
        assertEquals(text, String.join("", sms.getParts()));

        // handed to another app
        page.findViewById(R.id.fab_type).performClick();
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the type list is the installed messenger. After that choice, the send button
        // starts an intent aimed at its package.
        apps.performItemClick(null, 1, 1);
        page.findViewById(R.id.fab_send).performClick();
        Intent shared = shadowOf(page).getNextStartedActivity();
        assertEquals("org.example.messenger", shared.getComponent().getPackageName());
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null when there is
     * none. It reaches the dialogs' input fields without looking them up by id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the format chooser, checks item which and confirms. In the test, 1 is decimal degrees
     * and 2 is degrees, minutes, seconds.
     */
    private static void chooseFormat(Activity page, int which) {
        page.findViewById(R.id.fab_location).performClick();
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.setItemChecked(which, true);
        pressAlert(DialogInterface.BUTTON_POSITIVE);
    }

    /** Another app on the phone that takes shared text. */
    private static void installMessenger() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "org.example.messenger";
        app.nonLocalizedLabel = "Messenger";
        PackageInfo info = new PackageInfo();
        info.packageName = app.packageName;
        info.applicationInfo = app;
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = app.packageName;
        share.activityInfo.name = "org.example.messenger.Share";
        share.activityInfo.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Registering the activity for ACTION_SEND with type text/plain makes the package manager
        // return it for such intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
    }
}
