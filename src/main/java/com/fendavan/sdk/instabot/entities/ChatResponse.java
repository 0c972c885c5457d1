package com.fendavan.sdk.instabot.entities;

import com.fendavan.sdk.base.BaseResponse;

/**
 * Response from server with chat data
 */
public class ChatResponse extends BaseResponse {

    /**
     * Chat payload of the response; its conversation holds the tree.
     */
    public Chat data;

} // end of ChatResponse class
