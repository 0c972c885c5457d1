package com.fendavan.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fendavan.sdk.share.RokoShareAction;

/**
 * Turns an intent prepared by the share screens (extras only) into the send intent of one
 * channel, starts it as a new task and then runs the share action.
 */
public class RokoIntentUtil {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static void shareViaEmail(Context context, String title, Intent intent, RokoShareAction action) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        start(context, title, intent, action);
    }

    /**
     * SMS apps read the text from the "sms_body" extra.
     */
    public static void shareViaSms(Context context, String title, Intent intent, RokoShareAction action) {
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:"));
        start(context, title, intent, action);
    }

    /**
     * Goes to the Facebook app when it is installed, otherwise to any app that sends mime.
     */
    public static void shareViaFaceBook(Context context, String title, Intent intent, String mime, RokoShareAction action) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mime);
        setPackageIfInstalled(context, intent, FACEBOOK_PACKAGE);
        start(context, title, intent, action);
    }

    /**
     * Goes to the Twitter app when it is installed, otherwise to any app that sends the content.
     */
    public static void shareViaTwitter(Context context, String title, Intent intent, RokoShareAction action) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(intent.hasExtra(Intent.EXTRA_STREAM) ? "image/*" : "text/plain");
        setPackageIfInstalled(context, intent, TWITTER_PACKAGE);
        start(context, title, intent, action);
    }

    private static void setPackageIfInstalled(Context context, Intent intent, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            intent.setPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: let the user choose
        }
    }

    /**
     * An intent bound to one app starts directly; any other goes through a chooser with title.
     */
    private static void start(Context context, String title, Intent intent, RokoShareAction action) {
        Intent send = intent.getPackage() != null ? intent : Intent.createChooser(intent, title);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.safeStartActivity(context.getApplicationContext(), send);
        action.doAction();
    }
}
