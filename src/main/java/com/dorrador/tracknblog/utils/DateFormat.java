/*
 * Static Joda-Time helpers that parse and print dates in fixed patterns. They cover ISO strings,
 * day stamps used in file names, display dates, elapsed durations and relative age labels. The
 * formatters are shared static fields. parseDate and getMessageDate replace fmtIn, and
 * getMessageDate also replaces fmtMessage, with zoned copies before using them.
 */
package com.dorrador.tracknblog.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateFormat {

    /**
     * Day, month and four-digit year with no separators, so getDateFromFileName can parse what
     * getFileName prints.
     */
    static DateTimeFormatter fmtLogFile = DateTimeFormat.forPattern("ddMMyyyy");
    static DateTimeFormatter fmtTraining = DateTimeFormat.forPattern("dd MMM, yyyy");
    static DateTimeFormatter fmtMessage = DateTimeFormat.forPattern("MM.dd.yyyy - HH:mm");
    static DateTimeFormatter fmtTime = DateTimeFormat.forPattern("HH:mm:ss");

    /**
     * This parser accepts ISO date-only as well as date-time strings.
     */
    static DateTimeFormatter fmtIn = ISODateTimeFormat.dateTimeParser();
    static DateTimeFormatter dateFormatter = ISODateTimeFormat.date();
    static DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime();

    public static DateTime parseDate(String date) {
        // A null string yields the current time instead of an error.
        if(date == null) {
            return DateTime.now();
        }
        // Text without an offset is read as UTC. Text with an offset keeps its instant, and the
        // result is expressed in UTC.
        fmtIn = fmtIn.withZone(DateTimeZone.UTC);
        return fmtIn.parseDateTime(date);
    }

    public static String convertFacebookDate(String date) {
        if(date == null) {
            return null;
        }
        try {
            // Month, day and year are turned into a yyyy-MM-dd string. Unparseable text returns
            // null through the catch.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
            DateTime dateTime = fmt.parseLocalDateTime(date).toDateTime();
            return DateFormat.getISODate(dateTime);
        } catch(Exception e) {
            return null;
        }
    }

    public static String getISODateTime(DateTime date) {
        return dateTimeFormatter.print(date);
    }
    public static String getISODate(DateTime date) {
        return dateFormatter.print(date);
    }
    public static String getTrainingDate(DateTime date) {
        // Uses an English locale for this formatter only, so the month abbreviation is English.
        return fmtTraining.withLocale(Locale.ENGLISH).print(date);
    }
    public static String getTimeFormat(DateTime date) {
        return fmtTime.print(date);
    }

    /**
     * Splits a millisecond duration into hours, minutes and seconds by peeling off each unit. For
     * example, 3725000 ms gives 1 hour, which leaves 125000 ms, then 2 minutes, which leaves 5000
     * ms, so the result is 01:02:05. Hours are not capped at 24.
     */
    public static String getTimeDiff(long time) {
        long diffInHours = TimeUnit.MILLISECONDS.toHours(time);
        DateTime diffMinutes = new DateTime(time).minusHours((int)diffInHours);
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffMinutes.getMillis());
        DateTime diffSeconds = diffMinutes.minusMinutes((int)diffInMinutes);
        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffSeconds.getMillis());
        return String.format("%02d:%02d:%02d", diffInHours, diffInMinutes, diffInSeconds);
    }

    public static String getTimeLeft(DateTime date) {
        // Picks the coarsest unit below the matching age limit. For example, 90 minutes ago gives
        // "1h" and 40 days ago gives "1m". A future date falls in the first branch and gives a
        // negative minute count.
        if (date.isAfter(DateTime.now().minusHours(1))) {
            return  Minutes.minutesBetween(date, DateTime.now()).getMinutes() + "min";
        } else if (date.isAfter(DateTime.now().minusDays(1))) {
            return Hours.hoursBetween(date,DateTime.now()).getHours()  + "h";
        } else if (date.isAfter(DateTime.now().minusMonths(1))) {
            return Days.daysBetween(date, DateTime.now()).getDays()  + "d";
        } else if (date.isAfter(DateTime.now().minusYears(1))) {
                return Months.monthsBetween(date, DateTime.now()).getMonths() + "m";
        }

        return Years.yearsBetween(date, DateTime.now()).getYears() + "y";
    }

    public static String getTimeDiff(Interval interval) {
        return getTimeDiff(interval.toDurationMillis());
    }

    public static String getFileName(DateTime date) {
        return fmtLogFile.print(date);
    }
    public static String getFileName() {
        DateTime date = DateTime.now();
        return fmtLogFile.print(date);
    }
    public static DateTime getDateFromFileName(String date) {
        return fmtLogFile.parseDateTime(date);
    }

    /**
     * Parses the string as UTC and prints it in the device's default zone as MM.dd.yyyy - HH:mm.
     */
    public static String getMessageDate(String date) {
        fmtIn = fmtIn.withZone(DateTimeZone.UTC);
        DateTime dateTime = fmtIn.parseDateTime(date);
        fmtMessage = fmtMessage.withZone(DateTimeZone.getDefault());
        return fmtMessage.print(dateTime);
    }


}
