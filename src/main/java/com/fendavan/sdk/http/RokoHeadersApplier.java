/*
 * Stamps each outgoing request in place with gzip acceptance and with device, app and session
 * identity headers taken from the shared RokoMobi settings. It adds network type, carrier and
 * Authorization headers only when their values are present. apply is the entry point and returns
 * the same request object it was given.
 */
package com.fendavan.sdk.http;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.rokomobi.Settings;

public class RokoHeadersApplier extends RokoHttp.DefaultHeadersApplier {
    /**
     * The trailing space matters: appending the session token gives an Authorization value of the
     * form "X-ROKO-Mobi-User-Session <token>".
     */
    public static final String X_ROKO_MOBI_USER_SESSION = "X-ROKO-Mobi-User-Session ";

    @Override
    public Request apply(Request request) {
        addDefaultHeaders(request);
        return request;
    }

    protected void addDefaultHeaders(Request request) {
        // A null request is left alone, so apply returns null.
        if (request != null) {
            final RokoMobi rm = RokoMobi.getInstance();

            request.addHeader("Accept-Encoding", "gzip");

            // Each of these settings reads falls back to null when the key is unset.
            request.addHeader("X-ROKO-Mobi-Api-Key", rm.settings.getString("apikey", null));
            request.addHeader("X-ROKO-Mobi-Device-Type", rm.settings.getString("devicetype", null));
            request.addHeader("X-ROKO-Mobi-Device-Model", rm.settings.getString("devicemodel", null));
            request.addHeader("X-ROKO-Mobi-OS", rm.settings.getString("operatingsystem", null));
            request.addHeader("X-ROKO-Mobi-OS-Version", rm.settings.getString("operatingsystemversion", null));
            request.addHeader("X-ROKO-Mobi-Application-Version", rm.settings.getString("applicationversion", null));
            request.addHeader("X-ROKO-Mobi-SDK-Version", rm.settings.getString("rokosdkversion", null));
            request.addHeader("X-ROKO-Mobi-Timezone", rm.settings.getString("timezone", null));
            request.addHeader("X-ROKO-Mobi-Application-Session-Uuid", RokoMobi.getSettings().getSessionId());
            // The network type and carrier headers are added only when Settings currently reports
            // a value.
            if (Settings.getNetworkType() != null) {
                request.addHeader("X-ROKO-Mobi-Network-Type", Settings.getNetworkType());
            }
            if (Settings.getCarrier() != null) {
                request.addHeader("X-ROKO-Mobi-Carrier", Settings.getCarrier());
            }
            // Authorization needs both a stored auth session and a request that opts in through
            // includeAuthHeader.
            if (rm.settings.authSession != null && request.includeAuthHeader) {
                request.addHeader("Authorization", X_ROKO_MOBI_USER_SESSION + rm.settings.authSession);
            }
        }
    }
}
