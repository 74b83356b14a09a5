/*
 * Describes one stat tile for a track: the widget that draws it, the formatted value, a title, an
 * optional right-hand flag image URL and a column type. getHelpersList turns a track's Stat into
 * tiles in a fixed order, adding each only when its value is present and, for numbers, nonzero.
 * The constructors that take an icon and a color write them onto the widget they are given. Titles
 * are resolved from string resources when a tile is built, except for the constructor without a
 * title id, which uses the widget's own name.
 */
package com.dorrador.tracknblog.ui.helper;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.UrlResolver;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.widget.AltWidget;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.CaloriesWidget;
import com.dorrador.tracknblog.widget.DistanceOtherWidget;
import com.dorrador.tracknblog.widget.DurationWidget;
import com.dorrador.tracknblog.widget.HSpeedWidget;
import com.dorrador.tracknblog.widget.VSpeedWidget;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.List;

public class StatsViewHelper {
    /**
     * Column types read through getType; ONE_COLUMN is the default for tiles built without a type.
     */
    public static final int ONE_COLUMN = 1;
    public static final int TWO_COLUMNS = 2;

    Widget widget;
    SpannableString value;
    String title;
    /**
     * Flag image URL set by getHelpersList for location tiles whose country is known; null
     * otherwise.
     */
    String rightIcon;
    int type = ONE_COLUMN;

    public StatsViewHelper(Widget widget, SpannableString value, int titleId) {
        this.widget = widget;
        this.value = value;
        // The title is resolved once, here, through the App context.
        this.title = App.getContext().getString(titleId);
    }

    public StatsViewHelper(Widget widget, SpannableString value, int titleId, int type) {
        this.widget = widget;
        this.value = value;
        this.title = App.getContext().getString(titleId);
        this.type = type;
    }

    public StatsViewHelper(Widget widget, SpannableString value) {
        this.widget = widget;
        this.value = value;
        // Without a title id, the widget's own name becomes the title.
        this.title = widget.getName();
    }

    public StatsViewHelper(Widget widget, SpannableString value, int titleId, String icon,
                           int color) {
        this.widget = widget;
        // Changes the widget passed in; every call in getHelpersList passes a newly made widget,
        // so no two tiles share one.
        this.widget.setColor(color);
        this.widget.setIcon(icon);
        this.value = value;
        this.title = App.getContext().getString(titleId);
    }

    public StatsViewHelper(Widget widget, SpannableString value, int titleId, String icon,
                           int color, int type) {
        this.widget = widget;
        // Same as the constructor above, but also takes a column type.
        this.widget.setColor(color);
        this.widget.setIcon(icon);
        this.value = value;
        this.type = type;
        this.title = App.getContext().getString(titleId);
    }

    /**
     * Holds a URL built by UrlResolver.getFlagPicUrl from a country code.
     */
    public void setRightIcon(String icon) {
        this.rightIcon = icon;
    }

