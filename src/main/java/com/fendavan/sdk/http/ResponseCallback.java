/*
 * Callback specialised so both success and failure receive the raw Response.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.http.callbacks.Callback;

public interface ResponseCallback extends Callback<Response, Response> {

}
