/*
 * A stand-in for the SDK's REST back end, for tests and tries: users and their sessions, as
 * account.RokoAccount calls them.
 */
package com.fendavan.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Answers account requests by method and path, returning false for any other so the next handler
 * can try it. Login checks the stored password and opens a session; logout removes the session and
 * every app session bound to it; setUserCmd finds or creates an identified user, links a referrer
 * to a new user when a known code is given, and binds the app session; register rejects taken
 * names. Reading the user falls back to the app-session header, then to an anonymous shape, and
 * custom properties are merged key by key.
 */
class AccountApi {

    static boolean handle(Req r) {
        Store s = r.store;
        if (r.is("POST", "/usersession")) {
            JsonObject body = r.json();
            Store.User user = body == null ? null : s.userByName(Store.string(body, "login"));
            if (user == null || user.password == null || !user.password.equals(Store.string(body, "password"))) {
                r.fail(401, "Wrong login or password");
            } else {
                r.ok(loginData(s, user, s.newSession(user), false));
            }
        } else if (r.is("DELETE", "/usersession")) {
            Store.Session session = r.session();
            if (session == null) {
                r.fail(401, "No valid user session");
            } else {
                s.sessions.remove(session.key);
                for (String appSession : session.appSessions) {
                    s.appSessions.remove(appSession);
                }
                r.ok();
            }
        } else if (r.is("POST", "/usersession/setUserCmd")) {
            JsonObject body = r.json();
            String name = Store.string(body, "UserName");
            String code = Store.string(body, "ReferralCode");
            Store.User referrer = s.userByCode(code);
            if (name == null || name.isEmpty()) {
                r.fail(400, "UserName is required");
            } else if (code != null && referrer == null) {
                r.fail(404, "Unknown referral code " + code);
            } else {
                Store.User user = s.userByName(name);
                if (user == null) {
                    user = s.createUser(name, null, null, "identified");
                    if (referrer != null) {
                        s.refer(user, referrer, true);
                    }
                }
                Store.Session session = s.newSession(user);
                bind(s, session, Store.string(body, "ApplicationSessionUuid"));
                r.ok(loginData(s, user, session, "referralProgram".equals(r.param("resolve"))));
            }
        } else if (r.is("POST", "/users/actions/register")) {
            JsonObject body = r.json();
            String name = Store.string(body, "username");
            String password = Store.string(body, "password");
            String code = Store.string(body, "referralCode");
            Store.User referrer = s.userByCode(code);
            if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                r.fail(400, "username and password are required");
            } else if (s.userByName(name) != null) {
                r.fail(400, "The name " + name + " is taken");
            } else if (code != null && referrer == null) {
                r.fail(404, "Unknown referral code " + code);
            } else {
                Store.User user = s.createUser(name, password, Store.string(body, "email"), "registered");
                if (referrer != null) {
                    s.refer(user, referrer, true);
                }
                r.ok(user.toJson());
            }
        } else if (r.is("POST", "/usersession/actions/bindApplicationSession")) {
            JsonObject body = r.json();
            Store.Session session = r.session();
            if (session == null) {
                r.fail(401, "No valid user session");
            } else if (Store.string(body, "applicationSessionUUID") == null) {
                r.fail(400, "applicationSessionUUID is required");
            } else {
                bind(s, session, Store.string(body, "applicationSessionUUID"));
                r.ok();
            }
        } else if (r.is("GET", "/usersession/user")) {
            Store.User user = r.user();
            if (user == null) {
                user = s.appSessions.get(r.header(Req.APP_SESSION_HEADER));
            }
            if (user == null) {
                r.ok(Store.obj("userType", "anonymous", "customProperties", new JsonObject()));
            } else {
                r.ok(user.toJson());
            }
        } else if (r.is("PUT", "/usersession/user/customProperties")) {
            Store.User user = r.needUser();
            JsonObject body = r.json();
            if (user == null) {
                return true;
            }
            if (body == null) {
                r.fail(400, "A map of custom properties is required");
            } else {
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    user.customProperties.add(entry.getKey(), entry.getValue());
                }
                r.ok(user.toJson());
            }
        } else {
            return false;
        }
        return true;
    }

    private static void bind(Store s, Store.Session session, String appSession) {
        if (appSession != null) {
            s.appSessions.put(appSession, session.user);
            session.appSessions.add(appSession);
        }
    }

    /**
     * The shape of account.model.LoginData's data.
     */
    private static JsonObject loginData(Store s, Store.User user, Store.Session session, boolean withProgram) {
        JsonObject userJson = user.toJson();
        JsonObject data = Store.obj("user", userJson, "sessionKey", session.key,
                "sessionExpirationDate", Store.date(session.expires),
                "currentDate", Store.date(System.currentTimeMillis()));
        if (withProgram) {
            JsonObject program = ReferralsApi.program(s, user, null);
            userJson.add("referralProgram", program);
            data.add("referralProgram", program.deepCopy());
        }
        return data;
    }
}
