/*
 * Builds EventActions with only start and end dates set, and checks isTimeInRange at UTC instants
 * from utc, or at the current time with the no-argument form.
 */
package com.fendavan.sdk.analytics;

import com.fendavan.sdk.analytics.ResponseEventActions.EventAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rule EventAction.isTimeInRange: an event action is live from startDate (plus startSendTime)
 * to endDate plus endSendTime, or to the end of endDate's day; both bounds are inclusive and a
 * missing date leaves its side open.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActionTimeRangeTest {

    @Test
    public void windowRunsFromStartDateToTheEndOfEndDate() throws Exception {
        EventAction action = action("2026-03-01T00:00:00.000Z", "2026-03-10T00:00:00.000Z");
        // Adding 999 ms gives 23:59:59.999, one millisecond before the start date.
        assertFalse(action.isTimeInRange(utc("2026-02-28 23:59:59") + 999));
        assertTrue(action.isTimeInRange(utc("2026-03-01 00:00:00")));
        // An endDate at midnight still covers its whole day up to 23:59:59.
        assertTrue(action.isTimeInRange(utc("2026-03-10 23:59:59")));
        assertFalse(action.isTimeInRange(utc("2026-03-11 00:00:00")));

        // Send times narrow the bounds to 09:30:00 on the start day and 18:00:00 on the end day,
        // and both are inclusive to the second.
        action.startSendTime = "09:30:00";
        action.endSendTime = "18:00:00";
        assertFalse(action.isTimeInRange(utc("2026-03-01 09:29:59")));
        assertTrue(action.isTimeInRange(utc("2026-03-01 09:30:00")));
        assertTrue(action.isTimeInRange(utc("2026-03-10 18:00:00")));
        assertFalse(action.isTimeInRange(utc("2026-03-10 18:00:01")));

        // The no-argument form checks the current time: a window up to 2099 contains it and one
        // ending in 2020 does not.
        assertTrue(action("2020-01-01T00:00:00.000Z", "2099-12-31T00:00:00.000Z").isTimeInRange());
        // Dates without a time part parse as well.
        assertFalse(action("2020-01-01", "2020-12-31").isTimeInRange());
    }

    @Test
    public void aMissingDateLeavesItsSideOpen() throws Exception {
        // Time 0 is the epoch, so an open start is needed for it to pass.
        assertTrue(action(null, null).isTimeInRange(0));
        assertTrue(action(null, "2026-03-10").isTimeInRange(0));
        assertFalse(action(null, "2026-03-10").isTimeInRange(utc("2026-03-11 00:00:00")));
        // An empty startDate is treated like null.
        assertTrue(action("", "2026-03-10").isTimeInRange(0));
        assertTrue(action("2026-03-01", null).isTimeInRange(Long.MAX_VALUE));
        // An empty endDate, unlike an empty startDate, does not leave the end open: even time 0 is
        // out of range.
        assertFalse(action("2026-03-01", "").isTimeInRange(0));
    }

    private static EventAction action(String startDate, String endDate) {
        EventAction action = new EventAction();
        action.startDate = startDate;
        action.endDate = endDate;
        return action;
    }

    /**
     * Parsing in UTC makes the instants independent of the machine's time zone.
     */
    private static long utc(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(time).getTime();
    }
}
