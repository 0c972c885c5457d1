/*
 * Builds the view holder for a multiple-choice balloon. The constructor sizes the item from the
 * styles repository, adds a divider decoration to the option list and creates one option adapter.
 * bind attaches that adapter on first use and then passes it each balloon. The holder keeps the
 * same adapter for its whole lifetime, so a recycled holder reuses it rather than creating a new
 * one.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceBalloon;
import com.fendavan.sdk.instabot.balloons.adapters.MultipleChoiceOptionAdapter;

/**
 * The option buttons of a multiple-choice balloon, one row per action, as wide as a configured
 * balloon. Subclasses add media above the options.
 */
public class MultipleChoiceBalloonHolder<T extends MultipleChoiceBalloon> extends BalloonHolder<T> {

    /**
     * Looked up once in the constructor; the layout must contain multiple_choice_recycler, or
     * setHasFixedSize below is called on null.
     */
    private RecyclerView recyclerView;
    private MultipleChoiceOptionAdapter adapter;

    public MultipleChoiceBalloonHolder(View itemView,
                                       InstabotStylesRepository stylesRepo,
                                       InstabotConversationAdapter.OnActionListener onActionListener) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.multiple_choice_recycler);
        // Tells RecyclerView that adapter changes never change the list's own size, so it can skip
        // relaying out itself when option rows change.
        recyclerView.setHasFixedSize(true);
        // Width and left margin are written into the item's existing layout params. The item view
        // must already hold MarginLayoutParams from being inflated with a parent, or this line or
        // the cast below fails.
        itemView.getLayoutParams().width = stylesRepo.getBalloonWidth();
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = stylesRepo.getSideMargin();
        // A divider under every option row, as in MultipleChoiceWithImageBalloonHolder.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Each divider spans the list's inner width, from its left padding to its right
                // padding.
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();

                for (int i = 0; i < parent.getChildCount(); i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The divider starts just below the child's bottom margin and is as tall as
                    // the drawable's intrinsic height. For example, a child ending at 120 px with
                    // no margin and a 2 px drawable gets a divider from 120 to 122.
                    final int top = child.getBottom() + params.bottomMargin;
                    Drawable divider = ContextCompat.getDrawable(parent.getContext(), R.drawable.divider);
                    divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                    divider.draw(c);
                }
            }
        });
        adapter = new MultipleChoiceOptionAdapter(stylesRepo, onActionListener);
    }

    @Override
    public void bind(T balloon, int position) {
        // Attached on first bind; later binds of this reused holder only swap the balloon.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        // From here on, the shared adapter's options follow the most recently bound balloon.
        adapter.setBalloon(balloon);
    }
}
