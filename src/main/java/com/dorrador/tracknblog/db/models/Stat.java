/*
 * Holds one set of flight or training statistics as an ORMLite table row whose fields are also
 * mapped to JSON keys by Gson annotations. It turns those numbers into display text. Most
 * formatters build a number string and pass it, with a unit, to getSpannable, which draws the unit
 * smaller. The distance formatters choose decimal places from the value's size. Every formatter
 * except getDistaceSpannableHeader and getXcDistanceStr unboxes its field without a null check, so
 * the matching field must be set before it is called.
 */
package com.dorrador.tracknblog.db.models;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable
public class Stat implements Serializable {
    /**
     * This is passed to RelativeSizeSpan in getSpannable, so the second part of every spannable is
     * drawn at 0.4 times the normal text size, which makes it smaller, not larger.
     */
    public static final float FONT_INCREASE_SIZE = 0.4F;
    /**
     * These are the values for the type field, which defaults to TYPE_MY_TRAINING; setType does
     * not check that a given value is one of them.
     */
    public static final int TYPE_MY_TRAINING = 1;
    public static final int TYPE_FEED = 2;
    public static final int TYPE_OFFLINE = 3;
    /**
     * ORMLite assigns the id when the row is first inserted; Gson reads and writes it under the
     * key "id".
     */
    @Expose
    @DatabaseField(generatedId = true)
    @SerializedName("id")
    Long statID;
    /**
     * The duration getters multiply this by 1000 in int arithmetic before calling
     * DateFormat.getTimeDiff, so any value above 2147483 wraps to a wrong product.
     */
    @Expose
    @DatabaseField
    @SerializedName("duration")
    Integer duration;
    /**
     * Speeds are shown with a "km/h" unit by the formatters below.
     */
    @Expose
    @SerializedName("average_speed")
    @DatabaseField
    Double avgSpeed;
    @Expose
    @SerializedName("max_speed")
    @DatabaseField
    Double maxSpeed;
    @DatabaseField
    @Expose
    @SerializedName("min_speed")
    Double minSpeed;
    @DatabaseField
    @Expose
    @SerializedName("max_vario")
    Double maxVario;
    /**
     * Vario values are shown in "m/s"; only the maximum gets an explicit "+" sign.
     */
    @DatabaseField
    @Expose
    @SerializedName("min_vario")
    Double minVario;
    @DatabaseField
    @Expose
    @SerializedName("max_asl")
    Double maxAsl;
    /**
     * The ASL and AGL altitudes are shown in metres by truncating to an int, not by rounding.
     */
    @DatabaseField
    @Expose
    @SerializedName("min_asl")
    Double minAsl;
    @DatabaseField
    @Expose
    @SerializedName("max_agl")
    Double maxAgl;
    @DatabaseField
    @Expose
    @SerializedName("min_agl")
    Double minAgl;
    @DatabaseField
    @Expose
    @SerializedName("total_uphill")
    Double totalUphill;
    @DatabaseField
    @Expose
    @SerializedName("total_downhill")
    Double totalDownhill;
    @Expose
    @DatabaseField
    @SerializedName("distance")
    Double distance;
    @DatabaseField
    @Expose
    @SerializedName("calories")
    Integer calories;

    // xc
    @DatabaseField
    @Expose
    @SerializedName("open_distance")
    Double openDistance;
    @DatabaseField
    @Expose
    @SerializedName("max_distance")
    Double maxDistance;
    @DatabaseField
    @Expose
    @SerializedName("xc_distance")
    Double xcDistance;
    @DatabaseField
    @Expose
    @SerializedName("right_loops")
    Integer turnRight;
    @DatabaseField
    @Expose
    @SerializedName("left_loops")
    Integer turnLeft;

