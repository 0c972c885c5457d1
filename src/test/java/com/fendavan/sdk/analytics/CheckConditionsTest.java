/*
 * Table tests for RokoLogger.checkConditions on one shared event: check builds one Condition per
 * row and asserts the result for that condition alone. The system-property test sets the carrier
 * and the active network through Robolectric shadows, so the device values are known.
 */
package com.fendavan.sdk.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.analytics.ResponseEventActions.Condition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rule RokoLogger.checkConditions applies before an event opens a chat bot conversation.
 * Each case is {expected, property, operator, value, valueType}.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckConditionsTest extends SdkTestCase {

    /**
     * "Screen" is mixed case to show that property lookup ignores case, "empty" holds an empty
     * string to tell isSet apart from present, and price 100 sits on the numeric edges.
     */
    private final Event event = new Event("E").set("Screen", "Settings").set("price", 100)
            .set("vip", "TRUE").set("empty", "").set("city", "Lisbon");

    /**
     * For strings, the property name, operator and value all compare ignoring case, an empty value
     * counts as not set, and an operator the rule doesn't know, here startsWith, passes.
     */
    @Test
    public void eachValueTypeComparesByItsOperators() {
        // Decimals compare as numbers, so 100 equals 100.0 and greaterThan and lessThan are
        // strict; a value or property that is not a number fails; isSet ignores its value.
        // Booleans match true ignoring case but not "yes", an unknown valueType fails, and a
        // missing property is only isNotSet, even for notEquals on decimals.
        check(false, new Object[][]{
                {true, "screen", "equals", "settings", "string"},
                {false, "screen", "equals", "home", "string"},
                {true, "SCREEN", "NotEquals", "home", "String"},
                {false, "screen", "notEquals", "SETTINGS", "string"},
                {true, "screen", "isSet", null, "string"},
                {false, "empty", "isSet", null, "string"},
                {true, "empty", "isNotSet", null, "string"},
                {false, "screen", "isNotSet", null, "string"},
                {true, "screen", "startsWith", "x", "string"},
                {true, "price", "greaterThan", "99.5", "decimal"},
                {false, "price", "greaterThan", "100", "decimal"},
                {true, "price", "lessThan", "100.5", "decimal"},
                {false, "price", "lessThan", "100", "decimal"},
                {true, "price", "greaterThanOrEquals", "100", "decimal"},
                {false, "price", "greaterThanOrEquals", "101", "decimal"},
                {true, "price", "lessThanOrEquals", "100", "decimal"},
                {false, "price", "lessThanOrEquals", "99", "decimal"},
                {true, "price", "equals", "100.0", "decimal"},
                {false, "price", "notEquals", "100", "decimal"},
                {true, "price", "isSet", "0", "decimal"},
                {false, "price", "isNotSet", "0", "decimal"},
                {false, "price", "equals", "a lot", "decimal"},
                {false, "screen", "greaterThan", "1", "decimal"},
                {true, "vip", "equals", "true", "boolean"},
                {false, "vip", "notEquals", "True", "boolean"},
                {false, "vip", "equals", "yes", "boolean"},
                {false, "screen", "equals", "settings", "date"},
                {true, "missing", "isNotSet", null, "string"},
                {false, "missing", "isSet", null, "string"},
                {false, "missing", "notEquals", "x", "decimal"},
        });
    }

    @Test
    public void systemPropertiesComeFromTheDeviceAndLocationOnesAreIgnored() {
        // The carrier name is set on the shadow telephony service; the row expecting "vodafone"
        // shows the comparison ignores case.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Vodafone");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is set directly so the network reports the type name WIFI, which the
        // networkType row matches as "wifi".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The event's own devicetype of "iOS" has no effect, because system-property rows read the
        // device, which reports android.
        event.set("devicetype", "iOS");
        // Location properties (City, region, country, ipadress) pass whatever the operator, value
        // and type, and advertisingid is not set in this environment.
        check(true, new Object[][]{
                {true, "DeviceType", "equals", "android", "string"},
                {true, "rokosdkversion", "equals", "1.12.3.0", "string"},
                {true, "carrier", "equals", "vodafone", "string"},
                {false, "carrier", "equals", "Orange", "string"},
                {true, "networkType", "equals", "wifi", "string"},
                {true, "advertisingid", "isNotSet", null, "string"},
                {true, "City", "equals", "Paris", "string"},
                {true, "region", "isSet", null, "string"},
                {true, "country", "equals", "PT", "decimal"},
                {true, "ipadress", "equals", "1.2.3.4", "string"},
        });
        // The same city row against the event's own properties fails, since the event holds
        // Lisbon, so isSystemProperty alone chooses where the value comes from.
        check(false, new Object[][]{{true, "city", "equals", "Paris", "string"}});
    }

    @Test
    public void everyConditionMustHold() {
        // Conditions combine by AND: one failing condition fails the whole list in either order,
        // while an empty list and a null list both pass.
        Condition holds = condition("screen", "equals", "settings", "string", false);
        Condition fails = condition("price", "lessThan", "50", "decimal", false);
        assertTrue(RokoLogger.checkConditions(event, Arrays.asList(holds, holds)));
        assertFalse(RokoLogger.checkConditions(event, Arrays.asList(holds, fails)));
        assertFalse(RokoLogger.checkConditions(event, Arrays.asList(fails, holds)));
        assertTrue(RokoLogger.checkConditions(event, Collections.<Condition>emptyList()));
        assertTrue(RokoLogger.checkConditions(event, null));
    }

    private void check(boolean systemProperty, Object[][] cases) {
        for (Object[] c : cases) {
            Condition condition = condition((String) c[1], (String) c[2], (String) c[3], (String) c[4], systemProperty);
            // The row's text is the assertion message, so a failure names its case.
            assertEquals(Arrays.toString(c), c[0],
                    RokoLogger.checkConditions(event, Collections.singletonList(condition)));
        }
    }

    /**
     * The Condition's fields are assigned directly, one per table column plus the system flag.
     */
    private static Condition condition(String property, String operator, String value, String valueType,
                                       boolean systemProperty) {
        Condition condition = new Condition();
        condition.property = property;
        condition.operator = operator;
        condition.value = value;
        condition.valueType = valueType;
        condition.isSystemProperty = systemProperty;
        return condition;
    }
}
