/*
 * Shows a multiple-choice balloon: a square image above a nested RecyclerView of options separated
 * by drawn dividers. The constructor builds the option adapter once from the styles and the action
 * listener. Bind loads the image through RokoImageLoader with the disk cache, attaches the adapter
 * the first time, and then hands it the current balloon. A reused holder therefore keeps one
 * adapter and only swaps its data.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendavan.sdk.R;
import com.fendavan.sdk.http.imageloader.DiskCache;
import com.fendavan.sdk.http.imageloader.RokoImageLoader;
import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceWithImageBalloon;
import com.fendavan.sdk.instabot.balloons.adapters.MultipleChoiceOptionAdapter;

import java.lang.ref.WeakReference;

public class MultipleChoiceWithImageBalloonHolder extends BalloonHolder<MultipleChoiceWithImageBalloon> {

    private final WeakReference<Activity> activity;
    private final WeakReference<RecyclerView> recycler;
    private ImageView image;
    private RecyclerView recyclerView;
    private MultipleChoiceOptionAdapter adapter;

    public MultipleChoiceWithImageBalloonHolder(View itemView,
                                                InstabotStylesRepository stylesRepo,
                                                WeakReference<Activity> activity,
                                                WeakReference<RecyclerView> recycler,
                                                final InstabotConversationAdapter.OnActionListener onActionListener) {
        super(itemView);
        this.activity = activity;
        this.recycler = recycler;
        image = itemView.findViewById(R.id.image);
        recyclerView = itemView.findViewById(R.id.multiple_choice_recycler);
        recyclerView.setHasFixedSize(true);
        // Row width and left margin come from the same styles as the other balloons, so the
        // choices line up with the image above them.
        itemView.getLayoutParams().width = stylesRepo.getBalloonWidth();
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = stylesRepo.getSideMargin();
        // The image is forced square at the balloon width, and its layout params are replaced with
        // LinearLayout ones.
        image.setLayoutParams(new LinearLayout.LayoutParams(stylesRepo.getBalloonWidth(), stylesRepo.getBalloonWidth()));
        // Draws a divider under every visible option, spanning the list's width inside its
        // padding. It paints in onDraw and adds no item offsets, so no extra space is reserved for
        // the line.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;

                    // The drawable is looked up again for each child, and its intrinsic height
                    // gives the line thickness; e.g. a child ending at 120 with a 2 px divider
                    // gets bounds from 120 to 122.
                    Drawable divider = ContextCompat.getDrawable(itemView.getContext(), R.drawable.divider);
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }

        });
        adapter = new MultipleChoiceOptionAdapter(stylesRepo, onActionListener);
    }

    @Override
    public void bind(MultipleChoiceWithImageBalloon balloon, int position) {
        // The recycler and row position are passed to the loader along with the image view; both
        // Activity and recycler are read from their weak references at bind time.
        RokoImageLoader.with(activity.get())
                .cache(DiskCache.getInstance())
                .withRecyclerView(recycler.get())
                .withPosition(position)
                .load(balloon.url)
                .into(image);

        // The adapter is set only once, so rebinding does not replace the option list's adapter;
        // setBalloon below then supplies the new data.
        if (recyclerView.getAdapter() == null){
            recyclerView.setAdapter(adapter);
        }
        adapter.setBalloon(balloon);
    }
}
