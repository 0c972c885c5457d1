/*
 * Calls RokoRequestWrapper.wrap directly with a runnable that only records that it ran, while the
 * account moves through anonymous, a fresh session, a session about to expire, and a renewal whose
 * request is redirected so it fails. runsAtOnce covers requests run before wrap returns;
 * await(sent) covers ones run later after a renewal. The state involved lives in
 * RokoMobi.getSettings and in the headers applier set on RokoHttp, which later requests share.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.account.model.LoginData;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.tools.RokoTimeTools;
import com.fendavan.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * RokoRequestWrapper's session check: with no user session or a valid one a request goes out at
 * once; one that has expired (or expires within 5 s) is renewed first, here through setUser since
 * no password is saved; the session calls themselves are never held back.
 */
@RunWith(RobolectricTestRunner.class)
public class RokoRequestWrapperTest extends SdkTestCase {

    @Test
    public void sessionCheckPassesNoneAndValidAndRenewsExpired() throws Exception {
        RokoRequestWrapper wrapper = new RokoRequestWrapper();
        Request request = new Request(BackendStub.url() + "/stickers");
        assertTrue(RokoAccount.anonymous());
        assertTrue("none", runsAtOnce(wrapper, request));

        // A session of a new user, stored without the side requests that setUser makes.
        String name = "wrap-" + UUID.randomUUID().toString().substring(0, 8);
        final AtomicReference<Response> session = new AtomicReference<Response>();
        // Posting setUserCmd directly yields a session response; both callbacks store the response
        // so the await below ends whatever the outcome.
        RokoHttp.POST(BackendStub.url() + "/usersession/setUserCmd", null, "{\"UserName\":\"" + name + "\"}",
                new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        session.set(response);
                    }

                    @Override
                    public void failure(Response response) {
                        session.set(response);
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.get() != null;
            }
        });
        // Saving the parsed login data sets the authSession read next; expiring keeps that token
        // to compare with the renewed one.
        RokoAccount.saveLoginData(Json.parse(session.get().body, LoginData.class));
        String expiring = RokoMobi.getSettings().authSession;
        assertNotNull(expiring);
        assertTrue("valid", runsAtOnce(wrapper, request));

        // Two seconds ahead lies inside the renewal window, so the next wrap of an ordinary
        // request treats the session as expiring.
        RokoMobi.getSettings().sessionExpirationDate = RokoTimeTools.toTZ(System.currentTimeMillis() + 2000);
        // Checked while the session is expiring, so running at once here shows the exemption for
        // session calls, not a valid session.
        assertTrue(runsAtOnce(wrapper, new Request(BackendStub.url() + "/usersession", RequestMethod.DELETE)));
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable send = new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        };
        wrapper.wrap(request, send);
        // Still false right after wrap returns, so the runnable was deferred until the renewal
        // finishes rather than run on this thread.
        assertFalse("held back while renewing", ran.get());
        Callable<Boolean> sent = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ran.get();
            }
        };
        await(sent);
        assertNotNull(RokoMobi.getSettings().authSession);
        // A different token under the same user name shows the session was renewed for the same
        // user.
        assertNotEquals(expiring, RokoMobi.getSettings().authSession);
        assertEquals(name, RokoAccount.getUserName());

        // A renewal that fails still lets the request go out, so its caller hears back.
        RokoHttp.setHeadersApplier(new RokoHeadersApplier() {
            @Override
            public Request apply(Request request) {
                // The applier sees every request; only the renewal's URL is sent to /nosuch, so
                // the renewal fails while the wrapped request keeps its own URL.
                if (request.url.contains("/usersession/setUserCmd")) {
                    request.url = BackendStub.url() + "/nosuch";
                }
                return super.apply(request);
            }
        });
        RokoMobi.getSettings().sessionExpirationDate = RokoTimeTools.toTZ(System.currentTimeMillis() + 2000);
        // Reset so the await below waits for this second run, not the one already recorded.
        ran.set(false);
        wrapper.wrap(request, send);
        await(sent);
    }

    /**
     * ran is read as soon as wrap returns, so the result is true only if wrap ran the runnable on
     * the calling thread first; a deferred run gives false.
     */
    private static boolean runsAtOnce(RokoRequestWrapper wrapper, Request request) {
        final AtomicBoolean ran = new AtomicBoolean();
        wrapper.wrap(request, new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        });
        return ran.get();
    }
}
