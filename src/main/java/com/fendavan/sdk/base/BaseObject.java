/*
 * Serializable base for models identified by a numeric objectId, which stays 0 when the
 * no-argument constructor is used.
 */
package com.fendavan.sdk.base;

import java.io.Serializable;

public class BaseObject implements Serializable {
    private static final long serialVersionUID = -4997613538177367619L;

    public long objectId;

    public BaseObject() {}

    public BaseObject(long objectId) {
        this.objectId = objectId;
    }

    @Override
    public String toString() {
        return "objectId: " + objectId;
    }
}
