/*
 * Turns the backend's date strings into display text. getDate is the only parser: it chooses a
 * date-only or a date-time pattern by string length and returns null on empty or unparseable
 * input. Each String formatter then returns its input unchanged in that case. Output uses
 * Locale.US month names and the device's default time zone, and toDigiDate works the other way,
 * writing a Date or a Joda DateTime back in the date-only pattern.
 */
package my.com.pelviza.android.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtil {

    /**
     * Dotted year-month-day, exactly ten characters long. getDate relies on that length to tell it
     * apart from dateTimePattern.
     */
    private static final String datePattern = "yyyy.MM.dd";
    private static final String dateTimePattern = "yyyy.MM.dd HH:mm:ss";

    public static String getPrettyTimeElapsed(String date) {

        String result;
        Date dateObj = getDate(date);
        // empty or unparseable input is returned as is
        if (dateObj == null)
            return date;

        // Elapsed milliseconds. A future date gives a negative value, so every unit below is zero
        // or less and the result is moments ago.
        long different = System.currentTimeMillis() - dateObj.getTime();

        // TimeUnit truncates, so 23h59m counts as 0 days and 24h10m as 1 day. Example: 3h25m
        // elapsed gives 0 days and 3 hours, so the text is 3h; 45 minutes gives 45m; under one
        // minute gives moments ago.
        long days = TimeUnit.MILLISECONDS.toDays(different);
        if (days > 0) {

            // Only the year fields are compared. The clone keeps the calendar settings but takes
            // the parsed date, so a date in the current year drops the year, while an older one
            // gets an apostrophe and a two-digit year.
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = (Calendar) cal1.clone();
            cal2.setTime(dateObj);
            boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

            SimpleDateFormat dateFormat;
            if (sameYear)
                dateFormat = new SimpleDateFormat("d MMM", Locale.US);
            else
                dateFormat = new SimpleDateFormat("d MMM ''yy", Locale.US);
            result = dateFormat.format(dateObj);
        } else {

            long hours = TimeUnit.MILLISECONDS.toHours(different);
            if (hours > 0) {
                result = hours + "h";
            } else {

                long minutes = TimeUnit.MILLISECONDS.toMinutes(different);
                if (minutes > 0) {
                    result = minutes + "m";
                } else {
                    result = "moments ago";
                }
            }
        }
        return result;
    }

    /**
     * The short date uses a zero-padded day and a short month name, and the long date adds the
     * four-digit year.
     */
    public static String toShortDate(String input) {

        String output = input;
        Date dateObj = getDate(input);
        if (dateObj != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.US);
            output = dateFormat.format(dateObj);
        }
        return output;
    }

    public static String toLongDate(String input) {

        String output = input;
        Date dateObj = getDate(input);
        if (dateObj != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            output = dateFormat.format(dateObj);
        }
        return output;
    }

    /**
     * Produces a 12-hour time with AM or PM, followed by the full month name.
     */
    public static String toDateTime(String input) {

        String output = input;
        Date dateObj = getDate(input);
        if (dateObj != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a, d MMMM yyyy", Locale.US);
            output = dateFormat.format(dateObj);
        }
        return output;
    }

    /**
     * The caller must pass a non-null Date, because only the DateTime overload checks for null.
     */
    public static String toDigiDate(Date dateObj) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
        return dateFormat.format(dateObj);
    }

    /**
     * A null DateTime gives an empty string rather than an exception.
     */
    public static String toDigiDate(DateTime dateTime) {

        if (dateTime == null)
            return "";

        DateTimeFormatter formatter = DateTimeFormat.forPattern(datePattern);
        return formatter.print(dateTime);
    }

    public static Date getDate(String date) {

        if (TextUtils.isEmpty(date))
            return null;

        SimpleDateFormat simpleDateFormat;
        Date dateObj = null;
        // Ten characters or fewer means a date only; anything longer is read as a date followed by
        // a 24-hour time.
        if (date.length() <= 10)
            simpleDateFormat = new SimpleDateFormat(datePattern, Locale.US);
        else
            simpleDateFormat = new SimpleDateFormat(dateTimePattern, Locale.US);

        try {
            // SimpleDateFormat is lenient by default and parses from the start of the string, so
            // out-of-range fields roll over instead of failing, and trailing text is ignored.
            dateObj = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            // unparseable input yields null
        }
        return dateObj;
    }
}
