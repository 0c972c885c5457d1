/*
 * Builds an Api client against BackendStub with RokoHttp.client, runs each Call to its end with
 * complete, then attaches every callback kind through subscribeAll. The lists it returns show each
 * late callback is answered during its own attach call, for a success and for a 404 failure.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.account.model.UserResponse;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.callbacks.OnCompleteCallback;
import com.fendavan.sdk.http.callbacks.OnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Call replays a result that has already arrived to callbacks attached afterwards, at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends SdkTestCase {

    /**
     * One path the stub serves and one it answers with 404, covering both outcomes.
     */
    interface Api {
        @GET("/usersession/user")
        Call<UserResponse, Response> user();

        @GET("/no/such/resource")
        Call<UserResponse, Response> missing();
    }

    @Test
    public void lateSubscribersGetTheResultThatArrived() throws Exception {
        Api api = RokoHttp.client(BackendStub.url(), Api.class);

        Call<UserResponse, Response> found = api.user();
        Response response = complete(found);
        List<Object> got = subscribeAll(found);
        Object user = got.get(1);
        assertEquals("anonymous", ((UserResponse) user).data.userType);
        // Success reaches onSuccess, onComplete and subscribe's success in attach order, and
        // onFailure gets nothing.
        assertEquals(Arrays.asList("success", user, "complete", response, "success", user), got);

        Call<UserResponse, Response> missing = api.missing();
        response = complete(missing);
        assertEquals(404, response.code);
        // On failure the Response itself is the failure value, the same object onComplete gets.
        assertEquals(Arrays.<Object>asList("failure", response, "complete", response, "failure", response),
                subscribeAll(missing));
    }

    /**
     * Attaches each kind of callback and returns what they got during the calls themselves: the
     * kind of each delivery followed by its value.
     */
    private static List<Object> subscribeAll(Call<UserResponse, Response> call) {
        // Filled only by callbacks run inside the attach calls, since the list is returned without
        // waiting.
        final List<Object> got = new ArrayList<Object>();
        call.onSuccess(new OnSuccessCallback<UserResponse>() {
            @Override
            public void success(UserResponse data) {
                got.add("success");
                got.add(data);
            }
        }).onFailure(new OnFailureCallback<Response>() {
            @Override
            public void failure(Response data) {
                got.add("failure");
                got.add(data);
            }
        }).onComplete(new OnCompleteCallback() {
            @Override
            public void onComplete(Response response) {
                got.add("complete");
                got.add(response);
            }
        }).subscribe(new com.fendavan.sdk.http.callbacks.Callback<UserResponse, Response>() {
            @Override
            public void success(UserResponse data) {
                got.add("success");
                got.add(data);
            }

            @Override
            public void failure(Response data) {
                got.add("failure");
                got.add(data);
            }
        });
        return got;
    }
}
