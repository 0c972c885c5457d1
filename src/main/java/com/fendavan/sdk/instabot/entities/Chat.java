package com.fendavan.sdk.instabot.entities;

import com.fendavan.sdk.base.BaseObject;

/**
 * Main result in getting chat data
 */
public class Chat extends BaseObject {

    /**
     * Conversation carried by this result; ChatResponse holds this object in its data field.
     */
    public Conversation conversation;

} // end of Chat class
