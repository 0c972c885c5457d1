/*
 * Robolectric tests of the invite-friends UI: the referral share sheet opened by
 * InviteFriendsShare.show and the contacts dialog InviteFriendsContacts. Each test first logs a
 * fresh user in through login(), builds a bare Activity, shows the fragment, runs the main looper
 * so the fragment is attached, then drives its views and checks the Intent that gets started. The
 * message bodies are matched against BackendStub.url(), so the referral links must come from the
 * BackendStub server. The contacts test also registers a fake contacts provider and a RokoHttp
 * request wrapper that holds requests until the dialog is gone.
 */
package com.fendavan.sdk.referrals.invite;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.fendavan.invite_friend_module.R;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.RokoReferralsChannel;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.RokoRequestWrapper;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest extends SdkTestCase {

    @Test
    public void shareSheetSendsAReferralLinkOnTheChosenChannel() throws Exception {
        // A fresh user is logged in before the sheet opens; the returned referral code is not
        // needed here because only the link is matched.
        login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InviteFriendsShare.show(activity);
        // Running the main looper attaches the fragment that show added, so the lookup by the tag
        // "roko_referrals_share" can find it.
        shadowOf(Looper.getMainLooper()).idle();
        final InviteFriendsShare sheet = (InviteFriendsShare) activity.getFragmentManager()
                .findFragmentByTag("roko_referrals_share");
        // The channel adapter is set only later, so the test waits for it instead of reading it at
        // once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sheet.mChannelGridView.getAdapter() != null;
            }
        });
        assertEquals(5, sheet.mChannelGridView.getAdapter().getCount());

        // The arguments are view, position and id; position 1 is the SMS channel among the five.
        sheet.mChannelGridView.performItemClick(null, 1, 1); // sms
        // The started activity carries the SMS intent inside Intent.EXTRA_INTENT, as a chooser
        // intent does, so the test unwraps it first.
        Intent sms = awaitStarted(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getCharSequenceExtra("sms_body").toString();
        // The pattern is the fixed text, a newline, the server's base URL, a slash and one or more
        // word characters for the link path. The body is passed as the assertion message so a
        // mismatch shows it.
        assertTrue(body, body.matches("Join me and get 10% off:\n" + BackendStub.url() + "/\\w+"));

        // A channel of a type this SDK does not know sends nothing when tapped.
        RokoReferralsChannel fax = new RokoReferralsChannel();
        fax.channelType = "fax";
        ((InviteFriendsShareChannelAdapter) sheet.mChannelGridView.getAdapter()).addAll(Collections.singletonList(fax));
        sheet.mChannelGridView.performItemClick(null, 5, 5);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void contactsDialogSendsTheInviteWithCodeAndLinkToTheSmsApp() throws Exception {
        String code = login();
        // The dialog reads the phone's contacts, so the permission is granted before it opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Queries to the "com.android.contacts" authority, the one ContactsContract URIs use, go
        // to this provider instead of a real contacts store.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Every query gets the same two rows, whatever URI, projection or selection it
                // asks for; "data1" is the column that holds the phone number.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "contact_id", "data1"});
                cursor.addRow(new Object[]{1, "Ann", 1, "+351911000001"});
                cursor.addRow(new Object[]{2, "Bob", 2, "+351911000002"});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InviteFriendsContacts contacts = new InviteFriendsContacts();
        Bundle arguments = new Bundle();
        // The dialog reads this argument; the sent text is this message, a space, the user's
        // referral code, a newline and the link.
        arguments.putString("inviteMessage", "Join me with my code");
        contacts.setArguments(arguments);
        contacts.show(activity.getFragmentManager(), "invite");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) contacts.getView().findViewById(R.id.invite_friends_list);
        // The two rows from the fake provider give exactly two list items.
        assertEquals(2, list.getAdapter().getCount());
        // The row view built for position 1, Bob's, is clicked so one contact is chosen before
        // sending.
        list.getAdapter().getView(1, null, list).performClick();

        // As on a device, the dialog is gone before the referral link comes back.
        final CountDownLatch dismissed = new CountDownLatch(1);
        // Each request's thread blocks until the latch is released, for at most 10 seconds, and
        // then runs normally through super.wrap. The link request therefore cannot complete until
        // the test has let the dialog close.
        RokoHttp.setRequestWrapper(new RokoRequestWrapper() {
            @Override
            public void wrap(Request request, Runnable runnable) {
                try {
                    dismissed.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.wrap(request, runnable);
            }
        });
        contacts.getView().findViewById(R.id.invite_btn).performClick();
        // Running the looper after the click lets the dialog dismiss before the held request is
        // released.
        shadowOf(Looper.getMainLooper()).idle();
        dismissed.countDown();
        // The send intent is awaited on the activity, not on the dialog, because the dialog has
        // already been dismissed by the time the link arrives.
        Intent send = awaitStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("Join me with my code " + code + "\n" + BackendStub.url() + "/\\w+"));
    }

    /** Logs a new user in and returns the user's referral code. */
    private String login() throws Exception {
        // The random suffix gives a name that no user has yet, so the server's setUserCmd handling
        // creates a new user for each call.
        final String name = "inviter-" + UUID.randomUUID();
        RokoAccount.setUser(name);
        // The condition compares the name too, since a user from an earlier call may still be
        // logged in until the new login finishes.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RokoAccount.getLoginUser() != null && name.equals(RokoAccount.getLoginUser().name);
            }
        });
        return RokoAccount.getLoginUser().referralCode;
    }
}
