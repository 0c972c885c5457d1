package com.fendavan.sdk.tools;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes the back end's dates: ISO-8601 in UTC, such as "2026-12-16T12:00:00.000Z".
 */
public class RokoTimeTools {

    private static final String TAG = "RokoTimeTools";
    private static final String TZ_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Tried in this order; each reads from the start of the string and ignores what follows.
     */
    private static final String[] TZ_READ_FORMATS = {TZ_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"};

    /**
     * Milliseconds since the epoch of the date at the start of the string, or 0 when none is
     * found there.
     */
    public static long parseTZ(String date) {
        if (date != null) {
            for (String format : TZ_READ_FORMATS) {
                Date parsed = utcFormat(format).parse(date, new ParsePosition(0));
                if (parsed != null) {
                    return parsed.getTime();
                }
            }
        }
        Log.e(TAG, "Cannot read the date " + date);
        return 0;
    }

    public static String toTZ(long time) {
        return utcFormat(TZ_FORMAT).format(new Date(time));
    }

    /**
     * Milliseconds since midnight of an "HH:mm:ss" time, or 0 when it cannot be read.
     */
    public static long parseHMS(String time) {
        Date parsed = time == null ? null : utcFormat("HH:mm:ss").parse(time, new ParsePosition(0));
        if (parsed == null) {
            Log.e(TAG, "Cannot read the time " + time);
            return 0;
        }
        return parsed.getTime();
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
