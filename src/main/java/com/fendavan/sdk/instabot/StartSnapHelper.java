package com.fendavan.sdk.instabot;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps the card whose start edge is nearest to the list's start (after padding) onto that start,
 * and reports through OnSnapListener when a scroll ends on another card than it started from.
 */
public class StartSnapHelper extends LinearSnapHelper {

    public interface OnSnapListener {
        void onSnap(int oldPosition, int newPosition);
    }

    private final OnSnapListener onSnapListener;
    private OrientationHelper horizontalHelper;
    private int scrollStartPosition = RecyclerView.NO_POSITION;

    public StartSnapHelper(OnSnapListener onSnapListener) {
        this.onSnapListener = onSnapListener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                View snapView = findSnapView(layoutManager);
                int position = snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
                // The current state, not newState: the snap scroll this helper starts on idle
                // is already settling by the time later listeners hear of that idle.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    // Only the first state after rest marks where the scroll started.
                    if (scrollStartPosition == RecyclerView.NO_POSITION) {
                        scrollStartPosition = position;
                    }
                } else {
                    if (scrollStartPosition != RecyclerView.NO_POSITION && position != RecyclerView.NO_POSITION
                            && position != scrollStartPosition) {
                        onSnapListener.onSnap(scrollStartPosition, position);
                    }
                    scrollStartPosition = RecyclerView.NO_POSITION;
                }
            }
        });
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int lastPosition = layoutManager.getItemCount() - 1;
        // Once the last card is wholly in view the list cannot scroll further, so the last card
        // counts as snapped instead of pulling the list back to an earlier start.
        if (lastPosition >= 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == lastPosition) {
            return layoutManager.findViewByPosition(lastPosition);
        }

        OrientationHelper helper = getHorizontalHelper(layoutManager);
        int start = helper.getStartAfterPadding();
        View closestChild = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(helper.getDecoratedStart(child) - start);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
