package com.fendavan.sdk.tools;

/**
 * Times in UTC milliseconds, as RokoAccount and RokoRequestWrapper compare them against the
 * server's clock.
 */
public class TimeUtils {

    /**
     * Epoch milliseconds are already UTC, so the value is returned as it is.
     */
    public static long toUTC(long time) {
        return time;
    }

    /**
     * A server date string in UTC milliseconds. Only the date at the start counts, so
     * RokoAccount's clock offset appended to a stored date is ignored here.
     */
    public static long toUTC(String date) {
        return RokoTimeTools.parseTZ(date);
    }

    public static long parseTZ(String date) {
        return RokoTimeTools.parseTZ(date);
    }
}
