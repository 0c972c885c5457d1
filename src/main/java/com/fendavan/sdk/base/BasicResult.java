/*
 * Serializable API result whose isSuccess compares the status code to SUCCESS ignoring case, so a
 * null code reports failure.
 */
package com.fendavan.sdk.base;

import java.io.Serializable;

public class BasicResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public static String SUCCESS = "Success";

    public String apiStatusCode;

    public String apiStatusMessage;

    public boolean isSuccess() {
        return SUCCESS.equalsIgnoreCase(apiStatusCode);
    }
}
