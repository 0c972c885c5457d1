/*
 * Serializable holder for an API status code string, which toString prints after an
 * "apiStatusCode: " label.
 */
package com.fendavan.sdk.base;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    private static final long serialVersionUID = -1266860407898070076L;
    public String apiStatusCode;

    @Override
    public String toString() {
        return "apiStatusCode: " + apiStatusCode;
    }
}
