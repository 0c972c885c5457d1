/*
 * Binds contact rows to a list item with a name and a checkbox, and tracks which contacts the user
 * has ticked. The selection is kept in a set of contact id strings rather than in the views, so
 * recycled rows show the right state. InviteFriendsContacts reads that set through getSelected
 * when the invite button is pressed.
 */
package com.fendavan.sdk.referrals.invite;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fendavan.invite_friend_module.R;

import java.util.HashSet;
import java.util.Set;

class InviteFriendsCursorAdapter extends SimpleCursorAdapter {

    private Context context;
    private Set<String> selectedIds = new HashSet<>();
    private int nameId;
    private int contactIdId;

    public InviteFriendsCursorAdapter(Context context, Cursor c, String[] from, int[] to, int flags) {
        super(context, R.layout.invite_friends_item_view, c, from, to, flags);
        this.context = context;
        // Column positions are looked up once from the initial cursor and reused for every row.
        this.nameId = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        this.contactIdId = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
        c.moveToFirst();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView is overridden, so the cursor must be moved here by hand; newView is used only to
        // inflate the row.
        getCursor().moveToPosition(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = newView(context, getCursor(), parent);
            holder = new ViewHolder();
            holder.friendSelected = convertView.findViewById(R.id.friend_selected);
            holder.friendInfo = convertView.findViewById(R.id.friend_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.friendInfo.setText (String.format("%s", getCursor().getString(nameId)));

        final String contactId = getCursor().getString(contactIdId);
        // The state comes from the id set because a recycled view may still show another row's
        // tick.
        holder.friendSelected.setChecked(selectedIds.contains(contactId));
        // The checkbox and the whole row toggle the same id. The listeners are replaced on each
        // bind, so they always refer to the row now shown.
        holder.friendSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.contains(contactId)) {
                    selectedIds.remove(contactId);
                    holder.friendSelected.setChecked(false);
                } else {
                    selectedIds.add(contactId);
                    holder.friendSelected.setChecked(true);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.contains(contactId)) {
                    selectedIds.remove(contactId);
                    holder.friendSelected.setChecked(false);
                } else {
                    selectedIds.add(contactId);
                    holder.friendSelected.setChecked(true);
                }
            }
        });
        return convertView;
    }



    private class ViewHolder{
        TextView friendInfo;
        CheckBox friendSelected;
    }

    /**
     * Returns the live set, so later taps still change what the caller holds.
     */
    public Set<String> getSelected() {
        return selectedIds;
    }
}
