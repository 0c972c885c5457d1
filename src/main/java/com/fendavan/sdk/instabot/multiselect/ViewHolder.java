/*
 * Holds a chip's views: the inflated root, which is cast to FrameLayout so the chip layout's root
 * must be one, and its chip_text label.
 */
package com.fendavan.sdk.instabot.multiselect;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendavan.sdk.R;

class ViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout container;
    public TextView text;

    public ViewHolder(View itemView) {
        super(itemView);
        this.container = (FrameLayout) itemView;
        this.text = itemView.findViewById(R.id.chip_text);
    }
}
