/*
 * Shows a bot text balloon beside an icon, styled with the repository's DIALOGUE style on every
 * bind. For the first second after a balloon is added, bind shows a typing indicator in place of
 * the masked text. It also schedules a UI-thread callback that marks the balloon animated, asks
 * the adapter to rebind the row and requests a scroll; that rebind then takes the text branch.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.MaskableFrameLayout;
import com.fendavan.sdk.instabot.balloons.TextBalloon;
import com.fendavan.sdk.tools.ThreadUtils;

import java.lang.ref.WeakReference;

public class TextBalloonHolder extends BalloonHolder<TextBalloon> {

    private final InstabotStylesRepository stylesRepo;

    public final WeakReference<Activity> activity;
    public final WeakReference<RecyclerView> recycler;
    public TextView textView;
    public final FrameLayout iconLayout;
    private ImageView typingView;
    private final InstabotConversationAdapter instabotConversationAdapter;
    private final InstabotActivity.OnScrollRequestListener onScrollRequestListener;
    private final MaskableFrameLayout mask;

    public TextBalloonHolder(View itemView,
                             InstabotStylesRepository stylesRepo,
                             WeakReference<Activity> activity,
                             WeakReference<RecyclerView> recycler,
                             InstabotConversationAdapter instabotConversationAdapter,
                             InstabotActivity.OnScrollRequestListener onScrollRequestListener) {
        super(itemView);
        this.stylesRepo = stylesRepo;
        this.activity = activity;
        this.recycler = recycler;
        this.instabotConversationAdapter = instabotConversationAdapter;
        textView = itemView.findViewById(R.id.balloonText);
        mask = itemView.findViewById(R.id.mask);
        iconLayout = itemView.findViewById(R.id.icon);
        typingView = itemView.findViewById(R.id.typingView);
        this.onScrollRequestListener = onScrollRequestListener;

        textView.getLayoutParams().width = stylesRepo.getBalloonWidth();
        final int instabotIconSize = (int) itemView.getContext().getResources().getDimension(R.dimen.instabot_icon_size);
        final int instabotIconRightMargin = (int) itemView.getContext().getResources().getDimension(R.dimen.instabot_icon_right_margin);
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = stylesRepo.getSideMargin() - instabotIconSize - instabotIconRightMargin;
    }

    public void bind(final TextBalloon balloon, final int position) {
        textView.setText(balloon.message);
        final long timeDiff = System.currentTimeMillis() - balloon.addingTime;
        // Typing is shown only for a balloon that is not yet animated and was added under 1000 ms
        // ago; an older unanimated balloon goes straight to its text. E.g. for a balloon added 300
        // ms ago, the callback fires after 700 ms, one second after it was added.
        if (!balloon.isAnimated && timeDiff < 1000) {
            typingView.setVisibility(View.VISIBLE);
            mask.setVisibility(View.GONE);
            ThreadUtils.runOnUiThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    balloon.isAnimated = true;
                    // The position is the one captured at bind time; the rebind runs the else
                    // branch because isAnimated is now true.
                    instabotConversationAdapter.notifyItemChanged(position);
                    onScrollRequestListener.onScrollRequest();
                }
            }, 1000 - timeDiff);
        } else {
            typingView.setVisibility(View.GONE);
            mask.setVisibility(View.VISIBLE);
        }
        stylesRepo.getStyle(InstabotStylesRepository.DIALOGUE).applyTo(getInstance());
    }

    private TextBalloonHolder getInstance() {
        return this;
    }
}
