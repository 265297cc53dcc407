/*
 * Formats epoch milliseconds as text with Joda-Time, shifting into a zone given either as a fixed
 * millisecond offset from UTC or as a zone id. The pattern-based methods use the caller's pattern,
 * some in the app locale from LocaleHelper. formatDateSystem and formatDateInZone instead read a
 * user pattern saved under DATE_FORMAT and, when it is absent or set to SYSTEM_DATE_FORMAT, follow
 * the device's date setting. Apart from formatDayAndDate, which builds on two of them, each method
 * catches any exception, logs it and returns an empty string.
 */
package com.weather.channel.weatherwourldapp.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {
    public static String formatDateWithOffset(long dateInMillis, int offset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            // The offset is in milliseconds, e.g. 25200000 gives UTC+07:00; an out-of-range value
            // throws and the method returns "".
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(dateInMillis, timeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDateLocalized(Context context, long dateInMillis, int offset, String format) {
        try {
            // Same steps as formatDateWithOffset, but month and day names follow the app locale,
            // e.g. "EEE" gives a localized short weekday.
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format).withLocale(LocaleHelper.getLocale(context.getResources()));
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(dateInMillis, timeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDateSystem(Context context, long dateInMillis, int offset) {
        try {
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(dateInMillis, timeZone);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            // A saved pattern other than the SYSTEM_DATE_FORMAT marker takes priority over the
            // device setting; the marker is compared ignoring case.
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat).withLocale(LocaleHelper.getLocale(context.getResources()));
                return fmt.print(dt);
            } else {
                // The device date-format setting may be unset, which selects the locale's medium
                // date format below.
                dateFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormatter = null;
                // Format by system
                if (TextUtils.isEmpty(dateFormat)) {
                    dateFormatter = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
                } else {
                    dateFormatter = new SimpleDateFormat(dateFormat, LocaleHelper.getLocale(context.getResources()));
                }
                // java.text formatters default to the device zone, so the offset zone is set
                // explicitly to make both branches show the same calendar day.
                dateFormatter.setTimeZone(timeZone.toTimeZone());
                return dateFormatter.format(dt.getMillis()).trim();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Same as formatDateLocalized, applied to the current time.
     */
    public static String formatNowLocalized(Context context, int offset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format).withLocale(LocaleHelper.getLocale(context.getResources()));
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(System.currentTimeMillis(), timeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatNow(int offset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(System.currentTimeMillis(), timeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDateInZone(Context context, long dateInMillis, String zone) {
        try {
            // TimeZone.getTimeZone returns GMT for an unknown id instead of throwing, so an
            // unrecognised zone is formatted as UTC.
            TimeZone timeZone = TimeZone.getTimeZone(zone);
            DateTimeZone jodaTimeZone = DateTimeZone.forTimeZone(timeZone);
            DateTime dt = new DateTime(dateInMillis, jodaTimeZone);

            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                DateTimeFormatter fmt = DateTimeFormat.forPattern(dateFormat).withLocale(LocaleHelper.getLocale(context.getResources()));
                return fmt.print(dt);
            } else {
                dateFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormatter = null;
                // Format by system
                if (TextUtils.isEmpty(dateFormat)) {
                    dateFormatter = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
                } else {
                    dateFormatter = new SimpleDateFormat(dateFormat, LocaleHelper.getLocale(context.getResources()));
                }
                dateFormatter.setTimeZone(timeZone);
                return dateFormatter.format(dt.getMillis()).trim();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Puts today's short weekday in front unless the system-formatted date already starts with it:
     * a numeric date gets a "Mon, " prefix, while a format that already begins with "Mon" is left
     * as is.
     */
    public static String formatDayAndDate(Context context, int offset){
        StringBuilder sb = new StringBuilder();
        String day = formatDateLocalized(context, System.currentTimeMillis(), offset, "EEE");
        String date = formatDateSystem(context, System.currentTimeMillis(), offset);
        // If the weekday lookup failed it is "", and every string starts with "", so no prefix is
        // added.
        if(!date.startsWith(day))
            sb.append(day).append(", ");
        sb.append(date);
        return sb.toString().trim();
    }
}
