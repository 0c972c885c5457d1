/*
 * Shows the actions of one RichMediaBalloon as a strip of cards, each with a button, a description
 * and an image loaded through LoadTask. updateBalloon swaps the balloon, and after the next layout
 * it recomputes the dimming and scrolls to the balloon's stored position. setItemsDarkness dims,
 * pauses and disables cards that are not fully inside the list, and undims, plays and enables the
 * rest. A tap on a card disables the whole balloon and reports the card index to the
 * OnActionListener.
 */
package com.fendavan.sdk.instabot.balloons.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.http.imageloader.DiskCache;
import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotResponse;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.LoadTask;
import com.fendavan.sdk.instabot.balloons.RichMediaBalloon;
import com.fendavan.sdk.instabot.gif.GifView;

import java.lang.ref.WeakReference;

public class RichMediaCardsAdapter extends RecyclerView.Adapter<RichMediaCardsAdapter.RichMediaCardHolder> {
    /**
     * Fade time in milliseconds for the dimming overlay.
     */
    private static final int DARKENING_DURATION = 150;

    /**
     * These are weak references; the constructor dereferences recycler, so it must still be set
     * when the adapter is created.
     */
    private final WeakReference<Activity> activity;
    private final WeakReference<RecyclerView> recycler;
    private RichMediaBalloon balloon;
    private InstabotStylesRepository stylesRepo;
    private InstabotConversationAdapter.OnActionListener onActionListener;
    /**
     * Alpha of the overlay on cards that are not fully visible, read from a float dimension
     * resource.
     */
    private float transparency;

    public RichMediaCardsAdapter(InstabotStylesRepository stylesRepo,
                                 WeakReference<Activity> activity,
                                 WeakReference<RecyclerView> recycler,
                                 InstabotConversationAdapter.OnActionListener onActionListener) {
        this.stylesRepo = stylesRepo;
        this.activity = activity;
        this.recycler = recycler;
        this.onActionListener = onActionListener;
        TypedValue typedValue = new TypedValue();
        recycler.get().getContext().getResources()
                .getValue(R.dimen.instabot_rich_media_card_transparency, typedValue, true);
        transparency = typedValue.getFloat();
    }

