package com.dorrador.tracknblog.trainings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.http.ImageWrapper;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.proto.BufferParser;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.utils.GeoTagImage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

/**
 * Helpers for the trainings tests: trainings put on the server stand-ins the way the app's users
 * make them, other users' likes and comments over plain HTTP, and what a screen shows.
 */
public abstract class TrainingsTestCase extends AppTestCase {

    protected static final String EMAIL = "rider@example.com";

    protected MainActivity main;
    protected ListView myTrainings;
    protected Intent opened;

    /** The main screen on My trainings, once its list shows the text. */
    protected void openMyTrainings(String shows) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMyTrainings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        myTrainings = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);
        await("my trainings", () -> shown(myTrainings).contains(shows));
    }

    /** Taps the training at location in My trainings and starts the detail screen it asks for. */
    protected ActivityController<TrainingActivity> openTraining(String location) throws Exception {
        openMyTrainings(location);
        tap(myTrainings, location);
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TrainingActivity.class, opened).setup();
    }

    /** A finished training of the user at location, as the live tracker leaves it; hoursAgo sets its start. */
    protected static long serverTraining(User owner, String location, int sport, int hoursAgo) {
        long id = api.addTraining(owner.getUserId(), "track-" + location, sport,
                System.currentTimeMillis() / 1000 - hoursAgo * 3600L);
        OnlineTrack edit = new OnlineTrack();
        edit.setLocation(location);
        edit.setFinished(true);
        ApiRequest.getService().editTraining(String.valueOf(owner.getUserId()), id, edit);
        return id;
    }

    /**
     * Records a finished track of the signed-in user through the app's own live-tracking senders
     * (start, one path chunk of points {lat, lon, alt} a minute apart, end) and returns the
     * training the servers made of it, named by its location.
     */
    protected static long recordTrack(User owner, int sport, String location, double[]... points) throws Exception {
        String trackId = TrackInfoSender.sendTrackEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED, sport);
        Pathchunk.PathCunk.Builder chunk = Pathchunk.PathCunk.newBuilder()
                .setTimeBase((int) (System.currentTimeMillis() / 1000) - 3600).setTimeInterval(60)
                .setLatBase((float) points[0][0]).setLongBase((float) points[0][1]).setAltBase((int) points[0][2]);
        for (int i = 1; i < points.length; i++) {
            chunk.addPointBuilder().addPacked(2 | 4 | 8)
                    .addPacked((int) Math.round((points[i][0] - chunk.getLatBase()) * 65536))
                    .addPacked((int) Math.round((points[i][1] - chunk.getLongBase()) * 65536))
                    .addPacked((int) (points[i][2] - points[i - 1][2]));
        }
        MessageSender.getInstance().addToQueue(BufferParser.createByteArrayFromLocation(chunk));
        TrackInfoSender.sendTrackEnd();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject t : api.trainings()) {
                if (trackId.equals(t.get("track_id").getAsString()) && t.get("is_finished").getAsBoolean()) {
                    OnlineTrack edit = new OnlineTrack();
                    edit.setLocation(location);
                    ApiRequest.getService().editTraining(String.valueOf(owner.getUserId()), t.get("id").getAsLong(), edit);
                    return t.get("id").getAsLong();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("track " + trackId + " never reached the server");
    }

    /** Another user's call to the REST stand-in; body is JSON or null. */
    protected static JsonObject http(String method, String path, String token, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/api" + path))
                .header("Authorization", "Token " + token).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(answer.isEmpty() ? "{}" : answer).getAsJsonObject();
    }

    /** A small JPEG photo in the app's cache, as a camera or gallery leaves one. */
    protected static File photoFile(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(App.getContext().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The server id of the user with this email. */
    protected static long idOf(String email) {
        return api.users().stream().filter(u -> email.equals(u.get("email").getAsString())).findFirst().get().get("id").getAsLong();
    }

    /** The training as the server shows it to its owner. */
    protected static JsonObject serverTraining(long id) {
        return api.trainings().stream().filter(t -> t.get("id").getAsLong() == id).findFirst().orElse(null);
    }

    /** The training as the app gets it from the server, the way the lists hand it to the detail screen. */
    protected static OnlineTrack fetch(User owner, long id) {
        return ApiRequest.getService().getTraining(String.valueOf(owner.getUserId()), String.valueOf(id));
    }

    /** The points the phone kept of a track it recorded: {lat, lon, alt}, a minute apart. */
    protected static void storePoints(String trackId, double[]... points) {
        for (int i = 0; i < points.length; i++) {
            Location l = new Location("gps");
            l.setLatitude(points[i][0]);
            l.setLongitude(points[i][1]);
            l.setAltitude(points[i][2]);
            l.setTime(System.currentTimeMillis() - (points.length - i) * 60000L);
            TrackPointRepo.getInstance().save(new TrackPoint(trackId, new LocationWithSpeed(l)));
        }
    }

    /** A photo uploaded to the training as the app's sync does it, taken at {lat, lon} if given; returns its id. */
    protected static long uploadPhoto(User owner, long trainingId, int order, int color, double... place) throws Exception {
        byte[] bytes = Files.readAllBytes(photoFile("upload" + order, color).toPath());
        if (place.length == 2) {
            Location l = new Location("gps");
            l.setLatitude(place[0]);
            l.setLongitude(place[1]);
            File tagged = new File(App.getContext().getCacheDir(), "tagged" + order + ".jpg");
            GeoTagImage.setExifGPSTag(bytes, tagged, l);
            bytes = Files.readAllBytes(tagged.toPath());
        }
        return ApiRequest.getService().uploadImage(owner.getUserId(), String.valueOf(trainingId),
                new ImageWrapper("image/JPEG", bytes), order).getImageID();
    }

    /** The map stand-in a MapView hands to the app. */
    protected static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The message of the alert dialog on screen, or null when none shows. */
    protected static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog instanceof AlertDialog && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    /** Answers the alert dialog on screen with a DialogInterface.BUTTON_ value. */
    protected static void answer(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps what shows this text (a button, a menu action, a row) in the view tree. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" in\n" + shown(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text shown in a view tree, visible views only, one per line. */
    protected static String shown(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        return b.toString();
    }

    private static void collect(View view, StringBuilder b) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    /** The rows of a list as the adapter draws them, one shown() each. */
    protected static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != Adapter.IGNORE_ITEM_VIEW_TYPE) {
                b.append(shown(adapter.getView(i, null, list))).append("--\n");
            }
        }
        return b.toString();
    }
}
