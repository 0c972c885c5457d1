/*
 * Shows a full-screen referral invite dialog whose colours, texts, close and done controls and
 * channel grid come from a share scheme. The scheme is either set on the public field before
 * showing or fetched from the portal when onCreateView finds it null. Tapping a channel maps it to
 * InviteFriendsShareChannelType and calls send, then dismisses the dialog. For email, SMS,
 * Facebook and Twitter, send first asks RokoLinks for a referral link built on the logged-in
 * user's referral code, then builds the message and passes an intent to RokoIntentUtil, whose
 * RokoShareAction callback logs a "_ROKO.Share.Shared" event. Copy only puts the referral code on
 * the clipboard.
 */
package com.fendavan.sdk.referrals.invite;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoReferralsChannel;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.links.ResponseCreateLink;
import com.fendavan.sdk.links.RokoLinkType;
import com.fendavan.sdk.links.RokoLinks;
import com.fendavan.sdk.referrals.RokoReferrals;
import com.fendavan.sdk.share.RokoShareAction;
import com.fendavan.sdk.share.RokoShareChannelType;
import com.fendavan.sdk.tools.RokoColorUtils;
import com.fendavan.sdk.tools.RokoIntentUtil;
import com.fendavan.sdk.tools.RokoTools;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Callers may fill the public fields after constructing the dialog and before it is shown;
 * onCreateView and the send paths read them then.
 */
public class InviteFriendsShare extends DialogFragment {

    /**
     * A null value here makes onCreateView fetch the scheme from the portal, and the fetch stores
     * its result back into this field. send reads it directly, so a channel can only be sent once
     * a scheme is present.
     */
    public InviteFriendsShareScheme referralsShareScheme;
    public InviteFriendsScheme inviteFriendsScheme;
    public Bitmap backgroundImage;
    public String displayMessage;
    /**
     * When non-empty, addLink appends this to the text of the email, SMS, Facebook and Twitter
     * messages; copy never uses it.
     */
    public String contentURL;
    /**
     * Extra caller text inserted after the channel's body text, followed by a newline, whenever it
     * is non-empty.
     */
    public String text;
    /**
     * Attached as EXTRA_STREAM in email only. It is put after preview.fileUri under the same key,
     * so it replaces that attachment when both are set.
     */
    public Uri image;
    public RokoReferrals referralsManager;
    protected View view;
    protected ImageButton mClose;
    protected TextView mCloseTxt;
    protected LinearLayout mDoneLayout;
    protected Button mCancel;
    protected ImageButton mCancelImg;
    protected LinearLayout mBackground;
    protected ImageView mMessageViewthumbnail;
    protected TextView mMessageViewText;
    protected TextView mPrompt;
    protected GridView mChannelGridView;
    protected boolean shouldLoadSchemeFromPortal = false;

    /**
     * The application context from RokoMobi, taken in onCreate; the link callbacks use it for
     * resources, the clipboard, the logged-in account and the share utilities, and setShareScheme
     * uses it to build thumbnails.
     */
    private Context context;
    /**
     * Created in onCreate, so it exists before onCreateView. The channel adapter receives the same
     * instance, so icons and scheme images load through one downloader.
     */
    private ImageDownloadManager fetcher;
    private InviteFriendsShareChannelAdapter adapter;
    private Set<InviteFriendsShareChannelType> excludeChannelLink = new HashSet<>();
    /**
     * Appended to the configured apiUrl to form the GET address for the share scheme.
     */
    private static final String SHARE_PAGE_SETTINGS = "/referrals/settings/share";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent, title-less theme lets the inflated layout supply the whole
        // visible dialog, including its background.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        fetcher = new ImageDownloadManager(3);
        // This runs before onCreateView, so context is ready before the first setShareScheme call,
        // which needs it to build the preview thumbnail.
        context = RokoMobi.getInstance().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        view = inflater.inflate(R.layout.referrals_share_layout, null);
        mClose = view.findViewById(R.id.share_close);
        mCloseTxt = view.findViewById(R.id.share_close_text);
        mDoneLayout = view.findViewById(R.id.share_cancel_layout);
        mCancel = view.findViewById(R.id.share_cancel);
        mCancelImg = view.findViewById(R.id.share_cancel_img);
        mBackground = view.findViewById(R.id.share_bg);
        mMessageViewthumbnail = view.findViewById(R.id.message_view_thumbnail);
        mMessageViewText = view.findViewById(R.id.message_view_text);
        mPrompt = view.findViewById(R.id.prompt_view_text);
        mChannelGridView = view.findViewById(R.id.share_channel);
        // The close icon, close text, done button and done icon all share one listener, and each
        // of them only dismisses the dialog.
        mClose.setOnClickListener(onClick);
        mCancel.setOnClickListener(onClick);
        mCancelImg.setOnClickListener(onClick);
        mCloseTxt.setOnClickListener(onClick);