    @Override
    public RichMediaCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rich_media_card, parent, false);
        RichMediaCardHolder holder = new RichMediaCardHolder(v);
        // Cards are balloonWidth wide. The border and dark overlay are balloonWidth by the card
        // height, and the image is a balloonWidth square.
        holder.itemView.getLayoutParams().width = stylesRepo.getBalloonWidth();
        holder.border.getLayoutParams().width = stylesRepo.getBalloonWidth();
        holder.border.getLayoutParams().height = stylesRepo.getRichMediaCardHeight();
        holder.darkBackground.getLayoutParams().width = stylesRepo.getBalloonWidth();
        holder.darkBackground.getLayoutParams().height = stylesRepo.getRichMediaCardHeight();
        holder.image.getLayoutParams().width = stylesRepo.getBalloonWidth();
        holder.image.getLayoutParams().height = stylesRepo.getBalloonWidth();
        return holder;
    }

    @Override
    public void onBindViewHolder(RichMediaCardHolder holder, final int position) {
        final InstabotResponse.Data.ConversationTree.Action data = balloon.actions.get(position);
        stylesRepo.getStyle(InstabotStylesRepository.RICH_MEDIA_CARD).applyTo(holder);
        holder.button.setText(data.buttonText);
        holder.description.setText(data.cardDescription);
        // The gradient behind the description appears only when there is text.
        if (TextUtils.isEmpty(data.cardDescription))
            holder.description.setBackground(null);
        else
            holder.description.setBackgroundResource(R.drawable.gradient_d);

        // The image view's tag holds its current LoadTask. A new load starts only when the view
        // has no task or its key differs, so rebinding the same card keeps its image.
        LoadTask loadTask = (LoadTask) holder.image.getTag();
        if (holder.image.getTag() == null || !loadTask.getKey().equals(itemKey(data.cardImage.url))) {
            // Stopping and clearing first keeps a recycled view from showing the previous card's
            // image.
            if (loadTask != null) loadTask.stop();
            holder.image.clear();
            loadTask = new LoadTask(data.cardImage.url, holder.image,
                    stylesRepo.getBalloonWidth(), stylesRepo.getBalloonWidth(), DiskCache.getInstance()) {
                @Override
                protected String buildKey() {
                    // The key is the url plus the width twice, e.g. url u and width 300 give
                    // u300300.
                    return itemKey(data.cardImage.url);
                }
                @Override
                protected boolean check() {
                    // Compares this task with the current tag of image, which stops matching once
                    // the view has been given another task.
                    return equals(image.getTag());
                }
            };
            holder.image.setTag(loadTask);
            loadTask.load();
        }

        if (balloon.isClickable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the shared balloon and rebinding grays every card's button, not
                    // only the tapped one.
                    balloon.isClickable = false;
                    notifyDataSetChanged();
                    onActionListener.doActionForPosition(position);
                }
            });
        } else {
            holder.button.setTextColor(Color.GRAY);
            holder.itemView.setOnClickListener(null);
        }
    }

    private String itemKey(String url) {
        return url + stylesRepo.getBalloonWidth() + stylesRepo.getBalloonWidth();
    }

    @Override
    public int getItemCount() {
        return balloon.actions.size();
    }

    /**
     * The balloon classes do not override equals, so only a new instance is applied. A scroll is
     * planned only when both the old and new balloons exist and their positions differ.
     */
    public void updateBalloon(final RichMediaBalloon balloon) {
        if (this.balloon == null || !this.balloon.equals(balloon)) {
            final boolean needToScroll = balloon != null
                    && this.balloon != null
                    && balloon.position != this.balloon.position;
            this.balloon = balloon;
            notifyDataSetChanged();

            // Posting waits until the rebind has laid out the children. Darkness is then
            // recomputed 100 ms later without animation, and the list jumps to the stored position
            // if needed.
            recycler.get().post(new Runnable() {
                @Override
                public void run() {
                    recycler.get().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setItemsDarkness(recycler.get(), false);
                        }
                    }, 100);
                    if (needToScroll)
                        recycler.get().scrollToPosition(balloon.position);
                }
            });
        }
    }

    public RichMediaBalloon getBalloon() {
        return balloon;
    }

    public void setItemsDarkness(RecyclerView recyclerView, boolean needToUseAnimation) {
        if (recyclerView == null) return;
        // Children are placed relative to the list, so its edges are 0 and its width.
        int start = 0;
        int end = recyclerView.getWidth();
        // Loops over child indices below the item count and skips indices that have no child view.
        for (int j = 0; j != getItemCount(); ++j) {
            View item = recyclerView.getChildAt(j);
            if (item != null) {
                int itemStart = item.getLeft();
                int itemEnd = item.getRight();
                View darkBack = item.findViewById(R.id.dark_background);
                GifView gifView = item.findViewById(R.id.image);
                // A card counts as visible only when both of its edges lie within the list. For
                // example, in a 1000 px list a card from -50 to 250 is dimmed, while one from 100
                // to 400 is not.
                boolean visible = itemStart >= start && itemEnd <= end;
                if (visible) {
                    item.setClickable(true);
                    // Alpha is changed only when it differs from the target, so repeated calls do
                    // not restart the fade.
                    if (darkBack.getAlpha() != 0) {
                        if (needToUseAnimation) {
                            ObjectAnimator.ofFloat(darkBack, View.ALPHA,
                                    darkBack.getAlpha(), 0.0f).setDuration(DARKENING_DURATION).start();
                        } else darkBack.setAlpha(0);
                    }
                    if (gifView != null && !gifView.isPlaying())
                        gifView.play();
                } else {
                    // Cards that are not fully visible also stop taking taps and pause their GIF.
                    item.setClickable(false);
                    if (gifView != null && gifView.isPlaying())
                        gifView.pause();
                    if (darkBack.getAlpha() != transparency) {
                        if (needToUseAnimation) {
                            ObjectAnimator.ofFloat(darkBack, View.ALPHA,
                                    darkBack.getAlpha(), transparency).setDuration(DARKENING_DURATION).start();
                        } else darkBack.setAlpha(transparency);
                    }
                }
            }
        }
    }

    /**
     * Holds the card's subviews; setItemsDarkness looks up the same image and dark_background ids
     * directly on the child views.
     */
    public class RichMediaCardHolder extends RecyclerView.ViewHolder {
        public TextView button;
        GifView image;
        TextView description;
        View border;
        View darkBackground;

        RichMediaCardHolder(View v) {
            super(v);
            button = v.findViewById(R.id.button);
            image = v.findViewById(R.id.image);
            description = v.findViewById(R.id.description);
            border = v.findViewById(R.id.border);
            darkBackground = v.findViewById(R.id.dark_background);
        }
    }
}
