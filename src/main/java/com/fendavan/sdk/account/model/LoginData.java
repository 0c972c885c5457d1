/*
 * Login response payload carrying the user, the session key with its expiry, and referral data;
 * isSessionValid decides whether that session can still be used.
 */
package com.fendavan.sdk.account.model;

import android.text.TextUtils;

import com.fendavan.sdk.base.BasicResult;
import com.fendavan.sdk.referrals.ReferralProgram;
import com.fendavan.sdk.tools.TimeUtils;

public class LoginData extends BasicResult {
    public Data data;

    public class Data {
        public User user;
        public String sessionKey;
        public String sessionExpirationDate;
        public String currentDate;
        public ReferralProgram referralProgram;
    }

    /**
     * A non-empty key with no expiration date counts as valid. With an expiration date, the
     * session is valid only while the parsed expiry lies after the current time. Requires data to
     * be non-null.
     */
    public boolean isSessionValid() {
        if (!TextUtils.isEmpty(data.sessionKey)) {
            if (TextUtils.isEmpty(data.sessionExpirationDate)) {
                return true;
            } else {
                long expire = TimeUtils.parseTZ(data.sessionExpirationDate);
                return expire > System.currentTimeMillis();
            }
        }
        return false;
    }

}
