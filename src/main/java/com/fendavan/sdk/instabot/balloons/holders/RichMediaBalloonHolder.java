/*
 * Shows a rich media balloon as a nested RecyclerView of cards that snap through StartSnapHelper.
 * The constructor pads the list by the side margin, spaces the cards with a decoration and builds
 * one cards adapter. Bind attaches that adapter on first use and pushes the new balloon into it.
 * Each snap writes the chosen card index back into the balloon and asks the adapter to update card
 * darkness.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.StartSnapHelper;
import com.fendavan.sdk.instabot.balloons.RichMediaBalloon;
import com.fendavan.sdk.instabot.balloons.adapters.RichMediaCardsAdapter;

import java.lang.ref.WeakReference;

public class RichMediaBalloonHolder extends BalloonHolder<RichMediaBalloon> implements StartSnapHelper.OnSnapListener {

    private RecyclerView recyclerView;
    private RichMediaCardsAdapter richMediaCardsAdapter;

    public RichMediaBalloonHolder(View itemView,
                                  InstabotStylesRepository stylesRepo,
                                  WeakReference<Activity> activity,
                                  InstabotConversationAdapter.OnActionListener onActionListener) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.rich_media_recycler);
        recyclerView.setPadding(stylesRepo.getSideMargin(), 0, stylesRepo.getSideMargin(), 0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        final int margin = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.instabot_rich_media_card_margin);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = parent.getChildLayoutPosition(view);
                outRect.left = margin;
                outRect.right = margin;
                if (position == 0) {
                    outRect.left = 0;
                } else if (position == richMediaCardsAdapter.getItemCount() - 1) {
                    outRect.right = 0;
                }
            }
        });
        StartSnapHelper snapHelper = new StartSnapHelper(this);
        snapHelper.attachToRecyclerView(recyclerView);
        richMediaCardsAdapter = new RichMediaCardsAdapter(stylesRepo, activity, new WeakReference<>(recyclerView), onActionListener);
    }

    @Override
    public void bind(RichMediaBalloon balloon, int position) {
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(richMediaCardsAdapter);
        richMediaCardsAdapter.updateBalloon(balloon);
    }

    @Override
    public void onSnap(int oldPosition, int newPosition) {
        // The snapped index is stored on the balloon model itself rather than in this reused
        // holder.
        richMediaCardsAdapter.getBalloon().position = newPosition;
        ((RichMediaCardsAdapter) recyclerView.getAdapter()).setItemsDarkness(recyclerView, true);
    }
}
