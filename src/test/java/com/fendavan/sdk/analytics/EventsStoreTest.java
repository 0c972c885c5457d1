/*
 * Checks that EventsStore keeps several values per key, persists them across instances, and
 * removes them by pair, by key or all at once.
 */
package com.fendavan.sdk.analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * EventsStore keeps many values a key, oldest first, across instances, and removes them by pair,
 * by key or all at once.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsStoreTest {

    @Test
    public void keepsValuesPerKeyOldestFirstAndRemovesThem() {
        EventsStore store = new EventsStore(RuntimeEnvironment.getApplication());
        store.addEntry("a", "1");
        store.addEntry("a", "2");
        store.addEntry("b", "x");
        store.addEntry("a", "1");
        // A fresh instance must read what the previous one wrote, showing the values persist.
        store = new EventsStore(RuntimeEnvironment.getApplication());
        // Duplicates are kept, in the order they were added.
        assertEquals(Arrays.asList("1", "2", "1"), store.getValue("a"));

        // Removing the pair "a","1" removes both copies, leaving only "2".
        store.removeEntry("a", "1");
        assertEquals(Arrays.asList("2"), store.getValue("a"));
        store.clearKey("a");
        // A cleared key reads as an empty list, not null.
        assertEquals(Collections.emptyList(), store.getValue("a"));
        assertEquals(Arrays.asList("x"), store.getValue("b"));
        store.clearAllData();
        assertEquals(Collections.emptyList(), store.getValue("b"));
    }
}
