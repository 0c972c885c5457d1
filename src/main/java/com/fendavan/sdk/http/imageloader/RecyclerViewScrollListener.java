package com.fendavan.sdk.http.imageloader;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Remembers the RecyclerView it scrolls (RecyclerView also reports a layout that changes the
 * shown rows as a scroll) so that isVisible can check the rows on screen.
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private WeakReference<RecyclerView> recyclerView;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.recyclerView = new WeakReference<RecyclerView>(recyclerView);
    }

    /**
     * True when a laid-out child shows that adapter position, and also before the list has ever
     * been laid out, when nothing is known yet.
     */
    public boolean isVisible(int position) {
        RecyclerView recycler = recyclerView == null ? null : recyclerView.get();
        if (recycler == null) return true;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (recycler.getChildAdapterPosition(recycler.getChildAt(i)) == position) return true;
        }
        return false;
    }
}
