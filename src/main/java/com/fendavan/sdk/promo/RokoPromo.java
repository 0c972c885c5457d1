/*
 * Wraps the promo endpoints of the API: marking a code as used, fetching a discount by code,
 * listing the user's codes and fetching one campaign. Each static method fills a format pattern
 * with the configured API base and sends one HTTP request through RokoHttp. In the response
 * callback the body is parsed with Json into a response type of this package and handed to the
 * caller's callback interface. A null callback still sends the request, but the result is dropped.
 * No state is kept between calls.
 */
package com.fendavan.sdk.promo;

import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.json.Json;

import java.util.HashMap;
import java.util.List;

public class RokoPromo {
    /**
     * The second slot takes a query suffix; loadUserPromoCodes passes an empty string, so the URL
     * ends at /promo/promoCodes.
     */
    private static final String API_PROMO_PROMO_CODES = "%s/promo/promoCodes%s";
    /**
     * The slots take the API base, then the promo code as the last path segment.
     */
    private static final String API_PROMO_DISCOUNT = "%s/promo/discounts/%s";
    private static final String API_PROMO_SET_USED = "%s/promo/discounts/%s/setUsedCmd";
    /**
     * %d needs an integral argument; loadPromoCampaignInfo passes a long, so campaign 42 gives
     * base + /promo/campaigns/42.
     */
    private static final String API_LOAD_PROMO_CAMPAIGN_INFO = "%s/promo/campaigns/%d";


    /**
     * Mark a promo code as used.
     * @param code promo code
     * @param valueOfPurchase
     * @param valueOfDiscount
     * @param deliveryType delivery type
     * @param callback CallbackPromoMarkedAsUsed, contains codeResult parameter
     * which contains ROKOMobi's result code.
     */
    public static void markPromoCodeAsUsed(final String code,
                                           final double valueOfPurchase,
                                           final double valueOfDiscount,
                                           final RokoPromoDeliveryType deliveryType,
                                           final CallbackPromoMarkedAsUsed callback) {

        // Builds base/promo/discounts/<code>/setUsedCmd. The purchase and discount amounts are not
        // sent to the server; they only go into the analytics event on success.
        String url = String.format(API_PROMO_SET_USED, RokoMobi.getSettings().apiUrl, code);
        Log.i("markPromoCodeAsUsed", "url: " + url);

        // POSTs an empty body with an empty header map, so the code travels only in the path.
        RokoHttp.POST(url, new HashMap<String, String>(), "", new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i("markPromoCodeAsUsed", "success: " + response.body);

                // The event is queued only after the server reports success, and whether or not a
                // callback was given; deliveryType must be non-null or toString throws here.
                RokoLogger.addEvents(new Event("_ROKO.Promo.Used")
                        .set("promoCode", code)
                        .set("valueOfPurchase", valueOfPurchase)
                        .set("valueOfDiscount", valueOfDiscount)
                        .set("deliveryType", deliveryType.toString()));

                if (callback != null) {
                    // Only the generic status code is read from the body and passed to success as
                    // a string.
                    BaseResponse res = Json.parse(response.body, BaseResponse.class);
                    callback.success(res.apiStatusCode);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("markPromoCodeAsUsed", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    // The caller gets a text with the HTTP code only; the body is logged but not
                    // passed on.
                    callback.failure("failure code: " + response.code);
                }
            }
        });
    }


    /**
     * Both outcomes receive a parsed ResponsePromo, because the loader parses the body on failure
     * as well as on success.
     */
    public interface CallbackDiscountLoaded {
        void success(ResponsePromo res);
        void failure(ResponsePromo res);
    }


    /**
     * Load promo discount by promo code.
     * @param code promo code which returned by push, event, etc.
     * @param callback Callback to handle response.
     */
    public static void loadPromoDiscountWithPromoCode(
            String code,
            final CallbackDiscountLoaded callback) {

        // Builds base/promo/discounts/<code>, the same resource that markPromoCodeAsUsed extends
        // with setUsedCmd.
        String url = String.format(API_PROMO_DISCOUNT, RokoMobi.getSettings().apiUrl, code);

        RokoHttp.GET(url, new HashMap<String, String>(), new ResponseCallback() {

            @Override
            public void success(Response response) {
                Log.i("loadPromoDiscount", "success: " + response.body);
                if (callback != null) {
                    ResponsePromo res = Json.parse(response.body, ResponsePromo.class);
                    callback.success(res);
                }
            }

            @Override
            public void failure(Response response) {
                Log.i("loadPromoDiscount", "failure code: " + response.code + "\nresponse: " + response.body);

                if (callback != null) {
                    // The error body is parsed with the success type, so the caller can read
                    // apiStatusCode and data from it.
                    ResponsePromo res = Json.parse(response.body, ResponsePromo.class);
                    callback.failure(res);
                }
            }
        });
    }


    /**
     * success gets the list taken from RokoPromoCodes.data; failure gets only a text holding the
     * HTTP code.
     */
    public interface CallbackPromoCodes {
        void success(List<RokoPromoCode> promoCodes);
        void failure(String description);
    }


    /**
     * Takes no code or user parameter: the URL names only the promo codes collection.
     */
    public static void loadUserPromoCodes(final CallbackPromoCodes callbackPromoCodes) {

        String url = String.format(API_PROMO_PROMO_CODES, RokoMobi.getSettings().apiUrl, "");
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                if (callbackPromoCodes != null) {
                    // The wrapper is discarded and only its data list goes to the caller.
                    RokoPromoCodes rokoPromoCodes = Json.parse(response.body, RokoPromoCodes.class);
                    callbackPromoCodes.success(rokoPromoCodes.data);
                }
            }

            @Override
            public void failure(Response response) {
                if (callbackPromoCodes != null) {
                    callbackPromoCodes.failure("failure code: " + response.code);
                }
            }
        });
    }


    /**
     * success receives the apiStatusCode string from the server response, not the promo code that
     * was marked.
     */
    public interface CallbackPromoMarkedAsUsed {
        void success(String code);
        void failure(String description);
    }


    /**
     * Fetches one campaign by numeric id, formatted into the path with %d.
     */
    public static void loadPromoCampaignInfo(final long promoCampaignId,
                                             final CallbackLoadPromoCampaignInfo callback) {

        String url = String.format(API_LOAD_PROMO_CAMPAIGN_INFO, RokoMobi.getSettings().apiUrl,
                promoCampaignId);

        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                if (callback != null) {
                    // The whole parsed response is passed on, so its toString shows the base
                    // fields followed by promo code and status.
                    ResponseCampaignInfo info = Json.parse(response.body, ResponseCampaignInfo.class);
                    callback.success(info);
                }
            }

            @Override
            public void failure(Response response) {
                if (callback != null) {
                    // The raw HTTP response is passed on unparsed, unlike the failure paths of the
                    // other methods in this class.
                    callback.failure(response);
                }
            }
        });
    }


    public interface CallbackLoadPromoCampaignInfo {
        void success(ResponseCampaignInfo responseCampaignInfo);
        void failure(Response response);
    }
}
