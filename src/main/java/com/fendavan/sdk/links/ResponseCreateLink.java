/*
 * Response for link creation: BasicResult plus a data object holding the objectId and the link.
 */
package com.fendavan.sdk.links;

import com.fendavan.sdk.base.BasicResult;

import java.io.Serializable;

public class ResponseCreateLink extends BasicResult implements Serializable {
    public Data        data;
 
    public class Data {
        public String      objectId;
        public String      link;
    }
}
