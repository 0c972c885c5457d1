package com.fendavan.sdk.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event. Gson writes its name and properties into the /events body.
 */
public class Event {

    public String name;
    public Map<String, Object> properties = new HashMap<String, Object>();

    public Event(String name) {
        this.name = name;
    }

    /**
     * The properties are copied, so later changes to the given map don't reach the event.
     */
    public Event(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties.putAll(properties);
    }

    public Event set(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public Object get(String key) {
        return properties.get(key);
    }
}
