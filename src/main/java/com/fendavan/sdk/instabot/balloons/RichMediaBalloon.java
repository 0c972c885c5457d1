/*
 * Card carousel bubble model: one card per action, isClickable cleared after a tap, and position
 * used by RichMediaCardsAdapter as the card to scroll to.
 */
package com.fendavan.sdk.instabot.balloons;

import com.fendavan.sdk.instabot.InstabotResponse;

import java.util.ArrayList;

public class RichMediaBalloon extends Balloon {
    public ArrayList<InstabotResponse.Data.ConversationTree.Action> actions;
    public boolean isClickable = true;
    public int position;

    public RichMediaBalloon(ArrayList<InstabotResponse.Data.ConversationTree.Action> actions) {
        this.actions = actions;
    }
}
