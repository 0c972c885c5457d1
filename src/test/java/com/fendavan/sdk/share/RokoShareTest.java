/*
 * Robolectric tests of RokoShare and its sheet RokoShareDialog, run against the BackendStub
 * server. They cover showing the sheet, picking a channel, the Open, Shared and Close events that
 * reach the server, recovery after process death, a settings load that fails late, a sheet
 * embedded without a dialog, the builder factories and the event fields derived from each kind of
 * content. The tests read dialog fields directly and clear the static savedObject map through
 * reflection. Some of them steer requests with RokoHttp.setRequestWrapper, which gets each Request
 * before it runs and can delay it or rewrite its URL.
 */
package com.fendavan.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.RokoRequestWrapper;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.links.ResponseCreateLink;
import com.fendavan.sdk.links.RokoLinkType;
import com.fendavan.sdk.links.RokoLinks;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RokoShareTest extends SdkTestCase {

    @Test
    public void showOpensTheSheetAChannelSendsItsIntentAndTheEventsReachTheBackEnd() throws Exception {
        // A random content id lets awaitEvent pick out this run's events among all the events the
        // server holds.
        String id = "content-" + UUID.randomUUID();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RokoShare share = new RokoShare(id);
        share.text = "Look";
        share.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        final RokoShareDialog dialog = (RokoShareDialog) activity.getFragmentManager().findFragmentByTag("roko_share");
        // The sheet's view turns visible only after its settings have loaded, so the test waits
        // before reading the prompt and the channels.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.view.getVisibility() == View.VISIBLE;
            }
        });
        // This is the prompt for a plain share; the referral sheet in another test shows "Invite
        // your friends" instead.
        assertEquals("Share with your friends", dialog.mPrompt.getText().toString());
        assertEquals(5, dialog.mChannelGridView.getAdapter().getCount());

        dialog.mChannelGridView.performItemClick(null, 1, 1); // sms
        Intent sms = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to "smsto:" with no number, so the user picks the recipient.
        assertEquals("smsto:", sms.getDataString());
        // The body is the fixed lead-in "Hi!\nHave a look at this.\n" followed by share.text and a
        // newline.
        assertEquals("Hi!\nHave a look at this.\nLook\n", sms.getCharSequenceExtra("sms_body").toString());
        // Closing the sheet produces the Close event that is checked below.
        dialog.mCloseTxt.performClick();
        // The content type is "_ROKO.Text" because only text is set; the Shared and Close events
        // both name sms, the channel that was used.
        assertEquals("_ROKO.Text", awaitEvent("_ROKO.Share.Open", "contentId", id).get("contentType").getAsString());
        assertEquals("sms", awaitEvent("_ROKO.Share.Shared", "contentId", id).get("channelName").getAsString());
        assertEquals("sms", awaitEvent("_ROKO.Share.Close", "contentId", id).get("channelName").getAsString());

        // A channel of a type this SDK does not know sends nothing when tapped.
        RokoShareChannel fax = new RokoShareChannel();
        fax.channelType = "fax";
        ((RokoShareChannelAdapter) dialog.mChannelGridView.getAdapter()).addAll(Collections.singletonList(fax));
        dialog.mChannelGridView.performItemClick(null, 5, 5);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The sheet recreated after the process was killed, whose share manager is gone, closes; one
     * whose settings fail to load after its screen has gone stays closed; one embedded in a
     * layout, with no dialog, rebuilds its view on a configuration change.
     */
    @Test
    public void sheetCopesWithALostShareManagerALateFailedLoadAndNoDialog() throws Exception {
        // The controller is kept so the test can save this screen's state and drive it through its
        // lifecycle.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new RokoShare("killed").show(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Saving the state and then destroying the screen mimics the system killing the process
        // with the sheet open.
        screen.saveInstanceState(state).pause().stop().destroy();
        Field saved = RokoShareDialog.class.getDeclaredField("savedObject");
        saved.setAccessible(true);
        ((Map<?, ?>) saved.get(null)).clear();
        Activity restored = Robolectric.buildActivity(Activity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated sheet closed itself, so no fragment with the tag is left.
        assertNull(restored.getFragmentManager().findFragmentByTag("roko_share"));

        final CountDownLatch closed = new CountDownLatch(1);
        // The latch counts down once for each settings request after it has been sent to the
        // failing URL; the test expects two of them.
        final CountDownLatch failed = new CountDownLatch(2);
        RokoHttp.setRequestWrapper(new RokoRequestWrapper() {
            @Override
            public void wrap(Request request, Runnable runnable) {
                // Only settings loads are delayed and redirected; every other request passes
                // through unchanged.
                if (!request.url.endsWith("/share/settings")) {
                    super.wrap(request, runnable);
                    return;
                }
                try {
                    closed.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // "/nosuch" matches no handler, so the server answers 404 and the settings load
                // fails.
                request.url = BackendStub.url() + "/nosuch";
                super.wrap(request, runnable);
                failed.countDown();
            }
        });
        ActivityController<Activity> left = Robolectric.buildActivity(Activity.class).setup();
        new RokoShare("late").show(left.get());
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed before the latch is released, so the failure can only arrive
        // after the sheet's screen has gone.
        left.pause().stop().destroy();
        closed.countDown();
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // Running the looper delivers any callbacks posted after the failures; the check is that
        // this throws nothing.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showWithRokoShare only builds the fragment here. Adding it to android.R.id.content
        // places it in the layout with no dialog of its own.
        RokoShareDialog embedded = RokoShareDialog.showWithRokoShare(new RokoShare("embedded"));
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, embedded).commit();
        // Running the pending transaction now attaches the fragment before the configuration
        // change is sent.
        activity.getFragmentManager().executePendingTransactions();
        embedded.onConfigurationChanged(activity.getResources().getConfiguration());
        // A null dialog shows that the view was rebuilt for the embedded fragment and no dialog
        // was created.
        assertNull(embedded.getDialog());
    }

    @Test
    public void buildersGiveADialogWithItsShareManagerAndContentId() throws Exception {
        final RokoShareDialog built = RokoShareDialog.buildControllerWithContentId("built", app);
        assertEquals("built", built.shareManager.contentId);
        final String name = "sharer-" + UUID.randomUUID();
        RokoAccount.setUser(name);
        // The test waits for both the share settings and the new login. The referral builder takes
        // the logged-in user's referral code as its content id.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return built.shareManager.shareScheme != null && RokoAccount.getLoginUser() != null
                        && name.equals(RokoAccount.getLoginUser().name);
            }
        });
        assertEquals(5, built.shareManager.shareScheme.getEnabledChannels().size());
        final RokoShareDialog referral = RokoShareDialog.buildReferralShareController(app);
        assertEquals(RokoAccount.getLoginUser().referralCode, referral.shareManager.contentId);
        // The referral sheet shows the referral share settings.
        referral.show(Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager(), "referral");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return referral.view != null && referral.view.getVisibility() == View.VISIBLE;
            }
        });
        // The referral sheet shows its own prompt, which differs from the plain share's "Share
        // with your friends".
        assertEquals("Invite your friends", referral.mPrompt.getText().toString());
    }

    @Test
    public void eventParametersFollowTheContentAndAnEmptyContentIdIsRefused() throws Exception {
        RokoShare share = new RokoShare("");
        try {
            // The empty content id is rejected before the activity is touched, so a null activity
            // is enough.
            share.show(null);
            fail();
        } catch (RokoNoContentIdException expected) {
        }
        share.contentId = null;
        try {
            share.shareCompleteForChannel(RokoShareChannelType.EMAIL);
            fail();
        } catch (RokoNoContentIdException expected) {
        }

        // A URL that is no deep link titles the content, and an image wins over text.
        String id = "content-" + UUID.randomUUID();
        share.contentId = id;
        // This path is not a deep link, so the checks below expect the URL itself as the content
        // title and the content URL.
        share.contentURL = BackendStub.url() + "/nolink";
        share.text = "Look";
        // Text and an image are both set, and the event reports "_ROKO.Image".
        share.image = Uri.parse("content://images/1");
        share.shareCompleteForChannel(RokoShareChannelType.TWITTER);
        // A content URL with no path gives a plain Shared event too.
        RokoShare bare = new RokoShare("bare-" + id);
        bare.contentURL = "https://example.com";
        bare.shareCompleteForChannel(RokoShareChannelType.EMAIL);
        // A referral deep link makes the event about the referral code and the link.
        final AtomicReference<ResponseCreateLink> link = new AtomicReference<ResponseCreateLink>();
        // The link is created as a REFERRAL link for "CODE-" plus the id. The failure callback is
        // empty, so the link stays unset if creation fails.
        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.SMS, "CODE-" + id, null,
                new RokoLinks.CallbackCreateLink() {
                    @Override
                    public void success(ResponseCreateLink response) {
                        link.set(response);
                    }

                    @Override
                    public void failure(String error) {
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.get() != null;
            }
        });
        // The content id "page" is not what the event carries; it is found under the referral code
        // instead, with the link's objectId as its deepLinkId.
        RokoShare referral = new RokoShare("page");
        referral.contentURL = link.get().data.link;
        referral.shareCompleteForChannel(RokoShareChannelType.SMS);
        // Each event is awaited by its own content id, so the order in which the three Shared
        // events arrive does not matter.
        JsonObject plain = awaitEvent("_ROKO.Share.Shared", "contentId", id);
        assertEquals(share.contentURL, plain.get("contentTitle").getAsString());
        assertEquals(share.contentURL, plain.get("contentURL").getAsString());
        assertEquals("_ROKO.Image", plain.get("contentType").getAsString());
        assertEquals("twitter", plain.get("channelName").getAsString());
        JsonObject referred = awaitEvent("_ROKO.Share.Shared", "contentId", "CODE-" + id);
        assertEquals("_ROKO.Referral", referred.get("contentType").getAsString());
        assertEquals("sms", referred.get("channelName").getAsString());
        assertEquals(link.get().data.objectId, referred.get("deepLinkId").getAsString());
        assertEquals("email", awaitEvent("_ROKO.Share.Shared", "contentId", "bare-" + id).get("channelName").getAsString());
    }
}
