/*
 * Feeds the chat's balloon list to a RecyclerView: getItemViewType maps each Balloon subtype to an
 * int code, and onCreateViewHolder inflates the matching layout and builds its holder, passing
 * each holder only what it uses, such as the styles, the weak activity and RecyclerView
 * references, the action listener, the scroll listener or the adapter itself. addItems appends
 * balloons and reports the inserted range. The activity and RecyclerView are held weakly and can
 * be repointed, so one adapter can serve successive screens.
 */
package com.fendavan.sdk.instabot;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.balloons.Balloon;
import com.fendavan.sdk.instabot.balloons.ImageBalloon;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceBalloon;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceWithImageBalloon;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceWithVideoBalloon;
import com.fendavan.sdk.instabot.balloons.RichMediaBalloon;
import com.fendavan.sdk.instabot.balloons.TextBalloon;
import com.fendavan.sdk.instabot.balloons.UserTextBalloon;
import com.fendavan.sdk.instabot.balloons.VideoBalloon;
import com.fendavan.sdk.instabot.balloons.holders.BalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.ImageBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.MultipleChoiceBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.MultipleChoiceWithImageBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.MultipleChoiceWithVideoBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.RichMediaBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.TextBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.UserTextBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.VideoBalloonHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstabotConversationAdapter extends RecyclerView.Adapter<BalloonHolder> {

    public interface OnActionListener {
        void doActionForPosition(int position);
    }

    /**
     * View type codes; each code except 0 has a case in onCreateViewHolder.
     */
    static final int TEXT_BALLOON = 1;
    static final int IMAGE_BALLOON = 2;
    static final int MULTIPLE_CHOICE_BALLOON = 3;
    static final int RICH_MEDIA_BALLOON = 4;
    static final int VIDEO_BALLOON = 5;
    static final int MULTIPLE_CHOICE_WITH_IMAGE_BALLOON = 6;
    static final int MULTIPLE_CHOICE_WITH_VIDEO_BALLOON = 7;
    static final int USER_TEXT_BALLOON = 8;

    /**
     * The list only grows; balloons are appended by addItems and never removed here.
     */
    private List<Balloon> balloons = new ArrayList<>();
    private InstabotStylesRepository stylesRepo;
    /**
     * Weak references keep the adapter, which outlives a recreated screen, from holding a
     * destroyed activity or its views in memory.
     */
    private WeakReference<Activity> activity;
    private WeakReference<RecyclerView> recycler;
    private OnActionListener onActionListener;
    private final InstabotActivity.OnScrollRequestListener onScrollRequestListener;

    public RecyclerView getRecycler() {
        // Returns null once the referenced view has been collected; AddBalloonsTask checks for
        // this.
        return recycler.get();
    }

    public void setRecycler(RecyclerView recycler) {
        // Holders receive the reference object when they are created, so holders built earlier
        // keep the old reference after this swap.
        this.recycler = new WeakReference<>(recycler);
    }

    /**
     * Called with the new activity each time it is recreated, so new holders get the live one.
     */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public InstabotConversationAdapter(InstabotStylesRepository stylesRepo, Activity activity, final OnActionListener onActionListener, InstabotActivity.OnScrollRequestListener onScrollRequestListener) {
        this.stylesRepo = stylesRepo;
        this.activity = new WeakReference<>(activity);
        this.onActionListener = onActionListener;
        this.onScrollRequestListener = onScrollRequestListener;
    }

    @Override
    public BalloonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
        switch (viewType) {
            case TEXT_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_text_balloon_layout, parent, false);
                return new TextBalloonHolder(view, stylesRepo, activity, recycler, this, onScrollRequestListener);
            case IMAGE_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_image_balloon_layout, parent, false);
                return new ImageBalloonHolder(view, stylesRepo, activity, recycler);
            case MULTIPLE_CHOICE_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_multiple_choice_balloon_layout, parent, false);
                return new MultipleChoiceBalloonHolder(view, stylesRepo, onActionListener);
            case RICH_MEDIA_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_rich_media_balloon_layout, parent, false);
                return new RichMediaBalloonHolder(view, stylesRepo, activity, onActionListener);
            case VIDEO_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_video_balloon_layout, parent, false);
                return new VideoBalloonHolder(view, stylesRepo);
            case MULTIPLE_CHOICE_WITH_IMAGE_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_multiple_choice_with_image_balloon_layout, parent, false);
                return new MultipleChoiceWithImageBalloonHolder(view, stylesRepo, activity, recycler, onActionListener);
            case MULTIPLE_CHOICE_WITH_VIDEO_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_multiple_choice_with_video_balloon_layout, parent, false);
                return new MultipleChoiceWithVideoBalloonHolder(view, stylesRepo, onActionListener);
            case USER_TEXT_BALLOON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_user_balloon_layout, parent, false);
                return new UserTextBalloonHolder(view, stylesRepo);
        }

        // Reached only for a code without a case, such as 0 from getItemViewType.
        return null;
    }

    @Override
    public void onBindViewHolder(BalloonHolder holder, int position) {
        // Holders also get the position along with the balloon.
        holder.bind(balloons.get(position), position);
    }

    @Override
    public int getItemCount() {
        return balloons.size();
    }

    /**
     * The first matching instanceof decides, so the order matters: UserTextBalloon is tested
     * before TextBalloon, and the image and video multiple-choice types before the plain
     * MultipleChoiceBalloon, so a subtype is never reported as a type tested later.
     */
    public int getItemViewType(int position) {
        Balloon balloon = balloons.get(position);

        if (balloon instanceof UserTextBalloon) {
            return USER_TEXT_BALLOON;
        }

        if (balloon instanceof TextBalloon) {
            return TEXT_BALLOON;
        }

        if (balloon instanceof ImageBalloon) {
            return IMAGE_BALLOON;
        }

        if (balloon instanceof MultipleChoiceWithImageBalloon) {
            return MULTIPLE_CHOICE_WITH_IMAGE_BALLOON;
        }

        if (balloon instanceof MultipleChoiceWithVideoBalloon) {
            return MULTIPLE_CHOICE_WITH_VIDEO_BALLOON;
        }

        if (balloon instanceof MultipleChoiceBalloon) {
            return MULTIPLE_CHOICE_BALLOON;
        }

        if (balloon instanceof RichMediaBalloon) {
            return RICH_MEDIA_BALLOON;
        }

        if (balloon instanceof VideoBalloon) {
            return VIDEO_BALLOON;
        }


        // 0 has no layout in onCreateViewHolder, which then returns null for it.
        return 0;
    }

    public void addItems(Balloon... balloon) {
        // The old count is the first new index: with 5 balloons, adding 2 inserts at positions 5
        // and 6 and reports the range from 5 with length 2.
        int position = getItemCount();

        for (Balloon item : balloon) {
            // Each text balloon is stamped with the time it was added, before it reaches the list.
            if (item instanceof TextBalloon) {
                ((TextBalloon) item).addingTime = System.currentTimeMillis();
            }
        }

        balloons.addAll(Arrays.asList(balloon));
        // An empty array reports a range of length 0 and changes nothing.
        notifyItemRangeInserted(position, balloon.length);
    }
}
