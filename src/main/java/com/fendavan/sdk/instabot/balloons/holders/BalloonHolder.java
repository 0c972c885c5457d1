/*
 * Base for chat view holders: subclasses find their views once when built, then bind fills them
 * from one balloon of type T and its row position each time the row is reused.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fendavan.sdk.instabot.balloons.Balloon;

public abstract class BalloonHolder<T extends Balloon> extends RecyclerView.ViewHolder {

    public BalloonHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);
}
