/*
 * Request body for the events post: the session id plus the batch of events.
 */
package com.fendavan.sdk.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    public String applicationSessionUUID;
    public List<Event> events = new ArrayList<>();

}
