/*
 * Provides the base for metric widgets and a static registry of which widget IDs each sport ID
 * offers and preselects. getWidgetsForIDs turns ID lists into new widget objects; fillDB uses it
 * to seed the repository, and the selection getters use it to rebuild widgets. After startWidget,
 * a Timer recalculates the value every getMinUpdateTimeSec seconds, writes its JSON to the
 * "Widgets" preferences at most every 20 seconds, and posts a WidgetEvent on the main thread until
 * stopWidget ends the timer and bus registration. State can also round-trip through a Bundle or
 * the shared preferences, keyed by class simple name.
 */
package com.dorrador.tracknblog.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.WidgetEvent;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.utils.Ignore;
import com.dorrador.tracknblog.utils.TempSaver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Serializable so whole widgets can be put in a Bundle; the transient timer and registration flag
 * are not written, so a deserialized widget starts with no timer and isRegistered false.
 */
public abstract class Widget implements Serializable {
    static final int WIDGET_ALT_ASL = 1;
    public static final int WIDGET_AVG_SPEED = 6;
    static final int WIDGET_H_SPEED = 2;
    static final int WIDGET_V_SPEED = 3;
    static final int WIDGET_HEART_RATE = 11;
    static final int WIDGET_RUNS = 12;
    public static final int WIDGET_DURATION = 4;
    public static final int WIDGET_DISTANCE_OTHER = 5;
    public static final int WIDGET_DISTANCE_PARAGLIDING = 4;
    public static final int WIDGET_MAX_V_SPEED = 9;
    public static final int WIDGET_MAX_ASL = 10;
    public static final int WIDGET_CALORIES = 8;
    public static final int WIDGET_DISTANCE_FROM_START = 7;
    /**
     * Default refresh period in seconds; subclasses change it by overriding getMinUpdateTimeSec,
     * which drives both the timer period and isNeedUpdate.
     */
    private static final int MIN_UPDATE_TIME_SEC = 1;
    /**
     * Relative size for the suffix in getSpannable: 0.4 renders the unit at 40% of the value's
     * text size.
     */
    private static final float FONT_INCREASE_SIZE = 0.4f;
    /**
     * Whether this widget is registered on the bus; startWidget and stopWidget keep it.
     */
    private transient boolean isRegistered;

    /**
     * IDs built by getAllWidgets, in this order; that order also sets loadFromPref's result order
     * and the class names getWidgetsFromBundle probes.
     */
    private static Integer[] allWidgets = new Integer[]{
            WIDGET_ALT_ASL, WIDGET_H_SPEED, WIDGET_V_SPEED, WIDGET_DURATION, WIDGET_DISTANCE_OTHER,
            WIDGET_AVG_SPEED, WIDGET_MAX_V_SPEED, WIDGET_MAX_ASL, WIDGET_HEART_RATE, WIDGET_CALORIES

    };