        // Without a scheme the view is returned at once and styled later, when the fetch succeeds.
        // Until then setShareScheme has not run, so no channels are shown and mBackground keeps
        // the visibility set in the layout.
        if (referralsShareScheme == null) {
            loadShareSchemeFromPortal(new ShareSchemeCallback() {
                @Override
                public void success(final InviteFriendsShareScheme shareScheme) {
                    Activity activity = getActivity();
                    // The HTTP callback can arrive after the fragment has left its activity; in
                    // that case getActivity() is null and the scheme is stored but never applied
                    // to the view.
                    if (null != activity) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setShareScheme(shareScheme);
                            }
                        });
                    }
                }
            });
        } else {
            setShareScheme(referralsShareScheme);
        }
        return view;
    }

    /**
     * Issues a GET to apiUrl plus the share-settings path and parses the body into the wrapper
     * class. It stores the wrapper's data field and passes it to the callback. On failure it only
     * logs the status code, so the callback is never called.
     */
    void loadShareSchemeFromPortal(final ShareSchemeCallback callback) {
        String url = RokoMobi.getSettings().apiUrl + SHARE_PAGE_SETTINGS;
        RokoHttp.GET(url, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i("loadShareSchemeFromPortal", "success: " + response.body);
                ReferralsShareSettingsWithApiStatus item =
                        Json.parse(response.body, ReferralsShareSettingsWithApiStatus.class);
                // Stored before the callback runs, so send can use the scheme even while
                // setShareScheme is still queued on the UI thread.
                referralsShareScheme = item.data;
                callback.success(referralsShareScheme);
            }

            @Override
            public void failure(Response response) {
                Log.i("loadShareSchemeFromPortal", "failure: " + response.code);
            }
        });
    }

    /**
     * Applies a scheme to the views already found in onCreateView, so it must run after
     * onCreateView and on the UI thread. A null scheme skips all styling but still reaches the
     * final step that shows the background.
     */
    protected void setShareScheme(InviteFriendsShareScheme settings) {
        if (null != settings) {
            if (settings.backgroundColor != null) {
                mBackground.setBackgroundColor(RokoColorUtils.getColor(settings.backgroundColor));
            }
            Preview preview = settings.preview;
            if (preview != null) {
                mPrompt.setText(preview.promptText);
                if (preview.promptTextFont != null) {
                    // Font sizes are applied in scaled pixels, so a size of 16 becomes 16sp and
                    // follows the user's text-size setting.
                    mPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.promptTextFont.size);
                    mPrompt.setTextColor(RokoColorUtils.getColor(preview.promptTextFont.color));
                }
                mMessageViewText.setText(preview.staticText);
                if (preview.staticTextFont != null) {
                    mMessageViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.staticTextFont.size);
                    mMessageViewText.setTextColor(RokoColorUtils.getColor(preview.staticTextFont.color));
                }
                // The thumbnail source is chosen in order. In static mode, a file group with at
                // least one file loads its first URL. Otherwise a previewUri becomes a local
                // thumbnail built by RokoTools with the arguments 240 and 400. If neither applies,
                // the thumbnail's visibility is left as the layout set it.
                if (preview.useStaticMode && preview.staticImageFileGroup != null
                        && preview.staticImageFileGroup.files != null
                        && preview.staticImageFileGroup.files.size() > 0) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    fetcher.loadImage(preview.staticImageFileGroup.getFirstUrl(), mMessageViewthumbnail);
                } else if (preview.previewUri != null) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    mMessageViewthumbnail.setImageBitmap(RokoTools.createImageThumb(preview.previewUri, 240, 400, context));
                }
            }
            Navigation navigation = settings.navigation;
            if (navigation != null) {
                // Close control cases: enabled with text shows only the text view, styled from
                // closeButtonTextFont; enabled with an image shows only the image button, using a
                // supplied drawable first and otherwise the first URL of
                // closeButtonImageFileGroup; disabled hides both.
                if (navigation.closeButtonEnabled) {
                    if (navigation.useTextForCloseButton) {
                        mClose.setVisibility(View.GONE);
                        mCloseTxt.setVisibility(View.VISIBLE);
                        mCloseTxt.setText(navigation.closeButtonText);
                        mCloseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.closeButtonTextFont.size);
                        mCloseTxt.setTextColor(RokoColorUtils.getColor(navigation.closeButtonTextFont.color));
                    } else {
                        mClose.setVisibility(View.VISIBLE);
                        mCloseTxt.setVisibility(View.GONE);
                        if (navigation.closeButtonDrawable != null) {
                            mClose.setImageDrawable(navigation.closeButtonDrawable);
                        } else {
                            fetcher.loadImage(navigation.closeButtonImageFileGroup.getFirstUrl(), mClose);
                        }
                    }
                } else {
                    mClose.setVisibility(View.GONE);
                    mCloseTxt.setVisibility(View.GONE);
                }
                // The done control follows the same pattern as close, but it has no drawable
                // option, and when disabled the whole done layout is hidden.
                if (navigation.doneButtonEnabled) {
                    mDoneLayout.setVisibility(View.VISIBLE);
                    if (navigation.useTextForDoneButton) {
                        mCancelImg.setVisibility(View.GONE);
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(navigation.doneButtonText);
                        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.doneButtonTextFont.size);
                        mCancel.setTextColor(RokoColorUtils.getColor(navigation.doneButtonTextFont.color));
                    } else {
                        mCancel.setVisibility(View.GONE);
                        mCancelImg.setVisibility(View.VISIBLE);
                        fetcher.loadImage(navigation.doneButtonImageFileGroup.getFirstUrl(), mCancelImg);
                    }
                } else {
                    mDoneLayout.setVisibility(View.GONE);
                }
            }
            // Only enabled channels are shown. With none, no adapter is set and the grid keeps
            // whatever adapter it had.
            List<RokoReferralsChannel> channels = settings.getEnabledChannels();
            if (channels != null && channels.size() > 0) {
                adapter = new InviteFriendsShareChannelAdapter(fetcher);
                adapter.addAll(channels);
                mChannelGridView.setAdapter(adapter);
                mChannelGridView.setOnItemClickListener(new RokoReferralsChannelItemClickListener());
                // The column count equals the channel count, so every channel sits in one row; for
                // example, four enabled channels give a grid of four columns and one row.
                mChannelGridView.setNumColumns(adapter.getCount());
            }
        }
        // Runs whether or not settings was null, so the dialog body becomes visible after any
        // call.
        mBackground.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InviteFriendsShare.this.dismiss();
        }
    };

    /**
     * Creates a dialog with no scheme, so showing it always triggers the portal fetch in
     * onCreateView.
     */
    public static void show(Activity activity) {
        InviteFriendsShare dialog = new InviteFriendsShare();
        dialog.show(activity.getFragmentManager(), "roko_referrals_share");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * send only starts asynchronous link requests, and their callbacks use the application context
     * and fields rather than views, so the dialog is dismissed right after send returns.
     */
    private class RokoReferralsChannelItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // The item's channelType string is mapped to the enum, and an unrecognised string
            // gives null, which send ignores.
            RokoReferralsChannel channel = (RokoReferralsChannel) parent.getItemAtPosition(position);
            send(getChannelType(channel));
            dismiss();
        }
    }

    /**
     * Returns null for a channel type string the enum does not know, and send then treats the tap
     * as a no-op.
     */
    private InviteFriendsShareChannelType getChannelType(RokoReferralsChannel channel) {
        return InviteFriendsShareChannelType.getByString(channel.channelType);
    }

    /**
     * Requires referralsShareScheme to be loaded. COPY ignores the looked-up channel, while the
     * other types read its texts. A null type, as for a channel type this SDK does not know,
     * sends nothing.
     */
    public void send(InviteFriendsShareChannelType type) {
        if (type == null) {
            return;
        }
        // The channel is looked up again in the scheme by its type string, so each send method
        // reads the scheme's texts for that type.
        RokoReferralsChannel channel = referralsShareScheme.getChannel(type.getTypeAsString());
        switch (type) {
            case EMAIL:
                sendMail(channel);
                break;
            case COPY:
                copyToClipboard();
                break;
            case FACEBOOK:
                sendFacebook(channel);
                break;
            case SMS:
                sendSMS(channel);
                break;
            case TWITTER:
                sendTwitter(channel);
                break;
        }
    }

    /**
     * Builds the email body in this order: header plus newline, bodyText rendered from HTML,
     * caller text plus newline, the created link, contentURL through addLink, a newline, then
     * footer plus newline. Every text part is optional, and the subject comes from subjectText.
     * The intent is built only when link creation reports success.
     */
    private void sendMail(final RokoReferralsChannel channel) {

        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.EMAIL,
                RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {
                    @Override
                    public void success(final ResponseCreateLink response) {

                        if (response.isSuccess()) {

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(Intent.EXTRA_SUBJECT, channel.subjectText);
                            CharSequence body = "";
                            if (channel.headerText != null) {
                                body = TextUtils.concat(body, channel.headerText + "\n");
                            }
                            if (channel.bodyText != null) {
                                body = TextUtils.concat(body, Html.fromHtml(channel.bodyText));
                            }
                            if (!TextUtils.isEmpty(text)) {
                                body = TextUtils.concat(body, text, "\n");
                            }
                            if (response.data != null) {
                                body = body + response.data.link;
                            }
                            body = addLink(body, getChannelType(channel));
                            body = TextUtils.concat(body, "\n");
                            if (channel.footerText != null) {
                                body = TextUtils.concat(body, channel.footerText + "\n");
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, body);
                            // preview is dereferenced without a check, so this path expects a
                            // scheme that has a preview.
                            if (referralsShareScheme.preview.fileUri != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, referralsShareScheme.preview.fileUri);
                            }
                            if (image != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, image);
                            }

                            String title = context.getResources().getString(R.string.sendMailTitle);
                            RokoIntentUtil.shareViaEmail(context, title, intent, new RokoShareAction() {
                                @Override
                                public void doAction() {
                                    // The created link's objectId is recorded as the event's
                                    // deepLinkId, which ties the logged share to that link.
                                    shareCompleteForChannel(getChannelType(channel), response.data.objectId);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(String response) {

                    }
                });
    }

    /**
     * Builds the SMS text from header, body and caller text, each followed by a newline, then the
     * link and contentURL. For example, header "Hi", body "Join", no caller text, link "L" and
     * contentURL "U" give "\nHi\nJoin\nLU\n". Unlike email, bodyText is used as plain text, not
     * parsed as HTML.
     */
    private void sendSMS(final RokoReferralsChannel channel) {

        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.SMS,
                RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {
                    @Override
                    public void success(final ResponseCreateLink response) {

                        if (response.isSuccess()) {

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            CharSequence smsBody = "";
                            if (channel.headerText != null) {
                                smsBody = channel.headerText + "\n";
                            }
                            if (channel.bodyText != null) {
                                smsBody = smsBody + channel.bodyText + "\n";
                            }
                            if (!TextUtils.isEmpty(text)) {
                                smsBody = TextUtils.concat(smsBody, text, "\n");
                            }
                            if (response.data != null) {
                                smsBody = smsBody + response.data.link;
                            }
                            smsBody = addLink(smsBody, getChannelType(channel));

                            // the text is set under several keys so that different SMS apps pick it up
                            intent.putExtra(Intent.EXTRA_TEXT, smsBody);
                            intent.putExtra("sms_body", smsBody);
                            // An empty subject is put under a plain "subject" key alongside the
                            // body keys.
                            intent.putExtra("subject", "");

                            RokoIntentUtil.shareViaSms(context, "Share on SMS", intent, new RokoShareAction() {
                                @Override
                                public void doAction() {
                                    shareCompleteForChannel(getChannelType(channel), response.data.objectId);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(String response) {

                    }
                });
    }

    private void sendFacebook(final RokoReferralsChannel channel) {

        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.FACEBOOK,
                RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {
                    @Override
                    public void success(final ResponseCreateLink response) {

                        if (response.isSuccess()) {

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            String mime = "text/plain";

                            if (referralsShareScheme.preview.fileUri != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, referralsShareScheme.preview.fileUri);
                                mime = "image/*";
                            } else {
                                CharSequence body = channel.bodyText == null ? "" : channel.bodyText;
                                if (!TextUtils.isEmpty(text)) {
                                    body = TextUtils.concat(body, text, "\n");
                                }
                                if (response.data != null) {
                                    body = body + response.data.link;
                                }
                                body = addLink(body, getChannelType(channel));

                                intent.putExtra(Intent.EXTRA_TEXT, body);
                            }

                            String title = context.getResources().getString(R.string.sendFaceBookTitle);
                            RokoIntentUtil.shareViaFaceBook(context, title, intent, mime, new RokoShareAction() {
                                @Override
                                public void doAction() {
                                    shareCompleteForChannel(getChannelType(channel), response.data.objectId);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(String response) {

                    }
                });
    }

    /**
     * bodyText serves as both the subject and the start of the body. The body gets a newline after
     * bodyText, then caller text, the link and contentURL, and the preview file is attached as a
     * stream when present.
     */
    private void sendTwitter(final RokoReferralsChannel channel) {

        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.TWITTER,
                RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {
                    @Override
                    public void success(final ResponseCreateLink response) {

                        if (response.isSuccess()) {

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);
                            CharSequence body = channel.bodyText == null ? "" : channel.bodyText + "\n";
                            if (!TextUtils.isEmpty(text)) {
                                body = TextUtils.concat(body, text, "\n");
                            }
                            if (response.data != null) {
                                body = body + response.data.link;
                            }
                            body = addLink(body, getChannelType(channel));

                            intent.putExtra(Intent.EXTRA_TEXT, body);
                            if (referralsShareScheme.preview.fileUri != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, referralsShareScheme.preview.fileUri);
                            }

                            String title = context.getResources().getString(R.string.sendTwitterTitle);
                            RokoIntentUtil.shareViaTwitter(context, title, intent, new RokoShareAction() {
                                @Override
                                public void doAction() {
                                    shareCompleteForChannel(getChannelType(channel), response.data.objectId);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(String response) {

                    }
                });
    }

    /**
     * When contentURL is non-empty, returns a newline, the content, contentURL and another
     * newline; for example, "abc" with contentURL "u" becomes "\nabcu\n". When contentURL is null
     * or empty, the content is returned unchanged.
     */
    private CharSequence addLink(CharSequence content, InviteFriendsShareChannelType channelType) {

        if (!TextUtils.isEmpty(contentURL)) {
            if (!excludeChannelLink.contains(channelType)) {
                content = TextUtils.concat("\n", content, contentURL, "\n");
            } else {
                content = TextUtils.concat("\n", content, contentURL, "\n");
            }
        }
        return content;
    }

    /**
     * Copies only the logged-in user's referral code, with no link created, and shows a toast. No
     * share event is logged for this path.
     */
    private void copyToClipboard() {

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is the clip's label; the clipboard content is the referral code
        // alone.
        ClipData data = ClipData.newPlainText("roko_referral_code", RokoAccount.getLoginUser(context).referralCode);
        cm.setPrimaryClip(data);
        Toast.makeText(context, R.string.toast_on_share_copy, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs one share event carrying the referral code as contentId, a fixed referral content type,
     * the channel's type string and the link object id. type must be non-null, because its string
     * is read directly.
     */
    protected void shareCompleteForChannel(InviteFriendsShareChannelType type, String deepLinkId) {
        Event event = new Event("_ROKO.Share.Shared")
                .set("contentId", RokoAccount.getLoginUser(context).referralCode)
                .set("contentType", "_ROKO.Referral")
                .set("channelName", type.getTypeAsString())
                .set("deepLinkId", deepLinkId);
        RokoLogger.addEvents(event);
    }

    /**
     * Has only a success method, so a failed fetch has no way to reach the caller.
     */
    interface ShareSchemeCallback {
        void success(InviteFriendsShareScheme shareScheme);
    }

    /**
     * Mirrors the JSON returned by the share-settings endpoint; only data is read, and
     * apiStatusCode is parsed but never checked.
     */
    static class ReferralsShareSettingsWithApiStatus implements Serializable {
        public String apiStatusCode;
        public InviteFriendsShareScheme data;
    }
}
