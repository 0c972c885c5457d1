/*
 * Shows the actions of one MultipleChoiceBalloon as tappable option rows. setBalloon must supply a
 * balloon before the list is laid out, because the item count and binding both read
 * balloon.actions. A tap disables the whole balloon, rebinds every row so that all rows turn gray,
 * and reports the tapped index to the OnActionListener.
 */
package com.fendavan.sdk.instabot.balloons.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.InstabotConversationAdapter;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.balloons.MultipleChoiceBalloon;

public class MultipleChoiceOptionAdapter
        extends RecyclerView.Adapter<MultipleChoiceOptionAdapter.MultipleChoiceOptionHolder> {

    private MultipleChoiceBalloon balloon;
    private InstabotStylesRepository stylesRepo;
    private InstabotConversationAdapter.OnActionListener onActionListener;

    public MultipleChoiceOptionAdapter(InstabotStylesRepository stylesRepo,
                                       InstabotConversationAdapter.OnActionListener onActionListener) {
        this.stylesRepo = stylesRepo;
        this.onActionListener = onActionListener;
    }

    @Override
    public MultipleChoiceOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.instabot_multiple_choice_option_layout, parent, false);
        return new MultipleChoiceOptionHolder(v);
    }

    @Override
    public void onBindViewHolder(MultipleChoiceOptionHolder holder, final int position) {
        // The style is applied first, so the gray color set for a spent balloon overrides it.
        stylesRepo.getStyle(InstabotStylesRepository.MULTIPLE_CHOICE).applyTo(holder);
        holder.textView.setText(balloon.actions.get(position).buttonText);
        if (balloon.isClickable) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives on the balloon, not on the row, so options stay disabled
                    // after rows are recycled or the balloon is bound again.
                    balloon.isClickable = false;
                    notifyDataSetChanged();
                    // position is the index captured at bind time, which matches the tapped entry
                    // in balloon.actions.
                    onActionListener.doActionForPosition(position);
                }
            });
        } else {
            holder.textView.setTextColor(Color.GRAY);
            holder.textView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return balloon.actions.size();
    }

    public void setBalloon(MultipleChoiceBalloon balloon) {
        // The balloon classes do not override equals, so only a different instance triggers a
        // rebind; passing the same object again keeps the current rows.
        if (this.balloon == null || !this.balloon.equals(balloon)) {
            this.balloon = balloon;
            notifyDataSetChanged();
        }
    }

    public class MultipleChoiceOptionHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        MultipleChoiceOptionHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.option_text);
        }
    }

}
