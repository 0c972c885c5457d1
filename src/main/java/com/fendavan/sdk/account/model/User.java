package com.fendavan.sdk.account.model;

import com.fendavan.sdk.referrals.ReferralProgram;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user as the back end describes it; RokoAccount keeps it inside LoginData.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String userType;
    public String referralCode;
    public ReferralProgram referralProgram;
    public Map<String, Object> customProperties = new HashMap<String, Object>();
}
