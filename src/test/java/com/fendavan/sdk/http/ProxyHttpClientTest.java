/*
 * Drives an annotated interface made by RokoHttp.client against BackendStub, then checks what the
 * stub recorded or stored: the request line of a GET whose path placeholders come from arguments,
 * a registered user's fields, custom properties written once logged in, and the codes of two
 * logouts in a row. The last part installs a request wrapper that holds one request until its call
 * is stopped, then checks that neither the callback nor the stub saw it.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.DELETE;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.PUT;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.sdk.http.callbacks.OnCompleteCallback;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An interface's annotations make the request: the verb and path, each {name} in the path filled
 * from its @Path argument, and the @Body serialised to JSON (a String sent as it is).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyHttpClientTest extends SdkTestCase {

    interface Api {
        @GET("/stickers/stickerpacks/{pack}?tag={tag}&again={pack}")
        Call<Response, Response> pack(@Path("tag") String tag, @Path("pack") long pack);

        @POST("/users/actions/register")
        Call<Response, Response> register(@Body Map<String, String> user);

        @PUT("/usersession/user/customProperties")
        Call<String, Response> properties(@Body String json);

        @DELETE("/usersession")
        Call<Response, Response> logout();
    }

    @Test
    public void pathParamsAndBodyMakeTheRequest() throws Exception {
        Api api = RokoHttp.client(BackendStub.url(), Api.class);
        // A random suffix gives each run a user name that register has not seen before.
        String name = "proxy-" + UUID.randomUUID().toString().substring(0, 8);

        // Only the recorded request line is checked; it ends in the stub's 404, so the built URL
        // is what matters here.
        complete(api.pack(name, 424242));
        assertTrue(BackendStub.requests().contains("GET /stickers/stickerpacks/424242?tag=" + name + "&again=424242 404"));

        Map<String, String> user = new HashMap<String, String>();
        user.put("username", name);
        user.put("password", "pw-1234");
        user.put("email", name + "@example.com");
        // The stub stores the registered user, so reading the email back shows the Map reached it
        // with its keys and values.
        assertEquals(200, complete(api.register(user)).code);
        assertEquals(name + "@example.com", BackendStub.user(name).get("email").getAsString());

        // The login finishes later, so the test polls until the account is no longer anonymous;
        // the PUT below needs that session.
        RokoAccount.login(app, name, "pw-1234", null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RokoAccount.anonymous();
            }
        });
        assertEquals(200, complete(api.properties("{\"via\":\"proxy\"}")).code);
        JsonObject properties = BackendStub.user(name).getAsJsonObject("customProperties");
        assertEquals("proxy", properties.get("via").getAsString());

        assertEquals(200, complete(api.logout()).code);
        // The first DELETE ends the session, so repeating the same call is refused with 401.
        assertEquals(401, complete(api.logout()).code);

        // A call stopped while its request waits for its turn is not sent and hears nothing.
        final CountDownLatch waiting = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch passed = new CountDownLatch(1);
        // The wrapper set here is used by every later request; any URL other than the one held
        // goes straight to the default behaviour.
        RokoHttp.setRequestWrapper(new RokoHttp.DefaultRequestWrapper() {
            @Override
            public void wrap(Request request, Runnable runnable) {
                if (!request.url.contains("434343")) {
                    super.wrap(request, runnable);
                    return;
                }
                // Counting down tells the test the request has reached its turn; the wrapper then
                // blocks until the test has stopped the call, with 10 s as a bound.
                waiting.countDown();
                try {
                    stopped.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // The runnable is still handed on after the stop, so the assertions below expect
                // the stopped call itself to send nothing and report nothing.
                super.wrap(request, runnable);
                // Counted only after super.wrap returns, so the checks below run once the held
                // request's turn has been passed on.
                passed.countDown();
            }
        });
        final AtomicBoolean answered = new AtomicBoolean();
        Call<Response, Response> call = api.pack(name, 434343).onComplete(new OnCompleteCallback() {
            @Override
            public void onComplete(Response response) {
                answered.set(true);
            }
        });
        // Stopping only after the request is held makes sure the stop hits a waiting request
        // rather than one not yet queued.
        assertTrue(waiting.await(10, TimeUnit.SECONDS));
        call.stop();
        stopped.countDown();
        assertTrue(passed.await(10, TimeUnit.SECONDS));
        assertFalse(answered.get());
        assertFalse(BackendStub.requests().toString().contains("434343"));
    }
}
