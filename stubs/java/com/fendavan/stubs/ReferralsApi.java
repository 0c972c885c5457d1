/*
 * A stand-in for the SDK's REST back end, for tests and tries: the referral program on the users'
 * own referral codes, as referrals.RokoReferrals calls it. The terms come from the seed's
 * referralProgram.
 */
package com.fendavan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ReferralsApi {

    static boolean handle(Req r) {
        Store s = r.store;
        if (r.is("GET", "/referrals/referralCodes/*")) {
            Store.User owner = s.userByCode(r.arg(0));
            if (owner == null) {
                r.fail(404, "Unknown referral code " + r.arg(0));
                return true;
            }
            JsonObject discount = s.programPart("discount");
            JsonObject reward = s.programPart("reward");
            r.ok(Store.obj("isIncentiveActive", Store.bool(discount, "enabled") || Store.bool(reward, "enabled"),
                    "incentiveName", Store.string(s.program(), "name"),
                    "recipientDiscount", terms(discount),
                    "referralDiscount", terms(reward),
                    "referrerUser", Store.obj("objectId", owner.id),
                    "incentiveActivateDate", Store.string(s.program(), "activateDate")));
            return true;
        }
        if (!r.path.startsWith("/referrals/") && !r.path.startsWith("/usersession/user/referral/")) {
            return false;
        }
        // Every other call works on the session's user.
        if (!(r.is("POST", "/referrals/referralCodes/*/activateReferralCmd")
                || r.is("POST", "/referrals/referralCodes/*/completeReferralCmd")
                || r.is("GET", "/referrals/discounts")
                || r.is("POST", "/referrals/discounts/*/setUsedCmd")
                || r.is("POST", "/usersession/user/referral/getDiscountCmd")
                || r.is("POST", "/usersession/user/referral/discounts/*/redeemDiscountCmd")
                || r.is("POST", "/usersession/user/referral/discounts/*/issueRewardCmd")
                || r.is("GET", "/usersession/user/referral/rewards")
                || r.is("POST", "/usersession/user/referral/rewards/*/redeemRewardCmd")
                || r.is("GET", "/usersession/user/referral/users"))) {
            return false;
        }
        Store.User user = r.needUser();
        if (user == null) {
            return true;
        }
        if (r.is("POST", "/referrals/referralCodes/*/activateReferralCmd")) {
            Store.User owner = s.userByCode(r.arg(0));
            if (owner == null) {
                r.fail(404, "Unknown referral code " + r.arg(0));
            } else if (owner == user) {
                r.fail(400, "A user cannot use their own referral code");
            } else if (user.referrer != null) {
                r.fail(400, user.name + " was referred already");
            } else {
                Store.Referral referral = s.refer(user, owner, false);
                r.ok(Store.obj("discount", Store.obj("objectId", referral.id)));
            }
        } else if (r.is("POST", "/referrals/referralCodes/*/completeReferralCmd")) {
            Store.User owner = s.userByCode(r.arg(0));
            Store.Referral referral = owner == null ? null : referralOf(s, user, owner);
            if (owner == null) {
                r.fail(404, "Unknown referral code " + r.arg(0));
            } else if (referral == null) {
                r.fail(400, user.name + " was not referred with " + r.arg(0));
            } else if (!s.issueReward(referral)) {
                r.fail(400, "This referral was completed already");
            } else {
                r.ok(Store.obj("discount", Store.obj("objectId", referral.id),
                        "referrerUser", Store.obj("objectId", owner.id)));
            }
        } else if (r.is("GET", "/referrals/discounts")) {
            JsonArray list = new JsonArray();
            JsonObject terms = s.programPart("discount");
            for (Store.Referral referral : s.referrals) {
                if (referral.recipient == user) {
                    list.add(Store.obj("objectId", referral.id,
                            "user", Store.obj("objectId", user.id),
                            "ambassadorUser", Store.obj("objectId", referral.referrer.id),
                            "value", Store.number(terms, "value"), "type", Store.string(terms, "type"),
                            "limit", Store.number(terms, "limit"), "isRegistrationUser", referral.registration,
                            "canBeUsed", !referral.used, "createDate", referral.createDate));
                }
            }
            r.ok(list);
        } else if (r.is("POST", "/referrals/discounts/*/setUsedCmd")
                || r.is("POST", "/usersession/user/referral/discounts/*/redeemDiscountCmd")) {
            Store.Referral referral = referral(s, r.id(0));
            if (referral == null || referral.recipient != user) {
                r.fail(404, "Unknown discount " + r.arg(0));
            } else if (referral.used) {
                r.fail(400, "The discount was used already");
            } else {
                referral.used = true;
                referral.redeemDate = Store.date(System.currentTimeMillis());
                if (r.path.endsWith("/setUsedCmd")) {
                    r.ok();
                } else {
                    if (r.flag("issueReward")) {
                        s.issueReward(referral);
                    }
                    r.ok(Store.obj("userName", referral.referrer.name, "redeemDiscountDate", referral.redeemDate));
                }
            }
        } else if (r.is("POST", "/usersession/user/referral/getDiscountCmd")) {
            String code = r.param("referralCode");
            Store.User owner = s.userByCode(code);
            Store.Referral referral = owner == null ? referralOf(s, user, null) : referralOf(s, user, owner);
            if (code != null && owner == null) {
                r.fail(404, "Unknown referral code " + code);
            } else if (referral == null
                    || r.flag("activeOnly") && !Store.bool(s.programPart("discount"), "enabled")
                    || r.flag("unusedOnly") && referral.used) {
                r.ok(Store.obj("errorMessage", "No referral discount found"));
            } else {
                r.ok(Store.obj("referralProgram", program(s, user, referral)));
            }
        } else if (r.is("POST", "/usersession/user/referral/discounts/*/issueRewardCmd")) {
            Store.Referral referral = referral(s, r.id(0));
            if (referral == null || referral.recipient != user && referral.referrer != user) {
                r.fail(404, "Unknown discount " + r.arg(0));
            } else if (!s.issueReward(referral)) {
                r.fail(400, "The reward was issued already");
            } else {
                r.ok();
            }
        } else if (r.is("GET", "/usersession/user/referral/rewards")) {
            JsonArray list = new JsonArray();
            boolean active = Store.bool(s.programPart("reward"), "enabled");
            for (Store.Reward reward : s.rewards) {
                if (reward.owner == user && !(r.flag("activeOnly") && !active) && !(r.flag("unusedOnly") && reward.used)) {
                    list.add(discount(s.programPart("reward"), reward.id, reward.used));
                }
            }
            r.ok(list);
        } else if (r.is("POST", "/usersession/user/referral/rewards/*/redeemRewardCmd")) {
            Store.Reward reward = null;
            for (Store.Reward each : s.rewards) {
                if (each.id == r.id(0) && each.owner == user) {
                    reward = each;
                }
            }
            if (reward == null) {
                r.fail(404, "Unknown reward " + r.arg(0));
            } else if (reward.used) {
                r.fail(400, "The reward was redeemed already");
            } else {
                reward.used = true;
                r.ok();
            }
        } else {
            // GET /usersession/user/referral/users?limit=&skip=&getTotalCount=
            int skip = Math.max(0, r.number("skip", 0));
            int limit = Math.max(0, r.number("limit", Integer.MAX_VALUE));
            JsonArray page = new JsonArray();
            int total = 0;
            for (Store.Referral referral : s.referrals) {
                if (referral.referrer == user) {
                    if (total >= skip && page.size() < limit) {
                        page.add(Store.obj("userName", referral.recipient.name, "redeemDiscountDate", referral.redeemDate));
                    }
                    total++;
                }
            }
            JsonObject answer = Store.obj("apiStatusCode", "Success", "data", page);
            if (r.flag("getTotalCount")) {
                answer.addProperty("totalCount", total);
            }
            r.send(200, answer);
        }
        return true;
    }

    /**
     * referrals.ReferralProgram for the user: the program's terms, the user's discount for being
     * referred (the given referral, else the user's own) and who referred them.
     */
    static JsonObject program(Store s, Store.User user, Store.Referral referral) {
        if (referral == null) {
            referral = referralOf(s, user, null);
        }
        JsonObject program = Store.obj("info", Store.obj("name", Store.string(s.program(), "name"),
                "discount", description(s.programPart("discount")),
                "reward", description(s.programPart("reward"))));
        if (referral != null) {
            program.add("discount", discount(s.programPart("discount"), referral.id, referral.used));
            program.add("referringUser", Store.obj("userName", referral.referrer.name,
                    "redeemDiscountDate", referral.redeemDate));
        }
        return program;
    }

    /**
     * The user's referral, from that referrer when one is given.
     */
    private static Store.Referral referralOf(Store s, Store.User user, Store.User referrer) {
        for (Store.Referral referral : s.referrals) {
            if (referral.recipient == user && (referrer == null || referral.referrer == referrer)) {
                return referral;
            }
        }
        return null;
    }

    private static Store.Referral referral(Store s, long id) {
        for (Store.Referral referral : s.referrals) {
            if (referral.id == id) {
                return referral;
            }
        }
        return null;
    }

    /**
     * referrals.Discount.
     */
    private static JsonObject discount(JsonObject terms, long id, boolean used) {
        boolean enabled = Store.bool(terms, "enabled");
        return Store.obj("objectId", id, "isActive", enabled, "canBeUsed", !used, "enabled", enabled,
                "value", Store.number(terms, "value"), "type", Store.string(terms, "type"));
    }

    /**
     * ReferralProgram.Info.DiscountDescription.
     */
    private static JsonObject description(JsonObject terms) {
        return Store.obj("enabled", Store.bool(terms, "enabled"), "value", Store.number(terms, "value"),
                "type", Store.string(terms, "type"));
    }

    /**
     * ResponseDiscount.Data.Discount.
     */
    private static JsonObject terms(JsonObject terms) {
        return Store.obj("isDiscountEnabled", Store.bool(terms, "enabled"), "discountValue", Store.number(terms, "value"),
                "discountType", Store.string(terms, "type"), "limit", Store.number(terms, "limit"));
    }
}
