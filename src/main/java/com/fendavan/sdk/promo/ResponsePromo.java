/*
 * Discount lookup response: the API status code plus the parsed discount.
 */
package com.fendavan.sdk.promo;

import java.io.Serializable;

public class ResponsePromo implements Serializable {
    public String apiStatusCode;
    public Data data;
}
