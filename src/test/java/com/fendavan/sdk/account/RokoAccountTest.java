package com.fendavan.sdk.account;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.model.UserResponse;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHeadersApplier;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.rokomobi.Settings;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Account: setUser, register, login, logout, loadUserInfo / getLoginUser,
 * setUserCustomProperty, and the renewal of an expired session before a request.
 */
@RunWith(RobolectricTestRunner.class)
public class RokoAccountTest extends SdkTestCase {

    @Test
    public void setUserIdentifiesTheUser() throws Exception {
        String name = unique();
        RokoAccount.setUser(name);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // setUser reports nothing to this caller, so the test polls until the account
                // stops being anonymous.
                return !RokoAccount.anonymous();
            }
        });
        assertEquals(name, RokoAccount.getUserName());
        // The back end stores the user's type; setUser must mark it "identified".
        assertEquals("identified", BackendStub.user(name).get("userType").getAsString());
    }

    @Test
    public void registerLoginAndLogout() throws Exception {
        String name = unique();
        Outcome registered = new Outcome();
        RokoAccount.register(name, "pw-1234", name + "@example.com", null, registered);
        registered.success();
        assertEquals(name + "@example.com", BackendStub.user(name).get("email").getAsString());
        // Registering creates the user but does not log in, so the account stays anonymous.
        assertTrue(RokoAccount.anonymous());

        // A wrong password fails with the back end's 401 and leaves no logged-in user.
        assertEquals(401, login(name, "wrong").failure().code);
        assertTrue(RokoAccount.anonymous());
        login(name, "pw-1234").success();
        assertNotNull(RokoMobi.getSettings().authSession);
        assertEquals(name, RokoAccount.getUserName());

        // A login reply without the login's data is a failure and keeps the session.
        String session = RokoMobi.getSettings().authSession;
        // The applier turns the login POST to /usersession into a bind call. The reply is then a
        // 200 with none of the login's data, which login must report as a failure.
        RokoHttp.setHeadersApplier(new RokoHeadersApplier() {
            @Override
            public Request apply(Request request) {
                if (request.method == RequestMethod.POST && request.url.endsWith("/usersession")) {
                    request.url += "/actions/bindApplicationSession";
                    request.body = "{\"applicationSessionUUID\":\"" + RokoMobi.getSettings().getSessionId() + "\"}";
                }
                // super.apply still adds the normal headers to the rewritten request.
                return super.apply(request);
            }
        });
        assertEquals(200, login(name, "pw-1234").failure().code);
        assertEquals(session, RokoMobi.getSettings().authSession);

        String appSession = RokoMobi.getSettings().getSessionId();
        Outcome loggedOut = new Outcome();
        RokoAccount.logout(loggedOut);
        assertEquals(200, loggedOut.success().code);
        assertTrue(RokoAccount.anonymous());
        assertNull(RokoAccount.getLoginUser());
        // Logout starts a new app session, so the id read before it must change.
        assertNotEquals(appSession, RokoMobi.getSettings().getSessionId());
    }

    /**
     * After a restart the session key is gone; loadUserInfo finds the user bound to the app session
     * and logs in again with the saved password.
     */
    @Test
    public void loadUserInfoRestoresTheUserAfterARestart() throws Exception {
        login("demo", "demo1234").success();
        // Login binds the app session in the background; binding again makes sure it is done.
        Outcome bound = new Outcome();
        RokoAccount.bindApplicationSession(bound);
        bound.success();
        // Clearing the singleton and starting again acts like a new process, in which the session
        // key is no longer held.
        Field instance = RokoMobi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RokoMobi.start(app);
        // Just after start no user is known, until loadUserInfo, run by start, finds the bound
        // user and logs in again.
        assertTrue(RokoAccount.anonymous());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RokoAccount.anonymous();
            }
        });
        UserResponse info = loadUserInfo();
        assertEquals("demo", info.data.name);
        assertEquals("Lisbon", info.data.customProperties.get("city"));
        assertEquals("demo", RokoAccount.getLoginUser().name);
    }

    @Test
    public void setUserCustomPropertyReachesTheBackEnd() throws Exception {
        String name = unique();
        Outcome set = new Outcome();
        RokoAccount.setUser(app, name, null, null, set);
        set.success();
        Outcome gold = new Outcome();
        RokoAccount.setUserCustomProperty("plan", "gold", gold);
        gold.success();
        Outcome none = new Outcome();
        // A null value is sent as an empty string, which the back end stores as "" (checked
        // below).
        RokoAccount.setUserCustomProperty("note", null, none);
        none.success();
        JsonObject properties = BackendStub.user(name).getAsJsonObject("customProperties");
        assertEquals("gold", properties.get("plan").getAsString());
        assertEquals("", properties.get("note").getAsString());
    }

    @Test
    public void expiredSessionIsRenewedBeforeARequest() throws Exception {
        String name = unique();
        Outcome registered = new Outcome();
        RokoAccount.register(name, "pw-1234", null, null, registered);
        registered.success();
        login(name, "pw-1234").success();
        loadUserInfo(); // one request through the session check, after those that login makes
        Settings settings = RokoMobi.getSettings();
        String expired = settings.authSession;
        // A past expiration date makes the next request renew the session first. The custom
        // property must still arrive, under a new session key, and for the same user.
        settings.sessionExpirationDate = "2000-01-01T00:00:00.000Z";

        Outcome renewed = new Outcome();
        RokoAccount.setUserCustomProperty("renewed", "yes", renewed);
        renewed.success();
        assertEquals("yes", BackendStub.user(name).getAsJsonObject("customProperties").get("renewed").getAsString());
        assertNotNull(settings.authSession);
        assertNotEquals(expired, settings.authSession);
        assertEquals(name, RokoAccount.getUserName());
    }

    private static String unique() {
        // Eight hex digits of a random UUID make clashes between tests on the shared back end very
        // unlikely.
        return "acct-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Returns without waiting, so the caller chooses whether to expect success() or failure().
     */
    private Outcome login(String name, String password) {
        Outcome outcome = new Outcome();
        RokoAccount.login(app, name, password, outcome);
        return outcome;
    }

    private static UserResponse loadUserInfo() throws Exception {
        final AtomicReference<UserResponse> info = new AtomicReference<UserResponse>();
        RokoAccount.loadUserInfo(new RokoAccount.UserResponseCallback() {
            @Override
            public void success(UserResponse data) {
                info.set(data);
            }

            @Override
            public void failure(Response data) {
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.get() != null;
            }
        });
        return info.get();
    }

    /**
     * A ResponseCallback whose outcome a test awaits.
     */
    private static class Outcome implements ResponseCallback {
        /**
         * Atomic references make a result set from any thread visible to the polling test thread.
         */
        private final AtomicReference<Response> ok = new AtomicReference<Response>();
        private final AtomicReference<Response> failed = new AtomicReference<Response>();

        @Override
        public void success(Response response) {
            ok.set(response);
        }

        @Override
        public void failure(Response response) {
            failed.set(response);
        }

        Response success() throws Exception {
            awaitAny();
            // The failure response goes into the message, so an unexpected failure shows what came
            // back.
            assertNull("failed: " + failed.get(), failed.get());
            return ok.get();
        }

        Response failure() throws Exception {
            awaitAny();
            // Asserting that no success came makes a login that should fail, but does not, fail
            // the test.
            assertNull(ok.get());
            return failed.get();
        }

        private void awaitAny() throws Exception {
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ok.get() != null || failed.get() != null;
                }
            });
        }
    }
}
