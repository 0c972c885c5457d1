/*
 * Answer-option bubble model; the option adapter clears isClickable on the first tap, which greys
 * every option from then on.
 */
package com.fendavan.sdk.instabot.balloons;

import com.fendavan.sdk.instabot.InstabotResponse;

import java.util.ArrayList;

public class MultipleChoiceBalloon extends Balloon {
    public ArrayList<InstabotResponse.Data.ConversationTree.Action> actions;
    public boolean isClickable = true;

    public MultipleChoiceBalloon(ArrayList<InstabotResponse.Data.ConversationTree.Action> actions) {
        this.actions = actions;
    }
}
