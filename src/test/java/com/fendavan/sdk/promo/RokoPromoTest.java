/*
 * Drives RokoPromo's lookups, user code list, mark-as-used and campaign info, and checks the
 * answers each call hands back. Each async call gets a proxy callback that stores its first
 * argument in a shared map under a key, and result(key) waits through the inherited await until
 * that key appears and takes the value out. Calls are started back to back and collected
 * afterwards, so answers may arrive in any order without mixing, because each key is distinct
 * among the calls still awaited.
 */
package com.fendavan.sdk.promo;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.http.Response;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RokoPromoTest extends SdkTestCase {

    /**
     * Written by callbacks and read and emptied by result; a concurrent map, so a callback's put
     * and the test thread's polling don't race.
     */
    private final Map<String, Object> got = new ConcurrentHashMap<String, Object>();

    @Test
    public void discountAndUserPromoCodesLoadWithWhetherTheyCanBeUsed() throws Exception {
        // Both lookups start before either answer is read; their keys keep the answers apart
        // whichever returns first.
        RokoPromo.loadPromoDiscountWithPromoCode("SUMMER20", callback(RokoPromo.CallbackDiscountLoaded.class, "summer"));
        RokoPromo.loadPromoDiscountWithPromoCode("NOSUCH", callback(RokoPromo.CallbackDiscountLoaded.class, "unknown"));
        RokoPromo.loadUserPromoCodes(callback(RokoPromo.CallbackPromoCodes.class, "codes"));
        Data summer = ((ResponsePromo) result("summer")).data;
        assertEquals(20, summer.value, 0);
        assertEquals("percent", summer.type);
        assertTrue(summer.canBeUsed);
        // The unknown code's answer is still a ResponsePromo, told apart only by its
        // apiStatusCode.
        assertEquals("NotFound", ((ResponsePromo) result("unknown")).apiStatusCode);
        Map<String, Data> codes = new HashMap<String, Data>();
        // Indexes the codes by promo code, so the checks don't depend on list order; a duplicate
        // code would overwrite an entry and leave fewer than 3.
        for (RokoPromoCode code : (List<RokoPromoCode>) result("codes")) {
            codes.put(code.promoCode, code.discount);
        }
        assertEquals(3, codes.size());
        assertEquals(5, codes.get("WELCOME5").value, 0);
        assertEquals("Expired", codes.get("SPRING10").denyReason);
    }

    @Test
    public void markAsUsedLogsTheUseAndASingleUseCodeCannotBeUsedTwice() throws Exception {
        // The cast applies before %, so the remainder is a double below 100000, e.g. nanoTime
        // 123456789 gives "56789.0"; this run's value picks out its own Used event, matched as
        // text.
        final String purchase = String.valueOf((double) System.nanoTime() % 100000);
        RokoPromo.markPromoCodeAsUsed("SUMMER20", Double.parseDouble(purchase), 3, RokoPromoDeliveryType.PUSH,
                callback(RokoPromo.CallbackPromoMarkedAsUsed.class, "summer"));
        assertEquals("Success", result("summer"));
        JsonObject used = awaitEvent("_ROKO.Promo.Used", "valueOfPurchase", purchase);
        assertEquals("SUMMER20", used.get("promoCode").getAsString());
        assertEquals("PUSH", used.get("deliveryType").getAsString());

        // Another test may have used WELCOME5 first: a second use fails either way.
        RokoPromo.markPromoCodeAsUsed("WELCOME5", 10, 5, RokoPromoDeliveryType.LINK,
                callback(RokoPromo.CallbackPromoMarkedAsUsed.class, "first"));
        // The first use is only waited for, to clear its key; its outcome is not checked.
        result("first");
        RokoPromo.markPromoCodeAsUsed("WELCOME5", 10, 5, RokoPromoDeliveryType.LINK,
                callback(RokoPromo.CallbackPromoMarkedAsUsed.class, "second"));
        assertEquals("failure code: 400", result("second"));
    }

    @Test
    public void campaignInfoLoadsAndAnUnknownCampaignFails() throws Exception {
        RokoPromo.loadPromoCampaignInfo(5, callback(RokoPromo.CallbackLoadPromoCampaignInfo.class, "info"));
        // Campaign 99's failure hands over the Response itself, whose code is checked below.
        RokoPromo.loadPromoCampaignInfo(99, callback(RokoPromo.CallbackLoadPromoCampaignInfo.class, "unknown"));
        ResponseCampaignInfo info = (ResponseCampaignInfo) result("info");
        assertEquals("SUMMER20", info.data.promoCode);
        assertEquals("active", info.data.status);
        assertEquals(404, ((Response) result("unknown")).code);
    }

    /** A callback of that type that hands its argument, success's or failure's, to result(key). */
    @SuppressWarnings("unchecked")
    private <T> T callback(Class<T> type, final String key) {
        // A dynamic proxy implements any callback interface, and every method, whatever its name,
        // stores args[0]; so each method called must take at least one argument.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                got.put(key, args[0]);
                // null suits the callbacks' void methods.
                return null;
            }
        });
    }

    private Object result(final String key) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.containsKey(key);
            }
        });
        // Removing instead of reading lets the same key be awaited again for a new answer.
        return got.remove(key);
    }
}
