/*
 * Builds share messages for email, SMS, Facebook and Twitter from a share scheme fetched from the
 * portal, hands them to RokoIntentUtil, and logs Open, Shared and Close analytics events through
 * RokoLogger. Construction starts a settings load, and shareWithChannelType loads again if
 * shareScheme is still null before send picks the per-channel builder by type. Each builder joins
 * the scheme's header, body and footer with customChannelTexts or text and the contentURL, and its
 * completion action calls shareCompleteForChannel. That method logs a plain Shared event, or, when
 * contentURL is set, first resolves the URL's path as a vanity link so the event can carry
 * referral or promo data. The copy channel instead puts the logged-in user's referral code on the
 * clipboard.
 */
package com.fendavan.sdk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.account.model.User;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.callbacks.LogOnOnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.links.ResponseVanityLink;
import com.fendavan.sdk.tools.RokoIntentUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RokoShare {
    private static final String TAG = "RokoShare";

    /**
     * Reported as recipientsCount only in the referral Shared event; the plain and promo events
     * don't carry it.
     */
    public int recipientsCount = 1;

    /**
     * Required: getPropertyForEvents and both show methods throw RokoNoContentIdException when it
     * is null or empty.
     */
    public String contentId;
    public String linkId;
    /**
     * When non-empty, addLink appends it to every built message, and shareCompleteForChannel
     * resolves it as a vanity link before logging.
     */
    public String contentURL;
    /**
     * Email subject when the channel takes its subject from the source; also the event title,
     * where contentURL stands in if this is null.
     */
    public String contentTitle;
    /**
     * Attached as EXTRA_STREAM after the scheme preview, so it replaces the preview; it also sets
     * the event content type to image.
     */
    public Uri image; // data for sharing on channel
    public Uri videoData;
    public Uri pdfData;
    /**
     * Used in a channel's message only when customChannelTexts has no non-empty entry for that
     * channel.
     */
    public String text;
    /**
     * Read only by promoSharedWithChannelType; getPropertyForEvents derives its own content type
     * from text and image.
     */
    public String contentType;
    public Uri preview; //preview for sharing
    /**
     * Filled from the settings answer; send reads it without a null check, and the email, Facebook
     * and Twitter builders also dereference its preview, so it must be loaded before a channel is
     * sent.
     */
    public  RokoShareScheme shareScheme;
    /**
     * Per-channel replacement for text; an empty string counts as unset because the builders test
     * entries with TextUtils.isEmpty.
     */
    public Map<RokoShareChannelType, String> customChannelTexts = new HashMap<RokoShareChannelType, String>();

    /**
     * Picks the referral settings endpoint over the share settings one. A load's answer is kept
     * only while this still has the value that load was sent with.
     */
    protected volatile boolean referral = false;

    private boolean loading = false;
    private long shareBeginTime;
    private Set<RokoShareChannelType> excludeChannelLink = new HashSet<RokoShareChannelType>();
    private List<String> recipientsForEmail = new ArrayList<String>();
    private List<String> recipientsForSms = new ArrayList<String>();

    /**
     * Set by send; shareClose reports it as the channel name, and while nothing has been sent the
     * Close event has no channel name.
     */
    private RokoShareChannelType lastSendChannelType;

    @Deprecated
    public RokoShare(Context context, String contentId){
        // The context argument is not used.
        this(contentId);
    }
    /**
     * Starts a settings load with no callback, so its answer only fills shareScheme. The referral
     * field still holds its initial false here, so this first load always asks the share endpoint,
     * and a subclass that turns referral on afterwards makes that answer be dropped.
     */
    public RokoShare(String contentId){
        this.contentId = contentId;
        loadSchemeFromPortal();
    }

    /**
     * Sends only once a scheme is at hand: with none yet it loads one and sends from the success
     * callback, which reads the field that load has just set. If the load fails, or its answer is
     * dropped because referral changed, nothing is sent.
     */
    private void shareWithChannelType(final RokoShareChannelType type){
        if (shareScheme == null) {
            loadSchemeFromPortal(new Callback(){
                @Override
                public void failure(Response msg) {
                    new LogOnOnFailureCallback(TAG).failure(msg);
                }
                @Override
                public void success(RokoShareScheme shareScheme) {
                    send(type);}
                });
        }else { send(type);}
    }

    /**
     * Update parameter of iShareChannel for Share Channel object
     * @param text user text
     * @param channelType .RokoShareChannelType channel type email, Facebook, SMS, tweeter
     */
    public void setTextForShareChannel(String text, RokoShareChannelType channelType){
        // Replaces any earlier text for that channel; an empty text lets the builder fall back to
        // text.
        customChannelTexts.put(channelType, text);
    }

    /**
     * Don't add link for Share Channel object
     * @param channelType .RokoShareChannelType channel type email, Facebook, SMS, tweeter
     */
    private void excludeLinkForShareChannel(RokoShareChannelType channelType){
        excludeChannelLink.add(channelType);
    }
     /**
     *  Set Addresses for Share Channel object
     * @param recipients Addresses to share
     * @param channelType .RokoShareChannelType channel type email, Facebook, SMS, tweeter
     */
    private void setRecipientsForChannel(Collection<String> recipients, RokoShareChannelType channelType){
        // Only email and SMS keep recipient lists; each call replaces the whole list, and any
        // other channel type is ignored.
        if (RokoShareChannelType.EMAIL.equals(channelType)){
            recipientsForEmail.clear();
            recipientsForEmail.addAll(recipients);
        } else if (RokoShareChannelType.SMS.equals(channelType)){
            recipientsForSms.clear();
            recipientsForSms.addAll(recipients);
        }
    }
     /**
     *  Retreive Addresses for Share Channel object
     * @param channelType .RokoShareChannelType channel type email, Facebook, SMS, tweeter
     * @return Addresses to share
     */
    private List<String> recipientsForChannel(RokoShareChannelType channelType){
        // Email and SMS return the stored lists themselves; other types get a fresh empty list, so
        // changes to it are not kept.
        if (RokoShareChannelType.EMAIL.equals(channelType)){
            return recipientsForEmail;
        } else if (RokoShareChannelType.SMS.equals(channelType)){
            return recipientsForSms;
        } else{
            return new ArrayList<String>();
        }
    }

    protected void loadSchemeFromPortal(){
        loadSchemeFromPortal(null);
    }
    protected void loadSchemeFromPortal(final Callback callback) {
        Call<ShareSettingsWithApiStatus,Response> responseCall = null;
        // The endpoint is chosen from referral at call time, and that value is captured so the
        // success handler can recognise an answer whose mode no longer matches.
        final boolean sentReferral = referral;
        if(referral) {
            responseCall = client().loadReferralSettings();
        } else {
            responseCall = client().loadShareSettings();
        }

        responseCall.onSuccess(new OnSuccessCallback<ShareSettingsWithApiStatus>() {
            @Override
            public void success(ShareSettingsWithApiStatus resp) {
                // Example: a load sent with referral false whose answer arrives after referral
                // became true returns here, leaving shareScheme as it was and skipping the
                // callback.
                if (referral != sentReferral) return;
                // Stored before the callback runs, so the callback may read either shareScheme or
                // its argument.
                shareScheme = resp.data;
                if (callback != null) {
                    callback.success(shareScheme);
                }
            }
        }).onFailure(callback);
    }


    /**
     * Logs the Open event without a channel name; throws if contentId is missing.
     */
    protected void shareBegin() {
        shareBeginTime = System.currentTimeMillis();
        Map<String,Object> parameters = getPropertyForEvents(null);
        RokoLogger.addEvents(new Event(ROKOShareOpenEvent, parameters));
    }
    /**
     * Reports the channel most recently passed to send as channelName.
     */
    protected void shareClose() {
        Map<String,Object> parameters = getPropertyForEvents(lastSendChannelType);
        RokoLogger.addEvents(new Event(ROKOShareCloseEvent, parameters));
    }

    /**
     * Resolves the vanity link behind contentURL through the deep-linking API and logs a Shared
     * event shaped by what the link carries: a referral code, a promo code, or neither. A path
     * that can't be built or an API failure falls back to the plain event with the caller's
     * parameters.
     */
    private void shareCompleteAsDeeplink(final Map  parameters){
        String param = "";
        try {
            URL myUrl = new URL(contentURL);
            String file = myUrl.getFile();
            // The isEmpty test keeps substring(1) from running on an empty path, where it would
            // throw.
            param = URLEncoder.encode(file.isEmpty() ? file : file.substring(1), "UTF-8");
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A malformed contentURL, or one without a path, leaves param empty, so a plain Shared
        // event is logged without a lookup.
        if (param.length() > 0) {
            String apiUrl = RokoMobi.getSettings().apiUrl +
                  "/deeplinking/links/getByVanityLinkCmd?link=" +param +"&resolve=channel";

            RokoHttp.GET(apiUrl, new HashMap<String, String>(), new ResponseCallback() {

                @Override
                public void success(Response response) {
                    ResponseVanityLink res = Json.parse(response.body, ResponseVanityLink.class);
                    Map<String, Object> deeplinkParameters = new HashMap<String, Object> ();

                    // The channel name comes from the resolved link, not from the channel the
                    // share went out on.
                    deeplinkParameters.put(ROKOShareChannelNameKey, res.data.channel.name);

                    // The referral event is built in a new map, so the caller's title and URL are
                    // not carried over; the referral code is reported as contentId and the link's
                    // objectId as deepLinkId.
                    if (res.data.referralCode != null) {
                        deeplinkParameters.put(ROKOShareContentIdKey, res.data.referralCode);
                        deeplinkParameters.put(ROKOShareContentTypeKey, ROKOShareReferralCodeTypeValue);
                        deeplinkParameters.put(ROKOShareDeepLinkIdKey, res.data.objectId);
                        deeplinkParameters.put(ROKOShareRecipientsCountKey, recipientsCount);

                        Event event = new Event(ROKOShareSharedEvent, deeplinkParameters);
                        RokoLogger.addEvents(event);
                    } else if (res.data.promoCode != null){
                        deeplinkParameters.put(ROKOShareContentIdKey, res.data.objectId);
                        deeplinkParameters.put(ROKOShareContentTypeKey, "_ROKO.Promo");
                        deeplinkParameters.put(ROKOShareContentTitleKey, res.data.promoCode);

                        Event event = new Event(ROKOShareSharedEvent, deeplinkParameters);
                        RokoLogger.addEvents(event);
                    } else  {
                        // With neither code, the caller's parameters are kept with only the
                        // content type replaced, so the picked channel stays in the event.
                        parameters.put(ROKOShareContentTypeKey, "_ROKO.DeepLink");
                        shareCompleteAsShare(parameters);
                    }
                }
                @Override
                public void failure(Response response) {
                    // Logs the status and body, then still records the share with the caller's
                    // parameters.
                    Log.e(TAG, "failure " + response.code + " " + response.body);
                    shareCompleteAsShare(parameters);
                }
            });
        } else {
            shareCompleteAsShare(parameters);
        }
    }

    private void shareCompleteAsShare(Map parameters) {
        Event event = new Event(ROKOShareSharedEvent, parameters);
        RokoLogger.addEvents(event);
    }

    private static final String ROKOShareOpenEvent = "_ROKO.Share.Open";
    private static final String ROKOShareSharedEvent = "_ROKO.Share.Shared";
    private static final String ROKOShareCloseEvent = "_ROKO.Share.Close";
    private static final String ROKOPromoSharedEvent = "_ROKO.Promo.Shared";

    private static final String ROKOShareChannelNameKey = "channelName";
    private static final String ROKOShareContentIdKey = "contentId";
    private static final String ROKOShareContentTypeKey = "contentType";
    private static final String ROKOShareContentTitleKey = "contentTitle";
    private static final String ROKOShareContentUrlKey = "contentURL";
    private static final String ROKOShareDeepLinkIdKey = "deepLinkId";
    private static final String ROKOShareTimeSpentKey = "Time spent";
    private static final String ROKOShareRecipientsCountKey = "recipientsCount";
    private static final String ROKOShareReferralCodeTypeValue = "_ROKO.Referral";

    /**
     * Throws when contentId is missing. The title falls back to contentURL, and the content type
     * is set from text, then overwritten by image: with both set it is _ROKO.Image, with neither
     * it is left out.
     */
    private Map<String, Object> getPropertyForEvents(RokoShareChannelType channelType ){
        if (TextUtils.isEmpty(contentId))
            throw new RokoNoContentIdException("ContentId must be set to share content");

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(ROKOShareContentIdKey, contentId);
        if (channelType != null)
            parameters.put(ROKOShareChannelNameKey, channelType.getTypeAsString());

        if (contentTitle != null) {
            parameters.put(ROKOShareContentTitleKey, contentTitle);
        }else if (contentURL != null){
            parameters.put(ROKOShareContentTitleKey, contentURL);
        }
        if (contentURL != null){
            parameters.put(ROKOShareContentUrlKey, contentURL);
        }

        if (text != null) {
            parameters.put(ROKOShareContentTypeKey,  "_ROKO.Text");
        }
        if (image != null) {
            parameters.put(ROKOShareContentTypeKey,  "_ROKO.Image");
        }
        return parameters;
    }

    /**
     * Builds the parameters first, so a missing contentId throws before any lookup; only a
     * non-null contentURL takes the vanity-link path.
     */
    public void shareCompleteForChannel(RokoShareChannelType channelType) {
        Map<String, Object> parameters = getPropertyForEvents(channelType);

        if (contentURL == null) {
            shareCompleteAsShare(parameters);
        } else  {
            shareCompleteAsDeeplink(parameters);
        }
    }

    /**
     * Unlike getPropertyForEvents this neither checks contentId nor falls back to contentURL for
     * the title, so null values can go into the map; channelType must not be null.
     */
    protected void promoSharedWithChannelType(RokoShareChannelType channelType) {
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put(ROKOShareContentIdKey, contentId);
        parameters.put(ROKOShareContentTitleKey, contentTitle);
        parameters.put(ROKOShareContentTypeKey, contentType);
        parameters.put(ROKOShareChannelNameKey, channelType.getTypeAsString());

        Event event = new Event(ROKOShareSharedEvent, parameters);
        RokoLogger.addEvents(event);
    }

    protected void send(RokoShareChannelType channel){
        // A channel type this SDK does not know sends nothing.
        if (channel == null) {
            return;
        }
        // Add here all channels
        lastSendChannelType = channel ;
        // getChannel runs for every type, COPY included, which ignores the result; shareScheme
        // must already be loaded here.
        final RokoShareChannel shareChannel = shareScheme.getChannel(channel.getTypeAsString());

        switch (channel) {
            case EMAIL: sendMail(shareChannel); break;
            // COPY logs no Shared event, since copyToClipboard takes no completion action.
            case COPY: copyToClipboard(); break;
            case FACEBOOK: sendFacebook(shareChannel); break;
            case SMS: sendSMS(shareChannel); break;
            case TWITTER: sendTwitter(shareChannel); break;
        }
    }

    /**
     * Builds the email as header line, the body rendered from HTML, the custom or plain text line,
     * the link from addLink, a newline, then the footer line.
     */
    private void sendMail(final RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, channel.isSubjectFromSource ? contentTitle: channel.subjectText);
        CharSequence concat = "";
        if (channel.headerText != null)
            concat = TextUtils.concat(concat, channel.headerText + "\n");
        if (channel.bodyText != null)
            concat = TextUtils.concat(concat, Html.fromHtml(channel.bodyText));
        if (!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.EMAIL))) {
            concat = TextUtils.concat(concat, customChannelTexts.get(RokoShareChannelType.EMAIL), "\n");
        }else if (!TextUtils.isEmpty(text)) {
            concat = TextUtils.concat(concat,  text, "\n");
        }

        concat = addLink(concat, channel.getChannelType());
        concat = TextUtils.concat(concat, "\n");

        if (channel.footerText != null)
            concat = TextUtils.concat(concat, channel.footerText + "\n");
        intent.putExtra(Intent.EXTRA_TEXT, concat);

        // image is put after the preview under the same key, so a set image replaces the preview
        // attachment.
        if (shareScheme.preview.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareScheme.preview.fileUri);
        }
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }

        String title = RokoMobi.getInstance().getResources().getString(R.string.sendMailTitle);
        RokoIntentUtil.shareViaEmail(RokoMobi.getInstance(), title, intent, new RokoShareAction() {
            @Override
            public void doAction() {
                // Logs under the scheme channel's own type, which is the type send looked it up
                // by.
                shareCompleteForChannel(channel.getChannelType());
            }
        });
    }

    /**
     * Unlike email, header and body are joined by string concatenation, so bodyText goes in as raw
     * text without HTML rendering.
     */
    private void sendSMS(final RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        CharSequence concat = "";
        if (channel.headerText != null)
            concat = channel.headerText + "\n";
        if (channel.bodyText != null)
            concat = concat + channel.bodyText + "\n";
        if (!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.SMS))) {
            concat = TextUtils.concat(concat, customChannelTexts.get(RokoShareChannelType.SMS), "\n");
        }else if (!TextUtils.isEmpty(text)) {
            concat = TextUtils.concat(concat, text, "\n");
        }

        concat = addLink(concat, channel.getChannelType());
        intent.putExtra(Intent.EXTRA_TEXT, concat);

        // The same text goes under both EXTRA_TEXT and sms_body, with an empty subject.
        intent.putExtra("sms_body", concat);
        intent.putExtra("subject", "");
        RokoIntentUtil.shareViaSms(RokoMobi.getInstance(), "Share on SMS", intent, new RokoShareAction() {
            @Override
            public void doAction() {
                shareCompleteForChannel(channel.getChannelType());
            }
        });
    }
    private void sendFacebook(final RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String mime = "text/plain";
        CharSequence concat = channel.bodyText == null ? "" : channel.bodyText;
        if (!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.FACEBOOK))) {
            concat = TextUtils.concat(concat, "\n", customChannelTexts.get(RokoShareChannelType.FACEBOOK));
        }else if (!TextUtils.isEmpty(text)) {
            concat = TextUtils.concat(concat, "\n", text);
        }

        concat = addLink(concat, channel.getChannelType());
        intent.putExtra(Intent.EXTRA_TEXT, concat);

        if (shareScheme.preview.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareScheme.preview.fileUri);
            mime = "image/*";
        }
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            mime = "image/*";
        }
        String title = RokoMobi.getInstance().getResources().getString(R.string.sendFaceBookTitle);
        RokoIntentUtil.shareViaFaceBook(RokoMobi.getInstance(), title, intent, mime, new RokoShareAction() {
            @Override
            public void doAction() {
                shareCompleteForChannel(channel.getChannelType());
            }
        });
    }
    private void sendTwitter(final RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The scheme's body text doubles as the subject; the message is otherwise built like the
        // Facebook one, but no MIME type is passed.
        intent.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);
        CharSequence concat = channel.bodyText == null ? "" : channel.bodyText;
        if (!TextUtils.isEmpty(customChannelTexts.get(RokoShareChannelType.TWITTER))) {
            concat = TextUtils.concat(concat, "\n", customChannelTexts.get(RokoShareChannelType.TWITTER));
        }else if (!TextUtils.isEmpty(text)) {
            concat = TextUtils.concat(concat, "\n", text);
        }
        concat = addLink(concat, channel.getChannelType());
        intent.putExtra(Intent.EXTRA_TEXT, concat);

        if (shareScheme.preview.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareScheme.preview.fileUri);
        }
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        String title = RokoMobi.getInstance().getResources().getString(R.string.sendTwitterTitle);
        RokoIntentUtil.shareViaTwitter(RokoMobi.getInstance(), title, intent, new RokoShareAction() {
            @Override
            public void doAction() {
                //TODO check that share was ok!
                shareCompleteForChannel(channel.getChannelType());
            }
        });
    }

    /**
     * With a non-empty contentURL the result is a newline, src, the URL directly after it, and a
     * newline: src "Hi\n" with URL "u" gives "\nHi\nu\n". src must end with its own separator for
     * the URL to start on a new line.
     */
    private CharSequence addLink(CharSequence src, RokoShareChannelType channelType){
        if (! TextUtils.isEmpty(contentURL)) {
            if (! excludeChannelLink.contains(channelType))
                return TextUtils.concat("\n", src , contentURL, "\n");
            else
                return TextUtils.concat("\n", src, contentURL, "\n");
        }
        else
            return src;
    }

    /**
     * Copies the logged-in user's referral code, not the content or its link, and does nothing
     * when no user is logged in.
     */
    private void copyToClipboard() {
        User user = RokoAccount.getLoginUser(RokoMobi.getInstance());
        if (user == null)
            return;

        ClipboardManager cm = (ClipboardManager) RokoMobi.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("roko_referral_code", user.referralCode);
        // Set the clipboard's primary clip.
        cm.setPrimaryClip(clip);
    }

    /**
     * success receives the scheme after it is stored in shareScheme; failure, from
     * OnFailureCallback, receives the raw Response.
     */
    interface Callback extends OnFailureCallback<Response>{
        void success(final RokoShareScheme shareScheme);
    }

    /**
     * Envelope of the settings answer; only data is read, and it becomes shareScheme.
     */
    class ShareSettingsWithApiStatus {
        public String apiStatusCode;
        public RokoShareScheme data;
    }

    /**
     * client() builds this with the SDK settings' apiUrl as base; referral picks which method is
     * called.
     */
    interface   RokoShareAPI {
        @GET("/share/settings")
        Call<ShareSettingsWithApiStatus,Response> loadShareSettings();

        @GET("/referrals/settings/share")
        Call<ShareSettingsWithApiStatus,Response> loadReferralSettings();
    }

    private RokoShareAPI client;
    /**
     * Built on first use and reused for this instance's later loads.
     */
    private RokoShareAPI client() {
        if (client == null){
            client = RokoHttp.client(RokoMobi.getSettings().apiUrl, RokoShareAPI.class);
        }
        return client;
    }

    /**
     * Throws before the dialog is created when contentId is missing; the dialog is shown through
     * the framework fragment manager under tag roko_share.
     */
    public void show(Activity activity) {
        if (TextUtils.isEmpty(contentId))
            throw new RokoNoContentIdException("ContentId must be set to share content");
        RokoShareDialog controller = RokoShareDialog.showWithRokoShare(this);
        controller.show(activity.getFragmentManager(), "roko_share");
    }

    /**
     * Same as show(Activity), passing finishActivityOnDismiss on to the dialog.
     */
    public void show(Activity activity, boolean finishActivityOnDismiss) {
        if (TextUtils.isEmpty(contentId))
            throw new RokoNoContentIdException("ContentId must be set to share content");
        RokoShareDialog controller = RokoShareDialog.showWithRokoShare(this);
        controller.show(activity.getFragmentManager(), "roko_share", finishActivityOnDismiss);
    }
 }
