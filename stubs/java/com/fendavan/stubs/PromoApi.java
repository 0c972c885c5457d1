/*
 * A stand-in for the SDK's REST back end, for tests and tries: promo codes with their discounts and
 * promo campaigns (promo.RokoPromo, push.inapp), configured in the seed.
 */
package com.fendavan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PromoApi {

    static boolean handle(Req r) {
        Store s = r.store;
        if (r.is("GET", "/promo/discounts/*")) {
            JsonObject code = code(s, r.arg(0));
            if (code == null) {
                r.fail(404, "Unknown promo code " + r.arg(0));
            } else {
                r.ok(discount(s, code));
            }
        } else if (r.is("POST", "/promo/discounts/*/setUsedCmd")) {
            JsonObject code = code(s, r.arg(0));
            if (code == null) {
                r.fail(404, "Unknown promo code " + r.arg(0));
                return true;
            }
            JsonObject discount = discount(s, code);
            if (!discount.get("canBeUsed").getAsBoolean()) {
                r.fail(400, "The promo code cannot be used: " + Store.string(discount, "denyReason"));
            } else {
                Integer uses = s.promoUses.get(Store.string(code, "promoCode"));
                s.promoUses.put(Store.string(code, "promoCode"), uses == null ? 1 : uses + 1);
                r.ok();
            }
        } else if (r.is("GET", "/promo/promoCodes")) {
            JsonArray list = new JsonArray();
            for (JsonElement element : s.list("promoCodes")) {
                JsonObject code = element.getAsJsonObject();
                list.add(Store.obj("promoCode", code.get("promoCode"), "discount", discount(s, code)));
            }
            r.ok(list);
        } else if (r.is("GET", "/promo/campaigns/*")) {
            JsonObject campaign = s.find("promoCampaigns", r.id(0));
            if (campaign == null) {
                r.fail(404, "Unknown promo campaign " + r.arg(0));
            } else {
                r.ok(campaign);
            }
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject code(Store s, String promoCode) {
        for (JsonElement element : s.list("promoCodes")) {
            if (promoCode.equals(Store.string(element.getAsJsonObject(), "promoCode"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * promo.Data: the code's seed terms, and whether it can be used now (within its dates unless
     * always active, and not used already if single use), with the reason when not.
     */
    private static JsonObject discount(Store s, JsonObject code) {
        JsonObject discount = code.getAsJsonObject("discount").deepCopy();
        long now = System.currentTimeMillis();
        String denyReason = null;
        if (!Store.bool(discount, "isAlwaysActive")) {
            String start = Store.string(discount, "startDate");
            String end = Store.string(discount, "endDate");
            if (start != null && Store.parseDate(start) > now) {
                denyReason = "NotStarted";
            } else if (end != null && Store.parseDate(end) < now) {
                denyReason = "Expired";
            }
        }
        if (denyReason == null && Store.bool(discount, "isSingleUseOnly")
                && s.promoUses.containsKey(Store.string(code, "promoCode"))) {
            denyReason = "AlreadyUsed";
        }
        discount.addProperty("canBeUsed", denyReason == null);
        if (denyReason != null) {
            discount.addProperty("denyReason", denyReason);
        }
        return discount;
    }
}
