/*
 * Holds one HTTP request and passes its outcome to listeners: typed callbacks get the parsed
 * success or failure value, and completion callbacks get the raw Response. The owner calls
 * execute, then delivers the result through success or failure followed by doOnComplete, as
 * ProxyHttpClient does. Each result is stored before listeners run, so a listener registered after
 * the outcome arrives is called at once instead of being queued. The listener lists are plain
 * ArrayLists with no synchronization.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.http.callbacks.Callback;
import com.fendavan.sdk.http.callbacks.OnCompleteCallback;
import com.fendavan.sdk.http.callbacks.OnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.sdk.http.request.PostRequest;
import com.fendavan.sdk.http.request.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class Call<SUCCESS, FAILURE> {

    protected final Request request;
    /**
     * Listeners waiting for a typed result; success-only and failure-only listeners are wrapped
     * into full Callback objects whose opposite method does nothing.
     */
    private List<Callback<SUCCESS, FAILURE>> callbacks = new ArrayList<Callback<SUCCESS, FAILURE>>();
    private List<OnCompleteCallback> onCompleteCallbacks = new ArrayList<OnCompleteCallback>();
    protected Response response;
    private SUCCESS successResponse;
    private FAILURE failureResponse;

    Call(PostRequest request) {
        this.request = request;
    }

    Call(Request request) {
        this.request = request;
    }

    /**
     * Null is ignored. If a result already arrived, the matching method runs immediately on the
     * caller's thread and the callback is not kept; otherwise it waits in callbacks.
     */
    public Call<SUCCESS, FAILURE> subscribe(Callback<SUCCESS, FAILURE> callback) {
        if (callback == null) {
            return this;
        }
        if (successResponse != null) {
            callback.success(successResponse);
        } else if (failureResponse != null) {
            callback.failure(failureResponse);
        } else {
            callbacks.add(callback);
        }
        return this;
    }

    public abstract void stop();

    /**
     * Unlike the full-callback overload, only a stored success triggers an immediate call;
     * otherwise the wrapper is queued and only its success side does anything.
     */
    public Call<SUCCESS, FAILURE> subscribe(final OnSuccessCallback<SUCCESS> callback) {
        if (callback == null) {
            return this;
        }
        if (successResponse != null) {
            callback.success(successResponse);
        } else {
            callbacks.add(new Callback<SUCCESS, FAILURE>() {
                @Override
                public void success(SUCCESS response) {
                    callback.success(response);
                }

                @Override
                public void failure(FAILURE response) {
                    //empty
                }
            });
        }
        return this;
    }

    /**
     * Same as the OnSuccessCallback overload of subscribe.
     */
    public Call<SUCCESS, FAILURE> onSuccess(final OnSuccessCallback<SUCCESS> callback) {
        subscribe(callback);
        return this;
    }

    /**
     * Mirror of the success-only subscribe: a stored failure is replayed at once, otherwise a
     * wrapper with an empty success method is queued.
     */
    public Call<SUCCESS, FAILURE> onFailure(final OnFailureCallback<FAILURE> callback) {
        if (callback == null) {
            return this;
        }
        if (failureResponse != null) {
            callback.failure(failureResponse);
        } else {
            callbacks.add(new Callback<SUCCESS, FAILURE>() {
                @Override
                public void success(SUCCESS response) {
                    //empty
                }

                @Override
                public void failure(FAILURE response) {
                    callback.failure(response);
                }
            });
        }
        return this;
    }

    /**
     * Completion listeners see the raw Response; a stored response marks the call as finished, so
     * late listeners are called immediately.
     */
    public Call<SUCCESS, FAILURE> onComplete(OnCompleteCallback callback) {
        if (callback == null) {
            return this;
        }
        if (this.response != null) {
            callback.onComplete(this.response);
        } else {
            onCompleteCallbacks.add(callback);
        }
        return this;
    }

    abstract void execute();

    /**
     * Stores the value before notifying, so a listener that subscribes from inside its own
     * callback is answered directly instead of being added to the list being iterated.
     */
    void success(SUCCESS response) {
        this.successResponse = response;
        for (Callback<SUCCESS, FAILURE> callback : callbacks) {
            callback.success(response);
        }
    }

    void failure(FAILURE response) {
        this.failureResponse = response;
        for (Callback<SUCCESS, FAILURE> callback : callbacks) {
            callback.failure(response);
        }
    }

    /**
     * Called right after success or failure by the proxy's ResponseCallback, so typed listeners
     * always run before completion listeners.
     */
    void doOnComplete(Response response) {
        this.response = response;
        for (OnCompleteCallback onCompleteCallback : onCompleteCallbacks) {
            onCompleteCallback.onComplete(response);
        }
    }
}
