/*
 * Answer-option bubble that also carries the first YouTube link found in the prompt text; the
 * factory prefers it over the image variant.
 */
package com.fendavan.sdk.instabot.balloons;

import com.fendavan.sdk.instabot.InstabotResponse;

import java.util.ArrayList;

public class MultipleChoiceWithVideoBalloon extends MultipleChoiceBalloon {
    public String youtubeUrl;

    public MultipleChoiceWithVideoBalloon(ArrayList<InstabotResponse.Data.ConversationTree.Action> actions, String youtubeUrl) {
        super(actions);
        this.youtubeUrl = youtubeUrl;
    }
}
