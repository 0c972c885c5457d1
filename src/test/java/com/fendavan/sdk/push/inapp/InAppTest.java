/*
 * Opens in-app screens as an app would: InApp.show starts an activity, and the test builds that
 * activity from the intent Robolectric saved. Texts are then gathered from the content view by a
 * depth-first walk in child order, and polled until the expected number appear, since the content
 * may arrive after setup. Overlay and promo layouts, their buttons, and the closing of a screen
 * for an unknown id are checked.
 */
package com.fendavan.sdk.push.inapp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.push.InAppResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppTest extends SdkTestCase {

    @Test
    public void showOpensTheOverlayAndItsLinkButtonOpensThePushActivity() throws Exception {
        // Overlay 1 shows a message, a Close button and a link button, in that order.
        InAppActivity activity = show("1", InAppType.TYPE_OVERLAY);
        List<TextView> views = awaitViews(activity, 3);
        assertEquals("Thank you for your purchase!", views.get(0).getText().toString());
        assertEquals("Close", views.get(1).getText().toString());
        assertEquals("See offers", views.get(2).getText().toString());

        // The link button starts the push action with the link target as a serializable extra, and
        // finishes the overlay.
        views.get(2).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PUSH_ACTION, open.getAction());
        InAppResponse.LinkTarget target = (InAppResponse.LinkTarget) open.getSerializableExtra("linkTarget");
        assertEquals("offers", target.name);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showOpensThePromoCampaignAndItsCloseButtonClosesIt() throws Exception {
        InAppActivity activity = show("5", InAppType.TYPE_PROMO);
        List<TextView> views = awaitViews(activity, 3);
        assertEquals("20% off everything this summer", views.get(0).getText().toString());
        assertEquals("SUMMER20", views.get(1).getText().toString());
        assertEquals("Close", views.get(2).getText().toString());

        views.get(2).performClick();
        // Close starts nothing; it only finishes the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showOfAnUnknownIdClosesTheScreen() throws Exception {
        // Both types are opened before waiting; each must finish on its own once its unknown id is
        // looked up.
        final InAppActivity overlay = show("999", InAppType.TYPE_OVERLAY);
        final InAppActivity promo = show("999", InAppType.TYPE_PROMO);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overlay.isFinishing() && promo.isFinishing();
            }
        });
    }

    /**
     * Calls InApp.show as an app does and creates the activity it started.
     */
    private InAppActivity show(String id, InAppType type) {
        InApp.show(id, type);
        // show must have started InAppActivity; that intent, with its extras, builds a fully set
        // up Robolectric activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InAppActivity.class, intent).setup().get();
    }

    /**
     * Waits until the screen shows that many texts (messages and buttons), in layout order.
     */
    private List<TextView> awaitViews(final InAppActivity activity, final int count) throws Exception {
        final List<TextView> views = new ArrayList<TextView>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared on each poll, because the walk restarts from the root and would
                // otherwise count texts twice.
                views.clear();
                collect(activity.findViewById(android.R.id.content), views);
                // >= ends the wait even when more texts appear, so the exact check below fails
                // clearly instead of timing out.
                return views.size() >= count;
            }
        });
        assertEquals(count, views.size());
        return views;
    }

    private static void collect(View view, List<TextView> views) {
        // Button extends TextView, so buttons are gathered among the texts.
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
