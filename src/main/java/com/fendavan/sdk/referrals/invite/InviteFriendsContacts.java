/*
 * Shows a frameless full-screen dialog listing device contacts that have a phone number, lets the
 * user tick some, then opens an SMS app with an invite text. onCreateView builds the list if
 * READ_CONTACTS is held; otherwise, on Android M and later, it requests the permission and
 * onRequestPermissionsResult builds the list once it is granted. The invite button takes the
 * ticked contact ids from the adapter, looks up their numbers and asks RokoLinks for a referral
 * link. The SMS app is started only inside that link callback, after the dialog has already been
 * dismissed. The message prefix comes from the "inviteMessage" argument read in setArguments.
 */
package com.fendavan.sdk.referrals.invite;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendavan.invite_friend_module.R;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.links.ResponseCreateLink;
import com.fendavan.sdk.links.RokoLinkType;
import com.fendavan.sdk.links.RokoLinks;
import com.fendavan.sdk.share.RokoShareChannelType;
import com.fendavan.sdk.tools.RokoTools;

import java.util.List;
import java.util.Set;

/**
 * Dialog fragment that lets the user select one or several contacts and send them an SMS invite
 * with the user's referral code and a referral link.
 * */
public class InviteFriendsContacts extends DialogFragment {

    private static List<InviteFriendsContactModel> contactList;

    /**
     * SMS invite message
     */
    public String inviteMessage;
    /**
     * Kept in fields so the list can still be built after a later permission grant.
     */
    private View view;
    private ListView friendsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_NoActionBar);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invite_friends_layout, container, false);
        friendsList = view.findViewById(R.id.invite_friends_list);
        // Below M nothing is requested, so without the permission the list gets no adapter and
        // stays empty.
        if (RokoTools.hasReadContactsPermission(getActivity())) {
            setAdapterToFriendList(view, friendsList);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = {Manifest.permission.READ_CONTACTS};
            int requestCode = 1;
            // The code is not checked on return; onRequestPermissionsResult re-checks the
            // permission itself.
            requestPermissions(permissions, requestCode);
        }
        return view;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // A missing key leaves inviteMessage null, and the SMS then carries only the link.
        this.inviteMessage = bundle.getString("inviteMessage", null);
    }

    private void setAdapterToFriendList(View viewInbox, ListView friendsList) {
        // Keeps contacts whose HAS_PHONE_NUMBER is above 0, ordered by display name.
        String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > ?";
        Cursor cur = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, selection, new String[]{"0"}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // The from and to arrays are empty because the adapter binds each row itself in getView.
        final InviteFriendsCursorAdapter adapter = new InviteFriendsCursorAdapter(getActivity(), cur,
                new String[]{}, new int[]{}, 0);
        friendsList.setAdapter(adapter);

        viewInbox.findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelected hands over the adapter's own id set; dismiss runs at once, while the
                // SMS opens later from the link callback.
                sendSms(adapter.getSelected());
                dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is ignored; a denial simply leaves the list without an adapter.
        if (RokoTools.hasReadContactsPermission(getActivity())) {
            setAdapterToFriendList(view, friendsList);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The contacts cursor closes with the list that shows it; onCreateView queries a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (friendsList.getAdapter() != null) {
            ((InviteFriendsCursorAdapter) friendsList.getAdapter()).changeCursor(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void sendSms(Set<String> contacts) {
        // Emits one placeholder per selected id, for example three ids give "?,?,?". With no ids
        // nothing is added and the clause reads "in()".
        StringBuilder selectIds = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            if (i == contacts.size() - 1) {
                selectIds.append("?");
                break;
            }
            selectIds.append("?,");
        }
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in(" + selectIds.toString() + ")";
        // The ids become the selection arguments in the set's iteration order, one for each
        // placeholder.
        Cursor phoneCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, contacts.toArray(new String[]{}), null);

        // Each number is followed by ';', so two numbers give "smsto:5551;5552;".
        final StringBuilder smsUriBuilder = new StringBuilder("smsto:");
        int numberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        while (phoneCursor.moveToNext()) {
            smsUriBuilder.append(phoneCursor.getString(numberIndex)).append(";");
        }
        phoneCursor.close();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The dialog is dismissed before the link arrives, so the callback keeps its activity.
        final Activity activity = getActivity();

        // Requests a referral link for the SMS channel, tagged with the logged-in user's referral
        // code.
        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.SMS, RokoAccount.getLoginUser(getActivity()).referralCode, null, new RokoLinks.CallbackCreateLink() {
            @Override
            public void success(ResponseCreateLink response) {
                if (response.isSuccess()) {
                    // With inviteMessage "Join me" and code "ABC" the text becomes "Join me ABC"
                    // plus a newline and the link. Without inviteMessage it starts with that
                    // newline.
                    String smsText = "";
                    if (inviteMessage != null) {
                        smsText = inviteMessage + " " + RokoAccount.getLoginUser(getActivity()).referralCode;
                    }
                    if (response.data != null) {
                        smsText += "\n" + response.data.link;
                    }

                    // From KitKat the text is shared as plain text; the recipient URI built above
                    // is used only on the older path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, smsText);

                        // Without a default SMS app the intent stays unrestricted and the system
                        // picks a handler.
                        if (defaultSmsPackageName != null)
                            sendIntent.setPackage(defaultSmsPackageName);

                        activity.startActivity(sendIntent);

                    } else {
                        // Older versions open the smsto URI listing every selected number, with
                        // the text in the sms_body extra.
                        intent.putExtra("sms_body", smsText);
                        intent.setData(Uri.parse(smsUriBuilder.toString()));
                        activity.startActivity(intent);
                    }

                }
            }

            // A failed link request opens nothing, and the dialog is already gone.
            @Override
            public void failure(String message) {

            }
        });
    }
}
