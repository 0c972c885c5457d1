/*
 * Waits for the seed's event actions to load, logs three events, then drains the activities they
 * start and checks for two in-app messages and one chat bot conversation.
 */
package com.fendavan.sdk.analytics;

import android.content.Intent;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event actions: updateEventActions (run by start) loads the seed's event actions, and an
 * event that matches one opens its in-app message (a notification's overlay or a promo campaign)
 * or, when its conditions hold, its chat bot conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActionsTest extends SdkTestCase {

    @Test
    public void matchingEventsOpenAnInAppMessageOrAChatBot() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four is the number of event actions the seed provides.
                return RokoMobi.getSettings().eventActionList.size() == 4;
            }
        });
        RokoLogger.addEvents(new Event("Purchase").set("price", 150), new Event("Checkout"),
                new Event("Feedback").set("Screen", "Settings"));

        final List<String> started = new ArrayList<String>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // getNextStartedActivity removes each intent it returns, so each poll sees only
                // new starts while started keeps the ones found earlier.
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    String activity = intent.getComponent().getClassName();
                    if (activity.equals(InAppActivity.class.getName())) {
                        // Records the in-app message id and its data type, matching the "inapp id
                        // type" form asserted below.
                        started.add("inapp " + intent.getStringExtra("_id") + " " + intent.getSerializableExtra("data_type"));
                    } else if (activity.equals(InstabotActivity.class.getName())) {
                        started.add("chat " + intent.getLongExtra("conversationId", 0));
                    }
                }
                return started.size() >= 3;
            }
        });
        // The await stops at three or more, and requiring exactly three fails if an extra activity
        // had already started by then.
        assertEquals(3, started.size());
        assertTrue(started.toString(), started.contains("inapp 1 " + InAppType.TYPE_OVERLAY));
        assertTrue(started.toString(), started.contains("inapp 5 " + InAppType.TYPE_PROMO));
        assertTrue(started.toString(), started.contains("chat 1"));
    }
}
