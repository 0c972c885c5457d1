/*
 * Response wrapper whose payload is a LoginData.
 */
package com.fendavan.sdk.account.model;

import com.fendavan.sdk.base.BasicResult;

public class LoginResult extends BasicResult {

    public LoginData data;

}
