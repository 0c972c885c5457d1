/*
 * Serializable holder for a single objectId.
 */
package com.fendavan.sdk.account.model;

import java.io.Serializable;

public class DevelopmentCompany implements Serializable {
    private static final long serialVersionUID = 1L;
    public int objectId;
}
