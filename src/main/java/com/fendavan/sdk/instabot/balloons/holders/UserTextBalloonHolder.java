/*
 * Shows the user's own text balloon: bind sets the message, then applies the repository's
 * USER_DIALOGUE style to the holder, so the styling is redone on every reuse.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.view.View;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.balloons.UserTextBalloon;

public class UserTextBalloonHolder extends BalloonHolder<UserTextBalloon> {

    private InstabotStylesRepository stylesRepo;

    public TextView textView;

    public UserTextBalloonHolder(View itemView, InstabotStylesRepository stylesRepo) {
        super(itemView);
        textView = itemView.findViewById(R.id.balloonText);
        this.stylesRepo = stylesRepo;
    }

    @Override
    public void bind(UserTextBalloon balloon, int position) {
        textView.setText(balloon.message);
        stylesRepo.getStyle(InstabotStylesRepository.USER_DIALOGUE).applyTo(this);
    }
}
