/*
 * Checks that SdkTestCase's start took the API URL from the manifest's meta-data, created an app
 * session id, and sent the init event.
 */
package com.fendavan.sdk;

import com.fendavan.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestCase {

    @Test
    public void startReadsTheManifestAndSendsTheInitEvent() throws Exception {
        assertEquals(BackendStub.url(), RokoMobi.getSettings().apiUrl);
        assertNotNull(RokoMobi.getSettings().getSessionId());
        // The init event reaches the back end asynchronously, so the test polls for it instead of
        // asserting at once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendStub.eventNames().contains("_ROKO.SDK.Init");
            }
        });
    }
}
