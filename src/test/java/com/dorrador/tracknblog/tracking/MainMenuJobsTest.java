package com.dorrador.tracknblog.tracking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.bluetooth.BLEScanner;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginActivityResults;
import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;
import com.twitter.sdk.android.Twitter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.TestAccounts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What starts from the main screen: the sports, the devices, the social accounts. */
public class MainMenuJobsTest extends TrackingTestCase {

    /** The sports screen shows the popular sports and the last training; a sport opens the tracker. */
    @Test
    public void popularSportsLastTrainingAndPick() throws Exception {
        User user = signIn("rider@example.com");
        // on Wednesday 08:00, a training of Monday 20:00: 36 hours, two calendar days
        DateTime wednesday = DateTime.now().withTime(8, 0, 0, 0);
        // Fixing the Joda clock makes the app measure the training's age from the same instant the
        // test used: today at 08:00.
        DateTimeUtils.setCurrentMillisFixed(wednesday.getMillis());
        // The api takes seconds, hence the division by 1000. Two days back at 20:00 is 36 hours
        // before 08:00 but two calendar dates back, so the text must say 2 days.
        api.addTraining(user.getUserId(), "t-1", Sport.BICYCLE, wednesday.minusDays(2).withHourOfDay(20).getMillis() / 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView lastTraining = main.findViewById(R.id.last_training_expired);
        await("the last training", () -> lastTraining.isShown() && lastTraining.getText().toString().equals("Last training 2 days ago"));
        screenshot(main, "tracking-sports");

        // The page on screen is the ViewPager child whose left edge equals the pager's scroll
        // offset; its grid holds the sports shown.
        ViewPager pager = main.findViewById(R.id.pager);
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) grid = pager.getChildAt(i).findViewById(R.id.grid);
        }
        // the sport trained most comes first
        assertEquals(Sport.BICYCLE, ((Sport) grid.getAdapter().getItem(0)).getSportId());
        // Clicking the first visible cell at position 0 picks the sport at adapter item 0, which
        // was just checked to be BICYCLE.
        View cell = grid.getChildAt(0);
        grid.performItemClick(cell, 0, 0);