    // additional
    @DatabaseField
    @Expose
    @SerializedName("takeoff_time")
    Date takeoffTime;
    @DatabaseField
    @Expose
    @SerializedName("takeoff_location")
    String takeoffLocation;
    @DatabaseField
    @Expose
    @SerializedName("start_location")
    String startLocation;
    @DatabaseField
    @Expose
    @SerializedName("end_location")
    String endLocation;
    @DatabaseField
    @Expose
    @SerializedName("landing_location")
    String landingLocation;
    @Expose
    @DatabaseField
    @SerializedName("landing_time")
    Date landingTime;
    /**
     * Each Country column stores only the foreign row's id; foreignAutoRefresh makes ORMLite load
     * the full Country whenever a Stat is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("takeoff_country")
    Country takeoffCountry;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("landing_country")
    Country landingCountry;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("start_country")
    Country startCountry;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("end_country")
    Country endCountry;
    @DatabaseField
    @Expose
    @SerializedName("takeoff_asl")
    Double takeoffAsl;
    @DatabaseField
    @Expose
    @SerializedName("landing_asl")
    Double landingAsl;
    @DatabaseField
    @Expose
    @SerializedName("altitude_gained")
    Double altitudeGained;
    @DatabaseField
    @Expose
    @SerializedName("xc_duration")
    Integer xcDuration;
    @DatabaseField
    @Expose
    @SerializedName("xc_type")
    String xcType;
    @DatabaseField
    @Expose
    @SerializedName("avg_xc_speed")
    Double avgXCSpeed;
    @DatabaseField
    int type = TYPE_MY_TRAINING;
    /**
     * getXcTypeSpannable matches xcType against these five strings; any other value yields no
     * label.
     */
    public static final String FLAT_TRIANGLE = "flat_triangle";
    public static final String FAI_TRIANGLE = "fai_triangle";
    public static final String OPEN_DISTANCE = "open_distance";
    public static final String OUT_AND_RETURN = "out_and_return";
    public static final String TURNPOINT_FLIGHT = "turnpoint_flight";

    public Long getStatID() {
        return statID;
    }

    public void setStatID(Long statID) {
        this.statID = statID;
    }

    public String getDurationStr() {
        return DateFormat.getTimeDiff(duration * 1000);
    }

    /**
     * The last three characters of the formatted time become the suffix and are drawn at 0.4 size.
     * For example, an 8-character result gives a 5-character main part and a 3-character small
     * tail. The result must have at least three characters, or substring throws.
     */
    public SpannableString getDurationSpannable() {
        String str = DateFormat.getTimeDiff(duration * 1000);
        String sec = str.substring(str.length() - 3, str.length());
        return getSpannable(str.substring(0, str.length() - 3), sec);
    }

    /**
     * This works the same way as getDurationSpannable but uses xcDuration, which must be non-null.
     */
    public SpannableString getXcDurationSpannable() {
        String str = DateFormat.getTimeDiff(xcDuration * 1000);
        String sec = str.substring(str.length() - 3, str.length());
        return getSpannable(str.substring(0, str.length() - 3), sec);
    }

    /**
     * If timezone is null, the time stays in the JVM default zone. Otherwise DateTimeZone.forID
     * converts it and throws IllegalArgumentException for an unknown id. Joda treats a null
     * takeoffTime as the current instant. The last three characters of the formatted time are cut
     * off and nothing is appended in their place.
     */
    public SpannableString getTakeoffTimeSpannable(String timezone) {
        DateTime takeoffDT = new DateTime(takeoffTime);
        if (timezone != null) {
            takeoffDT = takeoffDT.toDateTime(DateTimeZone.forID(timezone));
        }
        String str = DateFormat.getTimeFormat(takeoffDT);
        String sec = str.substring(str.length() - 3, str.length());
        return getSpannable(str.substring(0, str.length() - 3), "");
    }

    /**
     * This mirrors getTakeoffTimeSpannable for landingTime, with the same timezone handling and
     * three-character cut.
     */
    public SpannableString getLandingTimeSpannable(String timezone) {
        DateTime landingDT = new DateTime(landingTime);

        if (timezone != null) {
            landingDT = landingDT.toDateTime(DateTimeZone.forID(timezone));
        }
        String str = DateFormat.getTimeFormat(landingDT);
        String sec = str.substring(str.length() - 3, str.length());
        return getSpannable(str.substring(0, str.length() - 3), "");
    }

