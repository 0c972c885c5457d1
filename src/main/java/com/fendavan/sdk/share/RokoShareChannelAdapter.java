/*
 * Feeds share channel icons to an adapter view. Each row is inflated from channel_item once and
 * reused through a ViewHolder, then shows the channel's drawable or else its first image URL,
 * loaded through the given ImageDownloadManager. Channels stay in the order addAll appended them.
 */
package com.fendavan.sdk.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.ImageDownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class RokoShareChannelAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Filled only by addAll, in insertion order with duplicates kept.
     */
    private List<RokoShareChannel> mList = new ArrayList<RokoShareChannel>();
    private ImageDownloadManager fetcher;

    public RokoShareChannelAdapter(Context context, ImageDownloadManager imageFetcher) {
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        fetcher = imageFetcher;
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
        // Row position serves as the ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means no row to reuse: inflate one and cache its ImageView in the tag
        // so reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.channel_item, parent, false
            );

            holder.image = convertView.findViewById(R.id.share_item_id);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RokoShareChannel item = mList.get(position);
        // A local drawable wins over the remote image; with neither, the image view is left as it
        // was.
        if (item.imageDrawable != null) {
            holder.image.setImageDrawable(item.imageDrawable);
        } else if (item.imageFileGroup != null &&  item.imageFileGroup.files != null && item.imageFileGroup.files.size() > 0){
            String imageFile = item.imageFileGroup.getFirstUrl();
            // A null first URL loads nothing.
            if ( imageFile != null){
                fetcher.loadImage(imageFile, holder.image);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }

    /**
     * Appends to the current items instead of replacing them.
     */
    public void addAll(Collection<RokoShareChannel> list){
        mList.addAll(list);
    }
}