        // Robolectric records activities started for a result instead of launching them, so the
        // request code and target class are read from that record.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_TRACKER_ACTIVITY, started.requestCode);
        assertEquals(TrackerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The recorded intent is replayed to build the tracker, so the tracker receives exactly
        // what MainActivity sent.
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, started.intent).setup().get();
        assertTrue(((TextView) tracker.findViewById(R.id.action_bar_title)).getText().toString().startsWith("Cycling"));
    }

    /**
     * Address of the simulated strap. The adapter hands out the device for it, and DevicesRepo is
     * later looked up by it.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";

    @After
    public void forgetScanner() {
        // BLEScanner keeps its instance in a static field. Without this cleanup the next test
        // would get a scanner bound to this test's adapter, with a scan and a connect timer
        // possibly still running. The timer is cancelled through its private method, and the field
        // is cleared so the next test's scanner is built anew.
        BLEScanner scanner = ReflectionHelpers.getStaticField(BLEScanner.class, "scanner");
        if (scanner != null) {
            scanner.stopScan();
            ReflectionHelpers.callInstanceMethod(scanner, "cancelConnectTimer");
            ReflectionHelpers.setStaticField(BLEScanner.class, "scanner", null);
        }
    }

    /** A heart-rate sensor found, connected, and its value in the heart-rate widget. */
    @Test
    public void scanConnectBatteryAndHeartRateWidget() throws Exception {
        signIn("rider@example.com");
        // The shadow package manager must report BLE support for any FEATURE_BLUETOOTH_LE check in
        // the app to pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu entry 1 opens the devices screen.
        clickMenu(main, 1);
        await("the devices", () -> current(main) instanceof DevicesListFragment);
        // The check button turns on both the fragment's enabled flag and the shadow adapter, as
        // the two assertions below confirm.
        main.findViewById(R.id.check_devices).performClick();
        assertEquals(true, DevicesListFragment.getEnabled());
        assertEquals(true, adapter.isEnabled());
        // Refresh starts a scan. Its LE callbacks are what the loop below finds registered on the
        // shadow adapter.
        clickAction(main, "Refresh");

        // the strap answers the scan
        BluetoothDevice strap = adapter.getRemoteDevice(MAC);
        shadowOf(strap).setName("HRM Strap");
        // Every registered callback hears the strap, with an RSSI of -60 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(strap, -60, new byte[0]);
        }
        // The app has connected once a gatt exists for the strap and has a callback; both are
        // needed before the characteristics can be served and notifications sent.
        await("the connection", () -> !shadowOf(strap).getBluetoothGatts().isEmpty()
                && shadowOf(shadowOf(strap).getBluetoothGatts().get(0)).getGattCallback() != null);
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        // Heart rate is offered for notification and battery level for reading; each comes with
        // its own service and a notification descriptor.
        BluetoothGattCharacteristic heartRate = characteristic(gatt, SmartBluetooth.Services.HEART_SERVICE,
                SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic battery = characteristic(gatt, SmartBluetooth.Services.BATTERY_SERVICE,
                SmartBluetooth.Characteristics.BATTERY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ);
        // The battery value is set before the connection so that the read the app makes on
        // connecting returns 85.
        battery.setValue(new byte[]{85});
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the app asked for the battery level; Robolectric answers within the request, in the
        // services' random order, where a strap answers afterwards
        assertArrayEquals(new byte[]{85}, shadowOf(gatt).getLatestReadBytes());
        // Hands the battery characteristic to the app's gatt callback as an incoming read.
        shadowOf(gatt).readIncomingCharacteristic(battery);

        ListView list = main.findViewById(R.id.list);
        // Row 0 is the strap; its battery column shows the read byte 85 as a percentage.
        await("the strap listed", () -> text(list, 0, R.id.txt_name).equals("HRM Strap")
                && text(list, 0, R.id.txt_battery).equals("85%"));
        assertEquals(main.getString(R.string.device_connected), text(list, 0, R.id.txt_status));
        // The strap is stored under its address with type 0.
        assertEquals(0, DevicesRepo.getInstance().getDevice(MAC).getType());
        screenshot(main, "tracking-devices");

        // a training with the heart-rate widget chosen
        WidgetRepo.getInstance().markWidgetAsSelected(11, Sport.RUNNING);
        TrackerActivity activity = startTraining(Sport.RUNNING);
        // Heart Rate Measurement layout: a flags byte of 0 means the value is one unsigned byte,
        // so 72 is read as 72 bpm.
        heartRate.setValue(new byte[]{0, 72});
        // Delivers the notification straight to the app's gatt callback, as the strap would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate);
        ListView widgets = activity.findViewById(R.id.drag_widget_list);
        await("the heart rate", () -> text(widgets, 3, R.id.txt_value).equals("72 bpm"));
    }

    /** A service the strap offers, with one characteristic and its notification descriptor. */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, SmartBluetooth.Services service,
                                                             SmartBluetooth.Characteristics name, int properties) {
        // Every call adds a new primary service holding just this one characteristic.
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service.text), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(name.text), properties,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, which a client
        // writes to turn notifications on; hence its write permission.
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        // The shadow gatt returns the service when the app runs service discovery.
        shadowOf(gatt).addDiscoverableService(s);
        return c;
    }

    /** The Facebook SDK's background work is dropped: it would go to Facebook's servers. */
    @Before
    public void holdFacebookWork() {
        // Every task given to this executor is discarded unrun.
        FacebookSdk.setExecutor(work -> { });
    }

    @After
    public void releaseFacebook() {
        // Logging out clears any Facebook token left by a test. The thread pool executor is put
        // back so later tests run the SDK's work again.
        LoginManager.getInstance().logOut();
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Connecting and disconnecting Facebook, Twitter and Google in the social accounts screen. */
    @Test
    public void connectAndDisconnectEachNetwork() throws Exception {
        signIn("rider@example.com");
        installPlayServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu entry 2 opens the social accounts screen.
        clickMenu(main, 2);
        await("the accounts", () -> current(main) instanceof SocialAccountFragment);
        ListView list = main.findViewById(R.id.list_social);

        // Facebook: its login answers with a token granting the permissions the app asked for
        toggle(list, 0);
        // The checkbox starts Facebook's login for a result; its intent carries the permissions
        // the app requested.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        // The token grants exactly those requested permissions for Facebook user 2001. The api is
        // told the same token, id and name, so the server can resolve the account when the app
        // sends the token.
        AccessToken token = new AccessToken("fb-token-ann", FacebookSdk.getApplicationId(), "2001",
                LoginActivityResults.permissions(login), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        api.addFacebookToken(token.getToken(), "2001", "Ann Rider");
        // Returns the login result to MainActivity as a success, in place of Facebook's login
        // screen.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, LoginActivityResults.success(login, token));
        // each row shows the account's name once the server has it
        await("facebook", () -> text(list, 0, R.id.txt_name).equals("Ann Rider"));
        toggle(list, 1);
        await("twitter", () -> text(list, 1, R.id.txt_name).equals(TestAccounts.TWITTER_SCREEN_NAME));
        toggle(list, 2);
        await("google", () -> text(list, 2, R.id.txt_name).equals(TestAccounts.GOOGLE_GIVEN_NAME + " " + TestAccounts.GOOGLE_FAMILY_NAME));
        // The server lists the accounts in the order they were connected.
        assertEquals(Arrays.asList("facebook", "twitter", "google-plus"), backends());
        screenshot(main, "tracking-social-accounts");

        // Once disconnected, a row shows the network's title instead of an account name.
        String[] titles = {"Facebook", "Twitter", "Google+"};
        // Rows are disconnected in order, so after row r the server keeps 2 - r accounts: 2, 1 and
        // then 0. The row index is copied to at because the lambda can only capture an effectively
        // final variable.
        for (int row = 0; row < 3; row++) {
            int at = row;
            toggle(list, row);
            await("disconnected " + row, () -> text(list, at, R.id.txt_name).equals(titles[at]) && backends().size() == 2 - at);
        }
        // Disconnecting clears the Facebook token and the Twitter session as well as the server's
        // accounts.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Twitter.getSessionManager().getActiveSession());
    }

    private static void toggle(ListView list, int row) {
        // getChildAt counts visible children, so row equals the list position only while the list
        // is scrolled to the top.
        list.getChildAt(row).findViewById(R.id.checkbox).performClick();
    }

    /** The networks connected to the account on the server. */
    private static List<String> backends() {
        List<String> backends = new ArrayList<>();
        for (JsonElement account : api.users().get(0).getAsJsonArray("social_accounts")) {
            backends.add(account.getAsJsonObject().get("backend").getAsString());
        }
        return backends;
    }
}
