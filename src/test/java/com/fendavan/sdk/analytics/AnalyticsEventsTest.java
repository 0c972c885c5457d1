/*
 * Checks the SDK's event flush against BackendStub, which records every /events batch it gets;
 * batchWith finds the recorded batch that holds an event of a given name. Each event name carries
 * a random UUID, so a test matches only its own events, and each flush is awaited by polling
 * because sending is asynchronous. The failure test puts in a Redirect wrapper that sends /events
 * posts to a chosen URL and notes each one after its answer was handled, and failOnce waits on
 * that note so each failure is fully processed before the next begins.
 */
package com.fendavan.sdk.analytics;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Analytics: RokoLogger.addEvents queues events, the flush posts them to /events, and a
 * failed batch is dropped on a 4xx answer and kept for the next flush on any other failure.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest extends SdkTestCase {

    @Test
    public void addEventsPostsTheBatchToEvents() throws Exception {
        // The UUID suffix keeps the name unique, because batches are searched by event name across
        // everything the stub has recorded.
        final String name = "Viewed-" + UUID.randomUUID();
        RokoLogger.addEvents(new Event(name).set("screen", "home"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batchWith(name) != null;
            }
        });
        JsonObject batch = batchWith(name);
        // The batch header carries the session id from the SDK settings.
        assertEquals(RokoMobi.getSettings().getSessionId(), batch.get("applicationSessionUUID").getAsString());
        // A batch can hold other queued events too, so only the event with this name has its
        // properties checked.
        for (JsonElement event : batch.getAsJsonArray("events")) {
            if (name.equals(event.getAsJsonObject().get("name").getAsString())) {
                assertEquals("home", event.getAsJsonObject().getAsJsonObject("properties").get("screen").getAsString());
            }
        }

        // An event with an empty name is dropped; the flush goes on for the events around it and later ones.
        final String before = "Before-" + UUID.randomUUID();
        final String after = "After-" + UUID.randomUUID();
        final String later = "Later-" + UUID.randomUUID();
        // The empty-named event sits between two valid ones, so a failure that ended the batch at
        // it would lose the event after it.
        RokoLogger.addEvents(new Event(before), new Event(""), new Event(after));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batchWith(before) != null && batchWith(after) != null;
            }
        });
        // A second addEvents shows that queueing and flushing still work after the empty-named
        // event.
        RokoLogger.addEvents(new Event(later));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batchWith(later) != null;
            }
        });
        // The empty name is checked only after the later batch has arrived.
        assertFalse("an empty name was sent", BackendStub.eventNames().contains(""));
    }

    @Test
    public void aBatchIsDroppedOn4xxAndKeptOnOtherFailures() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RokoLogger.firstEventsActionsDownloaded;
            }
        });
        Redirect redirect = new Redirect();
        RokoHttp.setRequestWrapper(redirect);
        // Port 0 lets the system pick a free loopback port, and closing the socket right away
        // leaves a URL where connecting fails, as if offline.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/events";
        socket.close();

        // The failures run in order and each is awaited, so the 400 batch is answered before the
        // kept batches are sent again.
        String dropped = failOnce(redirect, BackendStub.url() + "/events?status=400");
        String keptOn5xx = failOnce(redirect, BackendStub.url() + "/events?status=503");
        String keptOffline = failOnce(redirect, closed);

        // With url null, Redirect lets /events posts go to their own URL, so this flush reaches
        // the stub.
        redirect.url = null;
        RokoLogger.sendEvents();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The two kept events may come back in one batch or in separate batches; either
                // way satisfies the check.
                return batchWith(keptOn5xx) != null && batchWith(keptOffline) != null;
            }
        });
        // The 400 event is still missing after a flush that succeeded, so it was dropped and not
        // retried.
        assertFalse("a batch answered 400 came back", BackendStub.eventNames().contains(dropped));
    }

    /**
     * Sends a new event to url and waits until the answer was handled; returns the event's name.
     */
    private String failOnce(final Redirect redirect, final String url) throws Exception {
        final String name = "Batch-" + UUID.randomUUID();
        redirect.url = url;
        RokoLogger.addEvents(new Event(name));
        RokoLogger.sendEvents();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String sent : redirect.handled) {
                    // Redirect stores entries as "url body", so matching url plus a space avoids a
                    // longer URL that starts with this one, and the name in the body picks this
                    // batch.
                    if (sent.startsWith(url + " ") && sent.contains(name)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return name;
    }

    /**
     * Returns the first recorded batch with an event of that name, or null if none has arrived.
     */
    private static JsonObject batchWith(String name) {
        for (JsonObject batch : BackendStub.eventBatches()) {
            for (JsonElement event : batch.getAsJsonArray("events")) {
                if (name.equals(event.getAsJsonObject().get("name").getAsString())) {
                    return batch;
                }
            }
        }
        return null;
    }

    /**
     * An app's request wrapper that sends /events to url and notes each request (url and body)
     * once its answer was handled.
     */
    private static class Redirect extends RokoHttp.DefaultRequestWrapper {
        /**
         * Written by the test thread and read in wrap for each request, hence volatile.
         */
        volatile String url;
        /**
         * A copy-on-write list lets await iterate while wrap appends.
         */
        final List<String> handled = new CopyOnWriteArrayList<String>();

        @Override
        public void wrap(Request request, Runnable runnable) {
            boolean events = request.url.endsWith("/events");
            // url is read once, so the check and the assignment use the same value even if the
            // test changes it meanwhile.
            String to = url;
            if (events && to != null) {
                request.url = to;
            }
            // The entry is added only after the request has run, so an entry means its answer was
            // already handled.
            runnable.run();
            if (events) {
                // request.url is the redirected URL here, which is what failOnce matches on.
                handled.add(request.url + " " + request.body);
            }
        }
    }
}
