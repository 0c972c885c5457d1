/*
 * Tests RokoStickers' pack and sticker loading against the server's seeded data. All five requests
 * are sent at once; each callback stores its Response in the shared map under its key, or under
 * the key plus " failed". body() waits for a key and parses the stored JSON. This way the success
 * lookups and the failing one for id 99 can be checked in any order of arrival.
 */
package com.fendavan.sdk.stickers;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.http.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RokoStickersTest extends SdkTestCase {

    /**
     * A concurrent map, since the callbacks may put entries from a thread other than the test's.
     */
    private final Map<String, Response> got = new ConcurrentHashMap<String, Response>();

    @Test
    public void stickerPacksAndStickersLoadByIdOrPage() throws Exception {
        // The query "skip=1&limit=1" returns one pack out of a total of 2: the second pack,
        // "Moving".
        RokoStickers.getStickerpacks(null, "skip=1&limit=1", callback("page"));
        RokoStickers.getStickerpacks("1", null, callback("pack"));
        RokoStickers.getStickers("12", null, callback("sticker"));
        RokoStickers.getStickers(null, null, callback("all"));
        // There is no sticker with id 99, so the failure callback fires and its body holds
        // apiStatusCode "NotFound".
        RokoStickers.getStickers("99", null, callback("unknown"));

        JsonObject page = body("page");
        assertEquals(2, page.get("totalCount").getAsInt());
        assertEquals(1, page.getAsJsonArray("data").size());
        assertEquals("Moving", page.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
        JsonObject pack = body("pack").getAsJsonObject("data");
        assertEquals("Colours", pack.get("name").getAsString());
        assertEquals(3, pack.getAsJsonArray("stickers").size());
        assertEquals("Green", body("sticker").getAsJsonObject("data").get("name").getAsString());
        assertEquals(4, body("all").getAsJsonArray("data").size());
        assertEquals("NotFound", body("unknown failed").get("apiStatusCode").getAsString());
    }

    /** The body the success callback got, or the failure callback under key + " failed". */
    private JsonObject body(final String key) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.containsKey(key);
            }
        });
        return new JsonParser().parse(got.get(key).body).getAsJsonObject();
    }

    private RokoStickers.CallbackRokoStickers callback(final String key) {
        return new RokoStickers.CallbackRokoStickers() {
            @Override
            public void success(Response response) {
                got.put(key, response);
            }

            @Override
            public void failure(Response response) {
                // A separate key records which callback fired, so an unexpected failure never
                // satisfies a success lookup.
                got.put(key + " failed", response);
            }
        };
    }
}
