/*
 * Static helpers used across the app: country names and ISO codes, a device id cached in the
 * default shared preferences, Retrofit error logging, a six-hour update throttle kept in
 * preferences, timer rescheduling, status-bar notifications and text forms of a Location.
 * Notifications use two fixed ids: NOTIFICATION_ID for text notifications and a separate id for
 * the progress notification. Both can therefore show at once, and each clear method cancels only
 * its own. Country lookups share static maps that getCountries fills lazily, so getLocaleCode only
 * finds names after that method has run once.
 */
package com.dorrador.tracknblog.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.dorrador.tracknblog.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.UTMRef;

public class Utils
{

    public static String NOTIFICATION_CHANNEL_ID = "com.dorrador.tracknblog";
    public static final int NOTIFICATION_ID = 7526;
    private static final int NOTIFICATION__PROGRESS_ID = 7527;

    public static String getLocaleCode(String countryName)
    {
        // Returns null for every name until getCountries has filled codes, and for any name not in
        // that list.
        return codes.get(countryName);
    }

    public static String getCountryName(String code)
    {
        // Custom names win over the platform's name, e.g. "MK" gives "North Macedonia" whatever
        // the locale data says; other codes get the display country in the default locale.
        if (custom.containsKey(code))
            return custom.get(code);

        return new Locale("", code).getDisplayCountry();
    }

    private static Map<String, String> codes = new HashMap<>();
    private static Map<String, String> custom = new HashMap<>();

    static
    {
        custom.put("XK", "Kosovo");
        custom.put("MK", "North Macedonia");
    }

    private static List<String> countries = new ArrayList<>();

    public static List<String> getCountries()
    {
        // The list is filled only once; later calls return the same cached, sorted list object, so
        // a caller that modifies it changes it for every caller.
        if (countries.isEmpty())
        {
            // Custom entries go in first, so an ISO code whose display name matches one of them is
            // skipped by the contains check below.
            for (Map.Entry<String, String> ctr : custom.entrySet())
            {
                countries.add(ctr.getValue());
                codes.put(ctr.getValue(), ctr.getKey());
            }
            // Sets the process-wide default locale to English, which also affects formatting and
            // display names elsewhere; the list and the codes map are therefore keyed by English
            // names.
            Locale.setDefault(Locale.ENGLISH);

            String[] codes = Locale.getISOCountries();
            for (String code : codes)
            {
                Locale locale = new Locale("", code);
                String countryName = locale.getDisplayCountry();
                // Blank names and names already present are skipped, so each name maps to one
                // code, the first one seen.
                if (countryName.trim().length() > 0 && !countries.contains(countryName))
                {
                    Utils.countries.add(countryName);
                    Utils.codes.put(countryName, code);
                }
            }

            Collections.sort(countries);
            return countries;
        }

        return countries;
    }

    private static String KEY_UUID = "UUID";

    public static String getUUID()
    {
        Context context = App.getContext();

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        // The id is read from preferences first; only when none is stored is it taken from
        // TelephonyManager and saved with a synchronous commit, so later calls return the stored
        // value.
        String deviceUuid = p.getString(KEY_UUID, null);
        if (deviceUuid == null)
        {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceUuid = tm.getDeviceId();

            p.edit().putString(KEY_UUID, deviceUuid).commit();
        }

        return deviceUuid;
    }

    public static void logRetrofit(RetrofitError e, org.apache.log4j.Logger log, int limit)
    {
        // Logs only the URL and the error message at debug level, with the error itself attached
        // as the throwable.
        log.debug(String.format("retrofit error url=%s;message:%s", e.getUrl(), e.getMessage()), e);
    }

    public static void logRetrofit(RetrofitError e, org.apache.log4j.Logger log)
    {
        String body = null;
        String responseBody = null;
        String reason = null;

        // The response body and reason stay null when the error carries no response.
        if (e.getResponse() != null)
        {
            body = e.getResponse().getBody() != null ? e.getResponse().getBody().toString() : null;
            reason = e.getResponse().getReason();
        }

        if (e.getBody() != null)
            responseBody = new String(((TypedByteArray) e.getResponse().getBody()).getBytes());

        log.debug(String.format("retrofit error url=%s;request body:%s; response body: %s; reason: %s",
                e.getUrl(), responseBody, body, reason), e);
    }

