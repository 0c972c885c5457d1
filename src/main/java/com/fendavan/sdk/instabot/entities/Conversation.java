/*
 * A conversation built from an InstabotResponse.Data, whose fields it inherits.
 */
package com.fendavan.sdk.instabot.entities;

import com.fendavan.sdk.instabot.InstabotResponse;

/**
 * Conversation object. Contains chat tree, messaging settings etc
 */
public class Conversation extends InstabotResponse.Data {

    public Conversation() {

    }

    /**
     * Copies ten fields by plain assignment, so object fields such as conversationTree stay shared
     * with the source rather than duplicated.
     */
    public Conversation(InstabotResponse.Data other) {
        this.objectId = other.objectId;
        this.name = other.name;
        this.applicationName = other.applicationName;
        this.status = other.status;
        this.isSentToUser = other.isSentToUser;
        this.messageStyle = other.messageStyle;
        this.conversationTree = other.conversationTree;
        this.isSentLimitReached = other.isSentLimitReached;
        this.sendPerUserLimit = other.sendPerUserLimit;
        this.sentCount = other.sentCount;
    }

} // end of Conversation class