    private static Integer[] availableGlidingWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_ALT_ASL, WIDGET_H_SPEED, WIDGET_V_SPEED
    };
    private static Integer[] defaultGlidingWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_ALT_ASL, WIDGET_H_SPEED, WIDGET_V_SPEED
    };

    private static Integer[] availableRunningWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL,
            WIDGET_AVG_SPEED, WIDGET_HEART_RATE, WIDGET_CALORIES};
    private static Integer[] defaultRunningWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER
    };
    private static Integer[] availableMachineWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL, WIDGET_AVG_SPEED
    };
    private static Integer[] defaultMachineWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER
    };

    private static Integer[] availableWaterWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_AVG_SPEED
    };
    private static Integer[] defaultWaterWidgets = new Integer[]{
            WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER
    };
    /**
     * Maps a sport ID to the widget IDs offered for it; fillDB stores these. Every key here also
     * has an entry in defaultSportsWidgets, which fillDB reads without a null check.
     */
    private static final Map<Integer, List<Integer>> availableSportsWidgets;
    /**
     * Maps a sport ID to the widget IDs marked selected when that sport has no selection yet.
     */
    private static final Map<Integer, List<Integer>> defaultSportsWidgets;

    static {
        // Several sport IDs share the same backing arrays; Arrays.asList wraps rather than copies
        // them, so each list is a fixed-size view.
        availableSportsWidgets = new HashMap<>();
        defaultSportsWidgets = new HashMap<>();
        //Gliding
        availableSportsWidgets.put(0, Arrays.asList(availableGlidingWidgets));
        defaultSportsWidgets.put(0, Arrays.asList(defaultGlidingWidgets));
        availableSportsWidgets.put(29, Arrays.asList(availableGlidingWidgets));
        defaultSportsWidgets.put(29, Arrays.asList(defaultGlidingWidgets));
        availableSportsWidgets.put(1, Arrays.asList(availableGlidingWidgets));
        defaultSportsWidgets.put(1, Arrays.asList(defaultGlidingWidgets));
        availableSportsWidgets.put(2, Arrays.asList(availableGlidingWidgets));
        defaultSportsWidgets.put(2, Arrays.asList(defaultGlidingWidgets));
        availableSportsWidgets.put(3, Arrays.asList(availableGlidingWidgets));
        defaultSportsWidgets.put(3, Arrays.asList(defaultGlidingWidgets));
        availableSportsWidgets.put(11, Arrays.asList(availableGlidingWidgets));
        defaultSportsWidgets.put(11, Arrays.asList(defaultGlidingWidgets));
        //Running
        availableSportsWidgets.put(4, Arrays.asList(availableRunningWidgets));
        defaultSportsWidgets.put(4, Arrays.asList(defaultRunningWidgets));
        availableSportsWidgets.put(5, Arrays.asList(availableRunningWidgets));
        defaultSportsWidgets.put(5, Arrays.asList(defaultRunningWidgets));
        availableSportsWidgets.put(6, Arrays.asList(availableRunningWidgets));
        defaultSportsWidgets.put(6, Arrays.asList(defaultRunningWidgets));
        availableSportsWidgets.put(10, Arrays.asList(availableRunningWidgets));
        defaultSportsWidgets.put(10, Arrays.asList(defaultRunningWidgets));
        //Machines
        availableSportsWidgets.put(7, Arrays.asList(availableMachineWidgets));
        defaultSportsWidgets.put(7, Arrays.asList(defaultMachineWidgets));
        availableSportsWidgets.put(8, Arrays.asList(availableMachineWidgets));
        defaultSportsWidgets.put(8, Arrays.asList(defaultMachineWidgets));
        availableSportsWidgets.put(9, Arrays.asList(availableMachineWidgets));
        defaultSportsWidgets.put(9, Arrays.asList(defaultMachineWidgets));
        availableSportsWidgets.put(12, Arrays.asList(availableMachineWidgets));
        defaultSportsWidgets.put(12, Arrays.asList(defaultMachineWidgets));
        availableSportsWidgets.put(13, Arrays.asList(availableMachineWidgets));
        defaultSportsWidgets.put(13, Arrays.asList(defaultMachineWidgets));
        //Others
        availableSportsWidgets.put(28, Arrays.asList(
                WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL,
                WIDGET_AVG_SPEED, WIDGET_HEART_RATE
        ));
        defaultSportsWidgets.put(28, Arrays.asList(defaultRunningWidgets));
        availableSportsWidgets.put(14, Arrays.asList(
                WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL,
                WIDGET_AVG_SPEED, WIDGET_HEART_RATE
        ));
        defaultSportsWidgets.put(14, Arrays.asList(defaultRunningWidgets));
        availableSportsWidgets.put(15, Arrays.asList(
                WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL,
                WIDGET_AVG_SPEED, WIDGET_HEART_RATE
        ));
        defaultSportsWidgets.put(15, Arrays.asList(
                WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER
        ));
        availableSportsWidgets.put(18, Arrays.asList(
                WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER, WIDGET_ALT_ASL,
                WIDGET_AVG_SPEED, WIDGET_V_SPEED
        ));
        defaultSportsWidgets.put(18, Arrays.asList(
                WIDGET_DURATION, WIDGET_H_SPEED, WIDGET_DISTANCE_OTHER
        ));
        //Water...
        availableSportsWidgets.put(19, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(19, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(20, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(20, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(21, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(21, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(22, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(22, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(23, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(23, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(24, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(24, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(25, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(25, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(26, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(26, Arrays.asList(defaultWaterWidgets));
        availableSportsWidgets.put(27, Arrays.asList(availableWaterWidgets));
        defaultSportsWidgets.put(27, Arrays.asList(defaultWaterWidgets));
    }

    /**
     * Display text including any unit; subclasses write it in calculateValue and getValue returns
     * it.
     */
    String value = "";
    String name;
    private String icon;
    int color;
    private boolean error;
    private Integer id;
    /**
     * Stamped by calculateValue; isNeedUpdate measures the update window from it.
     */
    private DateTime lastUpdate;
    @Ignore
    private transient Timer timer;
    /**
     * Time of the last timer-driven preference save; null until the first tick, so the first tick
     * always saves.
     */
    private DateTime lastSave;

    protected Widget(final String name, Integer id, String icon, int color) {
        this.name = name;
        this.id = id;
        this.icon = icon;
        this.color = color;
        isRegistered = false;
    }

    public void setIsRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void startWidget() {
        // Cancelling any earlier timer first keeps a single task running per widget when
        // startWidget is called twice.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Delay 0 runs the first calculation at once; the period is 1000 ms times
        // getMinUpdateTimeSec, e.g. 1 s gives 1000 ms.
        timer.scheduleAtFixedRate(new WidgetTimerTask(), 0, (long) (1000 * getMinUpdateTimeSec()));
        // Registration is skipped when this widget is already registered.
        if (!isRegistered()) {
            EventBus.getBus().register(this);
        }
        setIsRegistered(true);
    }

    public void stopWidget() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            // If the bus rejects the unregister with IllegalArgumentException, the trace is
            // printed and isRegistered keeps its old value.
            EventBus.getBus().unregister(this);
            setIsRegistered(false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private String saveState() {
        return TempSaver.getJson(this);
    }

    boolean isNeedUpdate() {
        // True before the first calculation or once the period has passed, e.g. lastUpdate t with
        // a 1 s period turns true after t+1000 ms; the int cast truncates fractional milliseconds.
        return lastUpdate == null || lastUpdate.plusMillis((int) (1000 * getMinUpdateTimeSec())).isBeforeNow();
    }

    private boolean isNeedSave() {
        // Saves are throttled to one per 20 seconds regardless of the update period.
        return lastSave == null || lastSave.plusSeconds(20).isBeforeNow();
    }

    public void calculateValue() {
        // Subclasses call super first so the update time is stamped, then refresh value.
        lastUpdate = DateTime.now();
    }

    public abstract Object getRealValue();

    public abstract SpannableString getSpannableValue();


    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getId() {
        return id;
    }

    public int getColor() {
        return color;
    }


    public static void fillDB() {
        // Seeds the repository so repeated runs are harmless: for each sport it builds the offered
        // widgets with sport ID 0 (so CaloriesWidget gets 0), stores any the repository lacks, and
        // marks the defaults only when that sport has no selection, which keeps a user's choices
        // on later runs.
        for (Map.Entry<Integer, List<Integer>> item : availableSportsWidgets.entrySet()) {
            int sportId = item.getKey();
            List<Widget> av = Widget.getWidgetsForIDs(item.getValue(), 0);
            WidgetRepo widgetRepo = WidgetRepo.getInstance();
            widgetRepo.saveWidgetsIfNonExist(av, sportId);
            List<WidgetSelector> selectors = widgetRepo.getSelectedWidgets(sportId);
            if (selectors.isEmpty()) {
                for (Integer id : defaultSportsWidgets.get(sportId)) {
                    widgetRepo.markWidgetAsSelected(id, sportId);
                }
            }
        }
    }

    /**
     * Keeps the order in which the repository returns selectors; selector IDs that
     * getWidgetsForIDs has no case for are dropped.
     */
    public static List<Widget> getSelectedWidgets(int sportID) {
        WidgetRepo widgetRepo = WidgetRepo.getInstance();
        List<WidgetSelector> selectors = widgetRepo.getSelectedWidgets(sportID);
        return getWidgets(selectors, sportID);
    }

    public static List<Widget> getWidgets(List<WidgetSelector> selectors, int sportId) {
        List<Integer> ids = new ArrayList<>();
        for (WidgetSelector selector : selectors) {
            ids.add(selector.getWidgetID());
        }
        return Widget.getWidgetsForIDs(ids, sportId);
    }

    public static List<Widget> getAllWidgets(int sportID) {
        return Widget.getWidgetsForIDs(Arrays.asList(allWidgets), sportID);
    }

    public static List<Widget> getWidgetsFromBundle(Bundle bundle, int sportId) {
        List<Widget> all = getAllWidgets(sportId);
        Map<Integer, Widget> map = new HashMap<>();
        for (Widget widget : all) {
            // Saved widgets are looked up by class simple name, as saveWidgetsToBundle wrote them,
            // then indexed by their own ID.
            Widget saved = (Widget) bundle.getSerializable(widget.getClass().getSimpleName());
            if (saved != null) map.put(saved.getId(), saved);
        }
        // The stored ID list sets the result order; an ID with no saved widget adds a null entry.
        List<Integer> ids = bundle.getIntegerArrayList("ids");
        List<Widget> widgets = new ArrayList<>();
        for (Integer id : ids) {
            widgets.add(map.get(id));
        }
        return widgets;
    }

    public static List<Widget> loadFromPref(int sportId, String trackId) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("Widgets", Context.MODE_PRIVATE);
        // Saved state is reused only for the same track; any other trackId clears every key in the
        // store and returns null, so callers must handle null.
        if (trackId.equals(prefs.getString("trackID", null))) {
            List<Widget> widgets = getAllWidgets(sportId);
            List<Widget> result = new ArrayList<>();
            for (Widget widget : widgets) {
                String saved = prefs.getString(widget.getClass().getSimpleName(), null);
                Log.d("Widget", "state=" + saved + ",class=" + widget.getClass().getSimpleName());
                if (saved != null) {
                    try {
                        // If parsing fails, the freshly built widget is kept and still added, so
                        // every stored key yields an entry.
                        widget = (Widget) TempSaver.getObject(saved, widget.getClass());
                    } catch (Exception ignored) {
                    }
                    result.add(widget);
                }
            }
            // Only widgets with a stored key are returned, in allWidgets order.
            return result;
        } else {
            prefs.edit().clear().apply();
        }
        return null;
    }

    public static void saveToSharedPref(List<Widget> widgets, String trackID) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("Widgets",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Log.d("Widgets", "trackID:" + trackID);
        // Storing trackID beside the states lets loadFromPref tell whether they belong to the
        // current track; with a null list only the ID is written.
        editor.putString("trackID", trackID);
        if (widgets != null) {
            for (Widget widget : widgets) {
                String s = widget.saveState();
                Log.d("Tracker", "state saved: " + s);
                // One key per class, so two widgets of the same class write to the same key and
                // the last one wins.
                editor.putString(widget.getClass().getSimpleName(), s);
            }
        }
        editor.apply();
    }

    /**
     * Called from the timer thread; writes only this widget's key and leaves trackID as
     * saveToSharedPref last wrote it.
     */
    private void saveStateToPref() {
        SharedPreferences.Editor editor = App.getContext().getSharedPreferences("Widgets",
                Context.MODE_PRIVATE).edit();
        String s = saveState();
        editor.putString(this.getClass().getSimpleName(), s);
        editor.apply();
    }

    public static void saveWidgetsToBundle(List<Widget> widgets, Bundle bundle) {

        if (widgets != null) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Widget widget : widgets) {
                // Keyed by class name as getWidgetsFromBundle expects, while the ids list records
                // order; a null list writes nothing to the bundle.
                bundle.putSerializable(widget.getClass().getSimpleName(), widget);
                ids.add(widget.getId());
            }
            bundle.putIntegerArrayList("ids", ids);
        }
    }

    /**
     * Builds one new instance per ID in list order, so duplicates give separate widgets; IDs
     * without a case, such as WIDGET_RUNS or WIDGET_DISTANCE_FROM_START, yield nothing.
     */
    private static List<Widget> getWidgetsForIDs(List<Integer> ids, int sportID) {
        List<Widget> result = new ArrayList<>();
        Widget widget;
        for (int id : ids) {
            widget = null;
            switch (id) {
                case WIDGET_ALT_ASL:
                    widget = new AltWidget();
                    break;
                case WIDGET_AVG_SPEED:
                    widget = new AvgSpeedWidget();
                    break;
                case WIDGET_DISTANCE_OTHER:
                    widget = new DistanceOtherWidget();
                    break;
                case WIDGET_CALORIES:
                    // Weight comes from the stored user; a missing user or missing weight passes
                    // 0.
                    UserRepo userRepo = UserRepo.getInstance();
                    User user = userRepo.getUser(User.loadUserID());
                    if (user != null) {
                        double weight = 0;
                        if (user.getWeight() != null) {
                            weight = user.getWeight();
                        }
                        widget = new CaloriesWidget(sportID, weight);
                    } else {
                        widget = new CaloriesWidget(sportID, 0);
                    }
                    break;
                case WIDGET_DURATION:
                    widget = new DurationWidget();
                    break;
                case WIDGET_H_SPEED:
                    widget = new HSpeedWidget();
                    break;
                case WIDGET_V_SPEED:
                    widget = new VSpeedWidget();
                    break;
                case WIDGET_HEART_RATE:
                    boolean isEnabled = DevicesListFragment.getEnabled();
                    HeartRateWidget heartRate = new HeartRateWidget();
                    // setStatus(1) is applied only when DevicesListFragment reports enabled;
                    // calculateValue then runs at once so the first text reflects that status.
                    if (isEnabled) {
                        heartRate.setStatus(1);
                    }
                    heartRate.calculateValue();
                    widget = heartRate;
                    break;
                case WIDGET_MAX_ASL:
                    widget = new MaxAslWidget();
                    break;
                case WIDGET_MAX_V_SPEED:
                    widget = new MaxVSpeedWidget();
                    break;
            }
            if (widget != null) result.add(widget);
        }
        return result;

    }

    public static void setWidgetIcon(Context context, Widget widget, TextView widgetIcon) {
        String icon = widget.getIcon();
        int color = widget.getColor();
        setWidgetIcon(context, icon, color, widgetIcon);
    }

    public static void setWidgetIcon(Context context, String icon, int color, TextView widgetIcon) {
        // The icon string is parsed as HTML so entity references render as characters; color is a
        // resource ID resolved through the context.
        widgetIcon.setText(Html.fromHtml(icon));
        widgetIcon.setTextColor(context.getResources().getColor(color));
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    SpannableString getErrorSpannable(String error) {
        return new SpannableString(error);
    }

    protected SpannableString getSpannable(String value, String add) {
        String result = value + add;
        SpannableString spannableString = new SpannableString(result);
        spannableString.setSpan(
                new RelativeSizeSpan(FONT_INCREASE_SIZE), value.length(), value.length() + add.length(), 0);
        return spannableString;

    }

    public SpannableString getErrorSpannable() {
        return null;
    }

    private class WidgetTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so calculation and saving happen off the main thread; only
            // the bus post is handed to the main looper.
            calculateValue();
            if (isNeedSave()) {
                lastSave = DateTime.now();
                saveStateToPref();
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Subscribers receive this widget itself, not a snapshot, so they read
                    // whatever its fields hold when they run.
                    EventBus.getBus().post(new WidgetEvent(Widget.this));
                }
            });
        }
    }

    /**
     * Override to change both the timer period and the isNeedUpdate window; startWidget reads it
     * once, so a change takes effect on the next start.
     */
    protected double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME_SEC;
    }
}