    private static final int MIN_HOURS_UPDATE_REQUEST = 6;

    public static boolean isNeedUpdateRequest()
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        // Six hours is 21,600,000 ms. The result is true when the stored time plus six hours is
        // before now, and also when nothing is stored, since the default is 0. For example, a time
        // stored at 10:00 gives false at 15:59 and true at 16:01.
        return (p.getLong("lastUpdateTime", 0) + 6 * 60 * 60 * 1000) < System.currentTimeMillis();
    }

    public static void setLastUpdateTime()
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        // Stores the current time as epoch milliseconds, the same unit that isNeedUpdateRequest
        // compares against System.currentTimeMillis.
        org.joda.time.DateTime currentTime = org.joda.time.DateTime.now();

        SharedPreferences.Editor e = p.edit();

        e.putLong("lastUpdateTime", currentTime.getMillis());

        e.commit();
    }


    public static Timer rescheduleTimer(Timer timer, TimerTask command, long delay, long period)
    {

        // The old timer is cancelled so its thread and tasks stop, and the caller must keep the
        // returned timer to reschedule or cancel it later. A TimerTask can be scheduled only once,
        // so command must be a task that no timer has scheduled before, or scheduleAtFixedRate
        // throws IllegalStateException.
        if (timer != null)
            timer.cancel();
        Timer t = new Timer();

        t.scheduleAtFixedRate(command, delay, period);

        return t;
    }


    public static void postNotificationWithProgress(String text, int icon, Class activity)
    {
        Context context = App.getContext();

        String applicationName;

        // The title is the app label resource; getString throws if the label is not a string
        // resource, that is, if labelRes is 0.
        applicationName = context.getString(context.getApplicationInfo().labelRes);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(applicationName)
                .setContentText(text);

        builder.setTicker(text);
        // Indeterminate mode shows an animated bar, so the max and current values are not
        // displayed.
        builder.setProgress(100, 1, true);

        Intent appIntent = new Intent(context, activity);
        // REORDER_TO_FRONT brings a running instance of the activity to the front instead of
        // starting another one.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 1 and flags 0: if a PendingIntent for the same activity already exists, it
        // is reused with its old extras, because extras are not part of the match.
        builder.setContentIntent(PendingIntent.getActivity(context, 1, appIntent, 0));


        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();

        // FLAG_NO_CLEAR keeps the notification through a clear-all; only clearProgressNotification
        // removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFICATION__PROGRESS_ID, notification);
    }

    public static Notification getNotificationWithText(String text, int icon, Class activity, Bundle data)
    {

        // Builds a notification that stays until it is cancelled in code: not auto-cancelled and
        // marked no-clear.
        return getNotification(text, icon, activity, false, new int[]{Notification.FLAG_NO_CLEAR}, data);
    }


    public static Notification getNotification(String text, int icon, Class activity,
                                               boolean autoCancel, int[] flags, Bundle... data)
    {


        Context context = App.getContext();

        String applicationName;

        applicationName = context.getString(context.getApplicationInfo().labelRes);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(applicationName)
                .setContentText(text);

        if (!autoCancel)
            builder.setTicker("");

        Intent appIntent = new Intent(context, activity);

        // Only the first Bundle of the varargs is used; a call with none leaves the intent without
        // extras.
        if (data != null && data.length > 0)
        {
            appIntent.putExtras(data[0]);
        }

        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity, finishes the
        // activities above it and delivers the intent to onNewIntent.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT puts this intent's extras into a PendingIntent made before for the
        // same activity, which would otherwise keep the extras of the notification it was made for.
        PendingIntent pi = PendingIntent.getActivity(context, 1, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(autoCancel);

        builder.setContentIntent(pi);

        Notification n = builder.build();

        // Each flag is OR-ed onto the built notification, on top of whatever the builder set; e.g.
        // {FLAG_NO_CLEAR} makes it survive a clear-all.
        if (flags != null && flags.length > 0)
        {
            for (int i = 0; i < flags.length; i++)
            {
                n.flags |= flags[i];
            }
        }


        return n;
    }

    public static void postNotificationWithText(String text, int icon, Class activity, Bundle data)
    {

        postNotificationWithText(text, icon, activity, false, new int[]{Notification.FLAG_NO_CLEAR}, data);
    }

    public static void postNotificationWithText(String text, int icon, Class activity,
                                                boolean autoCancel, int[] flags, Bundle... data)
    {

        Context context = App.getContext();

        Notification notification = getNotification(text, icon, activity, autoCancel, flags, data);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Every text post shares NOTIFICATION_ID, so each one replaces the text notification
        // currently shown.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static void postNotificationWithText(Notification notification)
    {

        Context context = App.getContext();


        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);


        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static void clearNotification(int id)
    {
        NotificationManager nMgr = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with nothing shown has no effect.
        nMgr.cancel(id);
    }

    public static void clearProgressNotification()
    {
        clearNotification(NOTIFICATION__PROGRESS_ID);
    }

    public static void clearNotification()
    {
        clearNotification(NOTIFICATION_ID);
    }

    public static String getUtmCoordinates(Location location)
    {
        LatLng lat = new LatLng(location.getLatitude(), location.getLongitude());
        UTMRef ref = lat.toUTMRef();

        // Zone number and zone letter, then easting and northing cut to whole metres by the int
        // casts; e.g. an easting of 699375.8 becomes 699375.
        String txt = ref.getLngZone() + "" + ref.getLatZone() + " " + ((int) ref.getEasting()) + " " + ((int) ref.getNorthing());

        return txt;
    }

    public static String getDDCoordinates(Location location)
    {
        // Six decimal places each, e.g. 51.5 and -0.12 give "51.500000, -0.120000"; String.format
        // uses the default locale, which getCountries sets to English.
        String txt = String.format("%.6f", location.getLatitude()) + ", "
                + String.format("%.6f", location.getLongitude());

        return txt;
    }

    public static String getFormattedLocationInDegree(Location location)
    {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();


        try
        {
            // Worked example for -33.8688: rounding -121927.68 gives -121928 seconds. Division
            // truncates toward zero to -33 degrees, and the remainder -3128 is made positive. Then
            // 3128 splits into 52 minutes and 8 seconds, giving 33°52'8"S.
            int latSeconds = (int) Math.round(latitude * 3600);

            int latDegrees = latSeconds / 3600;
            latSeconds = Math.abs(latSeconds % 3600);

            int latMinutes = latSeconds / 60;
            latSeconds %= 60;

            int longSeconds = (int) Math.round(longitude * 3600);

            int longDegrees = longSeconds / 3600;
            longSeconds = Math.abs(longSeconds % 3600);

            int longMinutes = longSeconds / 60;
            longSeconds %= 60;

            // The hemisphere comes from the raw value, not from the degrees: a value such as -0.5
            // has 0 whole degrees and would otherwise lose its sign.
            String latDegrees1 = (latitude >= 0) ? "N" : "S";
            String lonDegrees = (longitude >= 0) ? "E" : "W";


            return Math.abs(latDegrees) + "°" + latMinutes + "'" + latSeconds
                    + "\"" + (latDegrees1) + " " + Math.abs(longDegrees) + "°"
                    + longMinutes + "'" + longSeconds + "\"" + (lonDegrees);
        } catch (Exception e)
        {
            // On any exception, falls back to plain decimal degrees with five places.
            e.printStackTrace();
            return String.format("%8.5f", latitude) + "  "
                    + String.format("%8.5f", longitude);
        }
    }

    public static String getLocationText(Location location)
    {
        StringBuilder builder = new StringBuilder();


        // Joins the UTM and decimal forms on two lines.
        builder.append("UTM: ").append(getUtmCoordinates(location));
        builder.append("\nDD: ").append(getDDCoordinates(location));

        return builder.toString();
    }


    public static boolean isGoogleMapsInstalled()
    {
        try
        {
            // Looks up the package by name; NameNotFoundException means it is not installed.
            App.getContext().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
