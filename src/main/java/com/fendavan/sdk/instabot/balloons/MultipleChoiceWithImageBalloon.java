/*
 * Answer-option bubble that also carries an image URL; the factory uses it when a multiple-choice
 * prompt has an image but no YouTube link.
 */
package com.fendavan.sdk.instabot.balloons;

import com.fendavan.sdk.instabot.InstabotResponse;

import java.util.ArrayList;

public class MultipleChoiceWithImageBalloon extends MultipleChoiceBalloon {
    public String url;

    public MultipleChoiceWithImageBalloon(ArrayList<InstabotResponse.Data.ConversationTree.Action> actions, String url) {
        super(actions);
        this.url = url;
    }
}
