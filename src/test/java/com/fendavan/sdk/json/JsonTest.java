package com.fendavan.sdk.json;

import com.fendavan.sdk.account.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Json as callers use it: a subclass's own fields plus put values as the JSON text (no captured
 * variables or outer instance), and JSON text read back as a map or an object.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    @Test
    public void fieldsAndValuesBecomeJsonAndJsonReadsBack() {
        final String token = "t-1";
        Json json = new Json() {
            String deviceToken = token;
            int count = 2;
        }.put("city", "Lisbon");
        JsonObject sent = new JsonParser().parse(json.toString()).getAsJsonObject();
        assertEquals(3, sent.size());
        assertEquals("t-1", sent.get("deviceToken").getAsString());
        assertEquals(2, sent.get("count").getAsInt());
        assertEquals("Lisbon", sent.get("city").getAsString());

        Map<String, ?> map = Json.from("{\"name\":\"demo\",\"count\":3}").asMap();
        assertEquals("demo", map.get("name"));
        assertEquals(3.0, map.get("count"));
        User user = Json.from("{\"name\":\"demo\",\"customProperties\":{\"city\":\"Lisbon\"}}").as(User.class);
        assertEquals("Lisbon", user.customProperties.get("city"));
        assertEquals("demo", Json.parse(Json.serialize(user), User.class).name);
    }
}
