/*
 * A stand-in for the SDK's REST back end, for tests and tries: event batches, event actions,
 * notifications and overlays (analytics.RokoLogger, push.PushNotificationHelper, push.inapp) and
 * push registrations (push.RokoPush).
 */
package com.fendavan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AnalyticsApi {

    static boolean handle(Req r) {
        Store s = r.store;
        if (r.is("POST", "/events")) {
            JsonObject body = r.json();
            if (r.number("status", 200) != 200) {
                // A test asks for a failed answer, as a real back end may give.
                r.fail(r.number("status", 200), "Failed as asked");
            } else if (body == null || !body.has("events") || !body.get("events").isJsonArray()) {
                r.fail(400, "A batch of events is required");
            } else {
                s.eventBatches.add(body);
                r.ok();
            }
        } else if (r.is("GET", "/eventactions")) {
            if (r.param("applicationSessionUUID") == null) {
                r.fail(400, "applicationSessionUUID is required");
                return true;
            }
            // Every seed event action, with its conversation, notification and promo campaign
            // resolved.
            JsonArray list = new JsonArray();
            for (JsonElement element : s.list("eventActions")) {
                JsonObject action = element.getAsJsonObject().deepCopy();
                if (action.has("conversation")) {
                    action.add("conversation", ChatApi.conversation(r, action.get("conversation").getAsLong()));
                }
                if (action.has("notification")) {
                    action.add("notification", Store.obj("objectId", action.get("notification").getAsLong()));
                }
                if (action.has("promoCampaign")) {
                    JsonObject campaign = s.find("promoCampaigns", action.get("promoCampaign").getAsLong());
                    action.add("promoCampaign", Store.obj("objectId", campaign.get("objectId"),
                            "promoCode", campaign.get("promoCode"), "refInfo", campaign.get("refInfo"),
                            "status", campaign.get("status")));
                }
                list.add(action);
            }
            r.ok(list);
        } else if (r.is("GET", "/notifications/*")) {
            JsonObject notification = s.find("notifications", r.id(0));
            JsonObject campaign = s.find("promoCampaigns", r.id(0));
            if (notification != null) {
                if (notification.has("overlay")) {
                    notification.add("overlay", Store.obj("objectId", notification.get("overlay")));
                }
                r.ok(notification);
            } else if (campaign != null) {
                // RokoLogger asks for a promo campaign's event action here with the campaign's
                // id, and opens the overlay id it gets as a promo in-app.
                r.ok(Store.obj("objectId", campaign.get("objectId"), "content", campaign.get("promoCode"),
                        "overlay", Store.obj("objectId", campaign.get("objectId"))));
            } else {
                r.fail(404, "Unknown notification " + r.arg(0));
            }
        } else if (r.is("GET", "/overlays/*")) {
            JsonObject overlay = s.find("overlays", r.id(0));
            if (overlay == null) {
                r.fail(404, "Unknown overlay " + r.arg(0));
            } else {
                r.ok(overlay);
            }
        } else if (r.is("POST", "/push/registrations/*")) {
            String token = Store.string(r.json(), "deviceToken");
            if (token == null || token.isEmpty()) {
                r.fail(400, "deviceToken is required");
            } else {
                s.pushTokens.put(r.arg(0), token);
                r.ok(Store.obj("deviceId", r.arg(0), "deviceToken", token));
            }
        } else {
            return false;
        }
        return true;
    }
}