    /**
     * The unit and decimal places are chosen by magnitude: 0.75 gives "750m", 5.456 gives
     * "5.46km", 42.37 gives "42.4km" and 123.6 gives "124km". A null value gives an empty string.
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public String getXcDistanceStr() {
        if (xcDistance == null) {
            return "";
        } else if (xcDistance <= 1) {
            return String.format("%d", (int) (xcDistance * 1000)) + "m";
        } else if (xcDistance < 10) {
            return String.format("%.2f", xcDistance) + "km";
        } else if (xcDistance < 100) {
            return String.format("%.1f", xcDistance) + "km";
        } else {
            return String.format("%d", Math.round(xcDistance)) + "km";
        }
    }

    /**
     * This is the only distance formatter that accepts a null distance, for which it returns an
     * empty spannable. Values up to 1 km switch to whole metres, so 0.5 becomes "500m".
     */
    public SpannableString getDistaceSpannableHeader() {
        if (distance == null) {
            return new SpannableString("");
        }
        String str;
        SpannableString sp;
        if (distance <= 1) {
            str = String.format("%d", (int) (distance * 1000));
            sp = new SpannableString(str + "m");
        } else if (distance < 10) {
            str = String.format("%.2f", distance);
            sp = new SpannableString(str + "km");
        } else if (distance < 100) {
            str = String.format("%.1f", distance);
            sp = new SpannableString(str + "km");
        } else {
            str = String.format("%d", Math.round(distance));
            sp = new SpannableString(str + "km");
        }

        // The number part, 0 to str.length(), is drawn 1.3 times larger, and only the unit that
        // follows it gets the training_km color. For "500m" that means characters 0 to 3 are
        // enlarged and character 3 is colored.
        sp.setSpan(new RelativeSizeSpan(1.3F), 0, str.length(), 0);
        sp.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.training_km)), str.length(), sp.length(), 0);
        return sp;
    }

    /**
     * This is styled like the header variant but has no null check and no metre branch, so 0.5 is
     * shown as "0.50km".
     */
    public SpannableString getDistaceSpannable() {
        String str;
        if (distance < 10) {
            str = String.format("%.2f", distance);
        } else if (distance < 100) {
            str = String.format("%.1f", distance);
        } else {
            str = String.format("%d", Math.round(distance));
        }
        SpannableString sp = new SpannableString(str + "km");
        sp.setSpan(new RelativeSizeSpan(1.3F), 0, str.length(), 0);
        sp.setSpan(new ForegroundColorSpan(App.getContext().getResources().getColor(R.color.training_km)), str.length(), sp.length(), 0);
        return sp;
    }

    /**
     * The span covers exactly the characters of secondStr. When secondStr is empty, the span has
     * zero length and the text keeps its normal size. The flags argument is 0.
     */
    public SpannableString getSpannable(String str, String secondStr) {
        SpannableString sp = new SpannableString(str + secondStr);
        sp.setSpan(new RelativeSizeSpan(FONT_INCREASE_SIZE), str.length(), str.length() + secondStr.length(), 0);
        return sp;
    }

    /**
     * This throws if takeoffLocation is null. toUpperCase uses the default locale, so case mapping
     * can vary with the device language.
     */
    public SpannableString getTakeOffLocSpannable() {
        return getSpannable(takeoffLocation.toUpperCase(), "");
    }

    public SpannableString getStartLocSpannable() {
        return getSpannable(startLocation.toUpperCase(), "");
    }

    public SpannableString getEndLocSpannable() {
        return getSpannable(endLocation.toUpperCase(), "");
    }

    public SpannableString getLandingLocSpannable() {
        return getSpannable(landingLocation.toUpperCase(), "");
    }

    /**
     * The "+" is added only for values above zero. Negatives already carry a minus sign from the
     * format, and zero prints as "0.0" with no sign.
     */
    public SpannableString getMaxVarioSpannable() {
        String str = String.format("%.1f", maxVario);
        if (maxVario > 0) {
            str = "+" + str;
        }
        return getSpannable(str, "m/s");
    }

    public SpannableString getMinVarioSpannable() {
        String str = String.format("%.1f", minVario);
        return getSpannable(str, "m/s");
    }

    /**
     * Math.round on the unboxed double returns a long, which %d accepts; 12.5 becomes "13".
     */
    public SpannableString getMinSpeedSpannable() {
        String str = String.format("%d", Math.round(minSpeed));
        return getSpannable(str, "km/h");
    }

    public SpannableString getMaxSpeedSpannable() {
        String str = String.format("%d", Math.round(maxSpeed));
        return getSpannable(str, "km/h");
    }

    public SpannableString getXcAverageSpeedSpannable() {
        String str = String.format("%d", Math.round(avgXCSpeed));
        return getSpannable(str, "km/h");
    }

    public SpannableString getAverageSpeedSpannable() {
        String str = String.format("%d", Math.round(avgSpeed));
        return getSpannable(str, "km/h");
    }

    public SpannableString getDistanceSpannable() {
        String str = String.format("%.2f", distance);
        return getSpannable(str, "km");
    }

    /**
     * intValue truncates toward zero, so 1234.9 becomes "1234", unlike the Math.round used for
     * speeds.
     */
    public SpannableString getMaxAslSpannable() {
        String str = String.format("%d", maxAsl.intValue());
        return getSpannable(str, "m");
    }

    public SpannableString getMinAslSpannable() {
        String str = String.format("%d", minAsl.intValue());
        return getSpannable(str, "m");
    }


    public SpannableString getMinAglSpannable() {
        String str = String.format("%d", minAgl.intValue());
        return getSpannable(str, "m");
    }

    public SpannableString getMaxAglSpannable() {
        String str = String.format("%d", maxAgl.intValue());
        return getSpannable(str, "m");
    }

    public SpannableString getTakeoffAslSpannable() {
        String str = String.format("%d", takeoffAsl.intValue());
        return getSpannable(str, "m");
    }

    public SpannableString getAltGainedSpannable() {
        String str = String.format("%d", altitudeGained.intValue());
        return getSpannable(str, "m");
    }

    public SpannableString getCaloriesSpannable() {
        String str = String.format("%d", calories);
        return getSpannable(str, "kcal");
    }

    public SpannableString getLandingAslSpannable() {
        String str = String.format("%d", landingAsl.intValue());
        return getSpannable(str, "m");
    }


    /**
     * Values below 1 keep two decimals, and larger ones are truncated: 0.5 gives "0.50km" and 12.9
     * gives "12km". Unlike the header formatter, this has no metre form.
     */
    public SpannableString getOpenDistanceSpannable() {
        String str;
        if (openDistance < 1) {
            str = String.format("%.2f", openDistance);
        } else {
            str = String.format("%d", openDistance.intValue());
        }
        return getSpannable(str, "km");
    }

    /**
     * The uphill and downhill totals are formatted with two decimals and labelled "km", the same
     * unit used for distance.
     */
    public SpannableString getTotalUphillSpannable() {
        String str = String.format("%.2f", totalUphill);
        return getSpannable(str, "km");
    }

    /**
     * getTurnLeftStr goes through String.valueOf(Object), so a null count shows as the text "null"
     * rather than throwing.
     */
    public SpannableString getTurnLeftSpannable() {
        String str = getTurnLeftStr();
        return getSpannable(str, "");
    }

    public SpannableString getTurnRightSpannable() {
        String str = getTurnRightStr();
        return getSpannable(str, "");
    }

    public SpannableString getTotalDownhillSpannable() {
        String str = String.format("%.2f", totalDownhill);
        return getSpannable(str, "km");
    }

    public SpannableString getMaxDistanceSpannable() {
        String str;
        if (maxDistance < 1) {
            str = String.format("%.2f", maxDistance);
        } else {
            str = String.format("%d", maxDistance.intValue());
        }
        return getSpannable(str, "km");
    }

    public SpannableString getXcDistanceSpannable() {
        String str;
        if (xcDistance < 1) {
            str = String.format("%.2f", xcDistance);
        } else {
            str = String.format("%d", xcDistance.intValue());
        }
        return getSpannable(str, "km");
    }

    /**
     * A Java switch on a null String throws NullPointerException, so xcType must be set. An
     * unrecognized value leaves resId at 0, and the method returns null, which callers must
     * handle.
     */
    public SpannableString getXcTypeSpannable() {
        int resId = 0;
        switch (xcType) {
            case FLAT_TRIANGLE:
                resId = R.string.flat_triangle;
                break;
            case FAI_TRIANGLE:
                resId = R.string.fai_triangle;
                break;
            case OPEN_DISTANCE:
                resId = R.string.open_distance;
                break;
            case OUT_AND_RETURN:
                resId = R.string.out_return;
                break;
            case TURNPOINT_FLIGHT:
                resId = R.string.turnpoint_flight;
                break;
        }
        if (resId != 0) {
            String resStr = App.getContext().getString(resId);
            return getSpannable(resStr, "");
        } else {
            return null;
        }
    }

    /**
     * The plain-string formatters put a space before the unit, whereas the spannable ones attach
     * it directly.
     */
    public String getDistanceStr() {
        return String.format("%.2f", distance) + " km";
    }

    public String getTurnLeftStr() {
        return String.valueOf(turnLeft);
    }

    public String getTurnRightStr() {
        return String.valueOf(turnRight);
    }

    public String getMaxSpeedStr() {
        return String.format("%.2f", maxSpeed) + " " + "km/h";
    }

    /**
     * This returns the raw value without formatting, as do the other getters below that are
     * declared to return Double.
     */
    public Double getMinSpeedStr() {
        return minSpeed;
    }

    /**
     * Precision drops as speed grows: values up to 1 keep two decimals, values below 10 keep one,
     * and larger ones are rounded. For example, 0.8 gives "0.80km/h", 7.26 gives "7.3km/h" and
     * 23.6 gives "24km/h". This throws if avgSpeed is null.
     */
    public String getAvgSpeedSystem() {
        String str = "";
        if (avgSpeed <= 1) {
            str = String.format("%.2f", avgSpeed);
        } else if (avgSpeed < 10) {
            str =  String.format("%.1f", avgSpeed);
        } else {
            str = String.format("%d", Math.round(avgSpeed));
        }
        return str + "km/h";
    }

    public String getAvgSpeedStr() {
        return String.format("%.2f", avgSpeed) + " " + "km/h";
    }

    public String getMaxVarioStr() {
        return String.format("%.1f", maxVario) + " " + "m/s";
    }

    public String getMinVarioStr() {
        return String.format("%.1f", minVario) + " " + "m/s";
    }

    /**
     * Like the spannable form, this truncates maxAsl to an int before printing it in metres.
     */
    public String getMaxAslStr() {
        return String.format("%d", maxAsl.intValue()) + " " + "m";
    }

    public Integer getCalories() {
        return calories;
    }

    public Double getMinAslStr() {
        return minAsl;
    }

    public Double getMaxAglStr() {
        return maxAgl;
    }

    public Double getMinAglStr() {
        return minAgl;
    }

    public Double getOpenDistanceStr() {
        return openDistance;
    }

    public Double getMaxDistanceStr() {
        return maxDistance;
    }

    public Double getXcDistance() {
        return xcDistance;
    }

    public Integer getDuration() {
        return duration;
    }

    public Double getDistance() {
        return distance;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public Double getMinSpeed() {
        return minSpeed;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public Double getMaxVario() {
        return maxVario;
    }

    public Double getMinVario() {
        return minVario;
    }

    public Double getMaxAsl() {
        return maxAsl;
    }

    public Double getMinAsl() {
        return minAsl;
    }

    public Double getMaxAgl() {
        return maxAgl;
    }

    public Double getMinAgl() {
        return minAgl;
    }

    public Double getOpenDistance() {
        return openDistance;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * The value is stored as given and persisted in the type column; it should be one of the TYPE_
     * constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getType() {
        return type;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinSpeed(Double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public void setMaxVario(Double maxVario) {
        this.maxVario = maxVario;
    }

    public void setMinVario(Double minVario) {
        this.minVario = minVario;
    }

    public void setMaxAsl(Double maxAsl) {
        this.maxAsl = maxAsl;
    }

    public void setMinAsl(Double minAsl) {
        this.minAsl = minAsl;
    }

    public void setMaxAgl(Double maxAgl) {
        this.maxAgl = maxAgl;
    }

    public void setMinAgl(Double minAgl) {
        this.minAgl = minAgl;
    }

    public void setOpenDistance(Double openDistance) {
        this.openDistance = openDistance;
    }

    public void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setXcDistance(Double xcDistance) {
        this.xcDistance = xcDistance;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public Date getTakeoffTime() {
        return takeoffTime;
    }

    /**
     * This method, named Date, is the only one in the class that assigns takeoffTime.
     */
    public void Date(Date takeoffTime) {
        this.takeoffTime = takeoffTime;
    }

    public Date getLandingTime() {
        return landingTime;
    }

    public void setLandingTime(Date landingTime) {
        this.landingTime = landingTime;
    }

    public String getTakeoffLocation() {
        return takeoffLocation;
    }

    public void setTakeoffLocation(String takeoffLocation) {
        this.takeoffLocation = takeoffLocation;
    }

    public String getLandingLocation() {
        return landingLocation;
    }

    public void setLandingLocation(String landingLocation) {
        this.landingLocation = landingLocation;
    }

    public Country getTakeoffCountry() {
        return takeoffCountry;
    }

    public void setTakeoffCountry(Country takeoffCountry) {
        this.takeoffCountry = takeoffCountry;
    }

    public Country getLandingCountry() {
        return landingCountry;
    }

    public void setLandingCountry(Country landingCountry) {
        this.landingCountry = landingCountry;
    }

    public Double getTakeoffAsl() {
        return takeoffAsl;
    }

    public void setTakeoffAsl(Double takeoffAsl) {
        this.takeoffAsl = takeoffAsl;
    }

    public Double getLandingAsl() {
        return landingAsl;
    }

    public void setLandingAsl(Double landingAsl) {
        this.landingAsl = landingAsl;
    }

    public Double getAltitudeGained() {
        return altitudeGained;
    }

    public void setAltitudeGained(Double altitudeGained) {
        this.altitudeGained = altitudeGained;
    }

    public String getXcType() {
        return xcType;
    }

    public void setXcType(String xcType) {
        this.xcType = xcType;
    }

    public Double getAvgXCSpeed() {
        return avgXCSpeed;
    }

    public void setAvgXCSpeed(Double avgXCSpeed) {
        this.avgXCSpeed = avgXCSpeed;
    }

    public Integer getXcDuration() {
        return xcDuration;
    }

    public void setXcDuration(Integer xcDuration) {
        this.xcDuration = xcDuration;
    }

    public Double getTotalUphill() {
        return totalUphill;
    }

    public void setTotalUphill(Double totalUphill) {
        this.totalUphill = totalUphill;
    }

    public Double getTotalDownhill() {
        return totalDownhill;
    }

    public void setTotalDownhill(Double totalDownhill) {
        this.totalDownhill = totalDownhill;
    }

    /**
     * The class has getters but no setters for the start and end locations and countries.
     */
    public String getStartLocation() {
        return startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public Country getStartCountry() {
        return startCountry;
    }

    public Country getEndCountry() {
        return endCountry;
    }

    public Integer getTurnRight() {
        return turnRight;
    }

    public Integer getTurnLeft() {
        return turnLeft;
    }
}
