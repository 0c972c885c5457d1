package com.fendavan.sdk.http;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.DELETE;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.PUT;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
        String name = "proxy-" + UUID.randomUUID().toString().substring(0, 8);

        complete(api.pack(name, 424242));
        assertTrue(BackendStub.requests().contains("GET /stickers/stickerpacks/424242?tag=" + name + "&again=424242 404"));

        Map<String, String> user = new HashMap<String, String>();
        user.put("username", name);
        user.put("password", "pw-1234");
        user.put("email", name + "@example.com");
        assertEquals(200, complete(api.register(user)).code);
        assertEquals(name + "@example.com", BackendStub.user(name).get("email").getAsString());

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
        assertEquals(401, complete(api.logout()).code);
    }
}
