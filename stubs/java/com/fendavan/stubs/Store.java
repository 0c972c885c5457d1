/*
 * A stand-in for the SDK's REST back end, for tests and tries: its state, kept in memory and begun
 * from the seed file.
 */
package com.fendavan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

class Store {

    static class User {
        long id;
        String name;
        String password;
        String email;
        String userType;
        String referralCode;
        User referrer;
        JsonObject customProperties = new JsonObject();

        /**
         * The shape of the SDK's account.model.User.
         */
        JsonObject toJson() {
            return obj("objectId", id, "name", name, "userType", userType, "referralCode", referralCode,
                    "customProperties", customProperties.deepCopy());
        }
    }

    static class Session {
        String key;
        User user;
        long expires;
        List<String> appSessions = new ArrayList<String>();
    }

    /**
     * A recipient's discount for being referred by the referrer.
     */
    static class Referral {
        long id;
        User recipient;
        User referrer;
        boolean registration;
        boolean used;
        boolean rewardIssued;
        String createDate;
        String redeemDate;
    }

    /**
     * A referrer's reward for one referral.
     */
    static class Reward {
        long id;
        User owner;
        Referral referral;
        boolean used;
    }

    static class Chat {
        long id;
        long conversationId;
        List<JsonObject> responses = new ArrayList<JsonObject>();
    }

    private static final SecureRandom random = new SecureRandom();

    final JsonObject seed;
    final File imagesDir;
    private long nextId = 1000;

    final List<String> requests = new ArrayList<String>();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, User> appSessions = new HashMap<String, User>();
    final List<JsonObject> eventBatches = new ArrayList<JsonObject>();
    final Map<String, String> pushTokens = new LinkedHashMap<String, String>();
    final Map<Long, JsonObject> links = new LinkedHashMap<Long, JsonObject>();
    final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
    final Map<String, Integer> promoUses = new HashMap<String, Integer>();
    final List<Referral> referrals = new ArrayList<Referral>();
    final List<Reward> rewards = new ArrayList<Reward>();
    final Map<Long, Chat> chats = new LinkedHashMap<Long, Chat>();
    /**
     * Chats created per requester and conversation, for the conversation's sentCount.
     */
    final Map<String, Integer> sentCounts = new HashMap<String, Integer>();

    Store(File seedFile) throws IOException {
        InputStream in = seedFile.isFile() ? new FileInputStream(seedFile) : Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("No seed file at " + seedFile.getAbsolutePath() + " nor /seed.json on the class path");
        }
        try {
            seed = new JsonParser().parse(Req.read(in)).getAsJsonObject();
        } finally {
            in.close();
        }
        imagesDir = new File(seedFile.getAbsoluteFile().getParentFile(), "images");
        for (JsonElement element : list("users")) {
            JsonObject u = element.getAsJsonObject();
            User user = createUser(string(u, "name"), string(u, "password"), string(u, "email"), "registered");
            if (u.has("referralCode")) {
                user.referralCode = string(u, "referralCode");
            }
            if (u.has("customProperties")) {
                user.customProperties = u.getAsJsonObject("customProperties").deepCopy();
            }
        }
    }

    long newId() {
        return ++nextId;
    }

    /**
     * A seed list, empty when the seed has none.
     */
    JsonArray list(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * A copy of the seed list's entry with that objectId, or null.
     */
    JsonObject find(String listName, long id) {
        for (JsonElement element : list(listName)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("objectId") && item.get("objectId").getAsLong() == id) {
                return item.deepCopy();
            }
        }
        return null;
    }

    User createUser(String name, String password, String email, String userType) {
        User user = new User();
        user.id = newId();
        user.name = name;
        user.password = password;
        user.email = email;
        user.userType = userType;
        do {
            user.referralCode = token(8).toUpperCase(Locale.US);
        } while (userByCode(user.referralCode) != null);
        users.put(user.id, user);
        return user;
    }

    User userByName(String name) {
        for (User user : users.values()) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    User userByCode(String code) {
        for (User user : users.values()) {
            if (code != null && code.equalsIgnoreCase(user.referralCode)) {
                return user;
            }
        }
        return null;
    }

    Session newSession(User user) {
        Session session = new Session();
        session.key = UUID.randomUUID().toString();
        session.user = user;
        long lifetime = seed.has("sessionLifetimeSeconds") ? seed.get("sessionLifetimeSeconds").getAsLong() : 3600;
        session.expires = System.currentTimeMillis() + lifetime * 1000;
        sessions.put(session.key, session);
        return session;
    }

    /**
     * The session with that key if it has not expired; an expired one is dropped.
     */
    Session session(String key) {
        Session session = sessions.get(key);
        if (session != null && session.expires <= System.currentTimeMillis()) {
            sessions.remove(key);
            return null;
        }
        return session;
    }

    /**
     * The recipient gets a discount for being referred by the referrer.
     */
    Referral refer(User recipient, User referrer, boolean registration) {
        Referral referral = new Referral();
        referral.id = newId();
        referral.recipient = recipient;
        referral.referrer = referrer;
        referral.registration = registration;
        referral.createDate = date(System.currentTimeMillis());
        recipient.referrer = referrer;
        referrals.add(referral);
        return referral;
    }

    /**
     * Gives the referrer the program's reward for this referral; false if it was given already.
     */
    boolean issueReward(Referral referral) {
        if (referral.rewardIssued) {
            return false;
        }
        referral.rewardIssued = true;
        Reward reward = new Reward();
        reward.id = newId();
        reward.owner = referral.referrer;
        reward.referral = referral;
        rewards.add(reward);
        return true;
    }

    JsonObject program() {
        return seed.has("referralProgram") ? seed.getAsJsonObject("referralProgram") : new JsonObject();
    }

    /**
     * A part ("discount" or "reward") of the referral program's terms.
     */
    JsonObject programPart(String part) {
        return program().has(part) ? program().getAsJsonObject(part) : new JsonObject();
    }

    static boolean bool(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsBoolean();
    }

    static double number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
    }

    static String string(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /**
     * Builds an object from name/value pairs; null values are left out.
     */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String name = (String) pairs[i];
            if (value == null || value instanceof JsonNull) {
                continue;
            }
            if (value instanceof JsonElement) {
                o.add(name, (JsonElement) value);
            } else if (value instanceof Number) {
                o.add(name, new JsonPrimitive((Number) value));
            } else if (value instanceof Boolean) {
                o.add(name, new JsonPrimitive((Boolean) value));
            } else {
                o.add(name, new JsonPrimitive(String.valueOf(value)));
            }
        }
        return o;
    }

    /**
     * ISO-8601 UTC with milliseconds, the form the SDK's RokoTimeTools.parseTZ reads.
     */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static long parseDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Bad date in the seed: " + text);
        }
    }

    /**
     * Random lowercase letters and digits.
     */
    static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
