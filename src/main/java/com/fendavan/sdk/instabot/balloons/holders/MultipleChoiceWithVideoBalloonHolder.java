package com.fendavan.sdk.instabot.balloons.holders;

import android.view.View;

import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceWithVideoBalloon;
import com.fendavan.sdk.instabot.balloons.VideoBalloon;

/**
 * The YouTube player of balloon.youtubeUrl above the option buttons. The player part is a
 * VideoBalloonHolder over the same item view, so it is set up and loaded the same way as a video
 * balloon.
 */
public class MultipleChoiceWithVideoBalloonHolder extends MultipleChoiceBalloonHolder<MultipleChoiceWithVideoBalloon> {

    private final VideoBalloonHolder videoHolder;

    public MultipleChoiceWithVideoBalloonHolder(View itemView,
                                                InstabotStylesRepository stylesRepo,
                                                InstabotConversationAdapter.OnActionListener onActionListener) {
        super(itemView, stylesRepo, onActionListener);
        videoHolder = new VideoBalloonHolder(itemView, stylesRepo);
    }

    @Override
    public void bind(MultipleChoiceWithVideoBalloon balloon, int position) {
        videoHolder.bind(new VideoBalloon(balloon.youtubeUrl), position);
        super.bind(balloon, position);
    }
}