    public int getType() {
        return type;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getTitle() {
        return title;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public SpannableString getValue() {
        return value;
    }

    public void setValue(SpannableString value) {
        this.value = value;
    }

    public static List<StatsViewHelper> getHelpersList(Track track, Sport sport) {
        // Tiles are added in the order of the checks below, which is the order in which they are
        // listed.
        List<StatsViewHelper> result = new ArrayList<>();
        Stat stats = track.getStats();

        // Returns null, not an empty list, when the track has no stats; callers must check. When
        // stats exist but every value is missing or zero, the list is empty.
        if (stats == null) {
            return null;
        }

        Integer duration = stats.getDuration();
        // Null or zero skips the tile: a duration of 0 adds nothing. The comparison with 0 runs
        // only after the null check, because it unboxes the Integer.
        if (duration != null && duration != 0) {
            result.add(new StatsViewHelper(new DurationWidget(), stats
                    .getDurationSpannable(), R.string.training_duration));
        }

        Double distance = stats.getDistance();
        // Unboxed before the comparison, so 0.0 is skipped. This tile takes its title from the
        // widget's name.
        if (distance != null && distance != 0) {
            result.add(new StatsViewHelper(new DistanceOtherWidget(), stats
                    .getDistanceSpannable()));
        }

        Double maxSpeed = stats.getMaxSpeed();
        if (maxSpeed != null && maxSpeed != 0) {
            // Icon and color are written onto the new HSpeedWidget through the five-argument
            // constructor.
            result.add(new StatsViewHelper(new HSpeedWidget(), stats.getMaxSpeedSpannable(),
                    R.string.widget_max_speed, "&#58894;", R.color.widget_max_speed));
        }

        // Added whenever a type is set, even when getXCTypeIcon returns an empty icon for an
        // unknown type.
        if (stats.getXcType() != null) {
            String icon = getXCTypeIcon(stats);
            result.add(new StatsViewHelper(new DistanceOtherWidget(), stats.getXcTypeSpannable(),
                    R.string.widget_xc_type, icon, R.color.widget_xc_type, TWO_COLUMNS));
        }

        Double xcDistance = stats.getXcDistance();
        if (xcDistance != null && xcDistance != 0) {
            // Reuses the XC type's icon, or an empty icon when no type is set; this check also
            // keeps getXCTypeIcon from switching on null.
            String icon = stats.getXcType() != null ? getXCTypeIcon(stats) : "";
            result.add(new StatsViewHelper(new DistanceOtherWidget(),
                    stats.getXcDistanceSpannable(), R.string.xc_distance, icon,
                    R.color.widget_xc_distance, TWO_COLUMNS));
        }

        Integer xcDuration = stats.getXcDuration();
        if (xcDuration != null && xcDuration != 0) {
            // Integer value, so null and 0 are both skipped.
            result.add(new StatsViewHelper(new AltWidget(), stats.getXcDurationSpannable(),
                    R.string.widget_xc_duration, "&#58913;", R.color.widget_xc_duration));
        }

        Double avgSpeed = stats.getAvgXCSpeed();
        if (avgSpeed != null && avgSpeed != 0) {
            // Uses the XC average speed; the general average speed is added later under its own
            // check.
            result.add(new StatsViewHelper(new AvgSpeedWidget(),
                    stats.getXcAverageSpeedSpannable(), R.string.widget_xc_avg_speed));
        }

        // Location tiles take two columns and carry a flag URL only when the matching country is
        // known.
        if (stats.getTakeoffLocation() != null) {
            StatsViewHelper helper = new StatsViewHelper(new DistanceOtherWidget(),
                    stats.getTakeOffLocSpannable(), R.string.widget_take_off_loc, "&#58909;",
                    R.color.widget_take_off_loc, TWO_COLUMNS);
            // The flag is shown only when a takeoff country is known; landing below is the same.
            if (stats.getTakeoffCountry() != null) {
                helper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getTakeoffCountry().getCode()));
            }
            result.add(helper);
        }

        if (stats.getLandingLocation() != null) {
            StatsViewHelper helper = new StatsViewHelper(new DistanceOtherWidget(),
                    stats.getLandingLocSpannable(), R.string.landing_loc, "&#58909;",
                    R.color.widget_landing_loc, TWO_COLUMNS);
            if (stats.getLandingCountry() != null) {
                helper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getLandingCountry().getCode()));
            }
            result.add(helper);
        }

        // Takeoff and landing times are formatted in the track's own timezone.
        if (stats.getTakeoffTime() != null) {
            result.add(new StatsViewHelper(new AltWidget(), stats
                    .getTakeoffTimeSpannable(track.getTimezone()),
                    R.string.widget_take_off_time, "&#58908;", R.color.widget_take_off_time,
                    TWO_COLUMNS));
        }

        if (stats.getLandingTime() != null) {
            result.add(new StatsViewHelper(new AltWidget(), stats
                    .getLandingTimeSpannable(track.getTimezone()),
                    R.string.widget_landing_time, "&#58907;", R.color.widget_landing_time,
                    TWO_COLUMNS));
        }


        Double openDist = stats.getOpenDistance();
        if (openDist != null && openDist != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getOpenDistanceSpannable(),
                    R.string.widget_open_distance, "&#58899;", R.color.widget_xc_type));
        }

        Double takeoffAsl = stats.getTakeoffAsl();
        if (takeoffAsl != null && takeoffAsl != 0) {
            // Takeoff and landing altitudes take two columns; the other altitude tiles take the
            // default single column.
            result.add(new StatsViewHelper(new AltWidget(), stats.getTakeoffAslSpannable(),
                    R.string.widget_take_off_asl, "&#58901;", R.color.widget_take_off_asl,
                    TWO_COLUMNS));
        }

        Double landingAsl = stats.getLandingAsl();
        if (landingAsl != null && landingAsl != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getLandingAslSpannable(),
                    R.string.widget_landing_asl, "&#58901;", R.color.widget_landing_asl,
                    TWO_COLUMNS));
        }

        Double maxAgl = stats.getMaxAgl();
        if (maxAgl != null && maxAgl != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getMaxAglSpannable(),
                    R.string.widget_max_agl, "&#58906;", R.color.widget_max_agl));
        }

        Double altGain = stats.getAltitudeGained();
        if (altGain != null && altGain != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getAltGainedSpannable(),
                    R.string.widget_alt_gained, "&#58891;", R.color.widget_total_alt_gain));
        }

        Double maxAsl = stats.getMaxAsl();
        if (maxAsl != null && maxAsl != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getMaxAslSpannable(),
                    R.string.widget_max_asl, "&#58905;", R.color.widget_max_asl));
        }

        Double minAsl = stats.getMinAsl();
        if (minAsl != null && minAsl != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getMinAslSpannable(),
                    R.string.widget_min_asl, "&#58893;", R.color.widget_min_asl));
        }

        Double maxVario = stats.getMaxVario();
        if (maxVario != null && maxVario != 0) {
            result.add(new StatsViewHelper(new VSpeedWidget(), stats.getMaxVarioSpannable(),
                    R.string.widget_max_vario, "&#58904;", R.color.widget_max_vario));
        }

        Double minVario = stats.getMinVario();
        if (minVario != null && minVario != 0) {
            result.add(new StatsViewHelper(new VSpeedWidget(), stats.getMinVarioSpannable(),
                    R.string.widget_min_vario, "&#58892;", R.color.widget_min_vario));
        }

        Double averageSpeed = stats.getAvgSpeed();
        if (averageSpeed != null && averageSpeed != 0) {
            // Built without a title id, so the title is AvgSpeedWidget's name.
            result.add(new StatsViewHelper(new AvgSpeedWidget(), stats.getAverageSpeedSpannable()));
        }

        Double minAgl = stats.getMinAgl();
        if (minAgl != null && minAgl != 0) {
            // Built without an icon or color, so the AltWidget keeps its own.
            result.add(new StatsViewHelper(new AltWidget(), stats.getMinAglSpannable(),
                    R.string.widget_min_agl));
        }

        Integer turnLeft = stats.getTurnLeft();
        // Left and right turn counts are Integers and are each skipped when null or 0.
        if (turnLeft != null && turnLeft != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getTurnLeftSpannable(),
                    R.string.widget_turn_left, "&#58994;", R.color.widget_left_turns));
        }
        Integer turnRight = stats.getTurnRight();
        if (turnRight != null && turnRight != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getTurnRightSpannable(),
                    R.string.widget_turn_right, "&#58995;", R.color.widget_right_turns));
        }
        Integer calories = stats.getCalories();
        if (calories != null && calories != 0) {
            // Calories are shown with the calories string as the title and no icon or color of
            // their own.
            result.add(new StatsViewHelper(new CaloriesWidget(0, 0.0), stats.getCaloriesSpannable(),
                    R.string.calories));
        }

        Double uphill = stats.getTotalUphill();
        // Total uphill and downhill are added after the turn and calorie tiles, each only when
        // nonzero.
        if (uphill != null && uphill != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getTotalUphillSpannable(),
                    R.string.widget_total_uphill, "&#58886;", R.color.widget_total_uphill));
        }

        Double downhill = stats.getTotalDownhill();
        if (downhill != null && downhill != 0) {
            result.add(new StatsViewHelper(new AltWidget(), stats.getTotalDownhillSpannable(),
                    R.string.widget_total_downhill, "&#58887;", R.color.widget_total_downhill));
        }

        // Start and end locations follow the takeoff and landing pattern, reusing their colors and
        // adding a flag only when the country is known.
        if (stats.getStartLocation() != null) {
            StatsViewHelper helper = new StatsViewHelper(new DistanceOtherWidget(),
                    stats.getStartLocSpannable(), R.string.widget_start_loc, "&#58909;",
                    R.color.widget_take_off_loc, TWO_COLUMNS);
            if (stats.getStartCountry() != null) {
                helper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getStartCountry().getCode()));
            }
            result.add(helper);
        }

        if (stats.getEndLocation() != null) {
            StatsViewHelper helper = new StatsViewHelper(new DistanceOtherWidget(),
                    stats.getEndLocSpannable(), R.string.widget_end_loc, "&#58909;",
                    R.color.widget_landing_loc, TWO_COLUMNS);
            if (stats.getEndCountry() != null) {
                helper.setRightIcon(UrlResolver.getFlagPicUrl(stats.getEndCountry().getCode()));
            }
            result.add(helper);
        }

        return result;
    }

    /**
     * Maps the five known XC type strings to icon-font character references and returns "" for any
     * other string. Switching on a null string throws NullPointerException, so callers must check
     * getXcType() first, as both calls in getHelpersList do.
     */
    public static String getXCTypeIcon(Stat stats) {
        String icon;
        switch (stats.getXcType()) {
            case "flat_triangle":
                icon = "&#58889;";
                break;
            case "fai_triangle":
                icon = "&#58890;";
                break;
            case "out_and_return":
                icon = "&#58900;";
                break;
            case "turnpoint_flight":
                icon = "&#58898;";
                break;
            case "open_distance":
                icon = "&#58899;";
                break;
            default:
                icon = "";
        }
        return icon;
    }
}
