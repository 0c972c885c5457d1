/*
 * Models the server's list of event actions. Each action names the event that triggers it, carries
 * an optional notification, promo campaign or conversation, a date window, and conditions on event
 * or system properties. isTimeInRange checks the window, and the Condition getters return
 * lowercased fields so matching ignores case.
 */
package com.fendavan.sdk.analytics;

import android.text.TextUtils;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.instabot.InstabotResponse;
import com.fendavan.sdk.tools.RokoTimeTools;

import java.util.ArrayList;
import java.util.List;

public class ResponseEventActions extends BaseResponse {

    private static final long serialVersionUID = 8963400457957748883L;

    public List<EventAction> data = new ArrayList<>();

    public static class EventAction extends BaseObject {

        private static final long serialVersionUID = -2185230928253033342L;

        public String type;
        public String eventName;
        public BaseObject notification;
        public PromoCampaign promoCampaign;
        public String startDate;
        public String endDate;
        public String startSendTime;
        public String endSendTime;
        public InstabotResponse.Data conversation;

        public List<Condition> conditions = new ArrayList<>();

        /**
         * Checks the window against the current time.
         */
        public boolean isTimeInRange() {
            return isTimeInRange(System.currentTimeMillis());
        }

        /**
         * The window opens at startDate plus the startSendTime offset and closes at endDate plus
         * endSendTime. When endSendTime is missing, the offset parsed from "23:59:59" is used
         * instead. A missing startDate or endDate leaves that side open, and both ends are
         * inclusive.
         */
        public boolean isTimeInRange(long time) {
            if (!TextUtils.isEmpty(startDate)) {
                long start = RokoTimeTools.parseTZ(startDate);
                if (!TextUtils.isEmpty(startSendTime)) {
                    start += RokoTimeTools.parseHMS(startSendTime);
                }
                if (start > time) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(endDate)) {
                long end = RokoTimeTools.parseTZ(endDate);
                if (!TextUtils.isEmpty(endSendTime)) {
                    end += RokoTimeTools.parseHMS(endSendTime);
                } else {
                    end += RokoTimeTools.parseHMS("23:59:59");
                }
                if (end < time) {
                    return false;
                }
            }
            return true;
        }
    }

    public static class PromoCampaign extends BaseObject {
        public String promoCode;
        public String refInfo;
        public String status;
    }

    /**
     * One test on a property: value is compared according to valueType. isSystemProperty selects
     * settings instead of the event's properties as the source.
     */
    public static class Condition {
        public String property;
        public String operator;
        public String value;
        public String valueType;
        public boolean isSystemProperty;

        /**
         * Each getter lowercases its field, so it throws NullPointerException when that field is
         * null.
         */
        public String getProperty(){
            return property.toLowerCase();
        }

        public String getOperator(){
            return operator.toLowerCase();
        }

        public String getValue(){
            return value.toLowerCase();
        }

        public String getValueType(){
            return valueType.toLowerCase();
        }
    }

}
