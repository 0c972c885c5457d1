/*
 * Holds a page of referred users and a totalCount; unlike the other responses, its toString leaves
 * out the BaseResponse text and prints null for a missing array.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

import java.util.Arrays;

public class ResponseReferredUsersList extends BaseResponse {

    public int totalCount;
    public ReferredUser[] data;

    @Override
    public String toString() {
        return "ResponseReferredUsersList{" +
                "totalCount=" + totalCount +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
