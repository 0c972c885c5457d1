/*
 * Backs the invite dialog's channel grid and renders each channel as one icon. A drawable already
 * set on the channel comes first; otherwise the icon is loaded from the first URL of its image
 * file group, using the dialog's shared downloader. Item ids are list positions. setShareScheme
 * fills the list through addAll before attaching the adapter, and addAll does not notify
 * observers.
 */
package com.fendavan.sdk.referrals.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.base.RokoReferralsChannel;
import com.fendavan.sdk.http.ImageDownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InviteFriendsShareChannelAdapter extends BaseAdapter {
    private List<RokoReferralsChannel> mList;
    private LayoutInflater inflater;

    private ImageDownloadManager fetcher;

    public InviteFriendsShareChannelAdapter(ImageDownloadManager fetcher) {
        mList = new ArrayList<RokoReferralsChannel>();
        Context ctx = RokoMobi.getInstance().getApplicationContext();
        // The inflater comes from the application context rather than from the grid's own context.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fetcher = fetcher;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the item layout and cache its ImageView in a holder tag; recycled rows
        // reuse that holder and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.channel_item_referrals, parent, false);
            holder.image = convertView.findViewById(R.id.referrals_item_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RokoReferralsChannel channel = mList.get(position);
        if (channel.imageDrawable != null) {
            holder.image.setImageDrawable(channel.imageDrawable);
        } else if (channel.imageFileGroup != null && channel.imageFileGroup.files != null &&
                channel.imageFileGroup.files.size() > 0) {
            String imageFile = channel.imageFileGroup.getFirstUrl();
            if (imageFile != null) {
                fetcher.loadImage(imageFile, holder.image);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }

    /**
     * Adds to the existing list rather than replacing it, and does not call notifyDataSetChanged.
     */
    public void addAll(Collection<RokoReferralsChannel> list) {
        mList.addAll(list);
    }
}
