/*
 * Builds the styling objects that the chat screen applies to its widgets, from one merged scheme.
 * The constructor takes the caller's InstabotScheme, or a new one, and overwrites its colours and
 * chat-icon settings with the server's MessageStyle. It then creates one Style per widget kind and
 * stores each under a string key. Callers fetch a style with getStyle and pass the matching view
 * or view holder to applyTo. A background image is loaded on a background AsyncTask, and its
 * background options are applied only when that task finishes. Layout sizes are stored separately
 * through setLayoutParameters and read back through the getters.
 */
package com.fendavan.sdk.instabot;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.imageloader.Cache;
import com.fendavan.sdk.http.imageloader.DiskCache;
import com.fendavan.sdk.http.imageloader.RokoImageLoader;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.instabot.balloons.adapters.MultipleChoiceOptionAdapter;
import com.fendavan.sdk.instabot.balloons.adapters.RichMediaCardsAdapter;
import com.fendavan.sdk.instabot.balloons.holders.TextBalloonHolder;
import com.fendavan.sdk.instabot.balloons.holders.UserTextBalloonHolder;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InstabotStylesRepository
{
    /**
     * Base of every style, typed by the view or holder it styles, with shared helpers for
     * background colour, opacity and image.
     */
    public abstract class Style<T>
    {
        abstract public void applyTo(T view);

        /**
         * The order matters: the colour is set first, so a non-null bitmap set at the end replaces
         * the colour background. A null bitmap applies only the colour and the opacity.
         */
        protected void applyBackgroundOptions(View view, InstabotScheme.Background scheme,
                                              BitmapDrawable backgroundBitmap)
        {
            if (scheme.getBackgroundColor() != null)
            {
                view.setBackgroundColor(RokoColorUtils.getColor(scheme.getBackgroundColor()));
            }

            if (scheme.getBackgroundOpacity() != null)
            {
                // The opacity is a fraction in 0..1 and passes through an int. For example, 0.5
                // gives (int) 127.5 = 127, then 127 / 255f ≈ 0.498. setAlpha fades the whole view,
                // text included, not just its background.
                int alpha = (int) (255 * scheme.getBackgroundOpacity());
                view.setAlpha(alpha / 255f);
            }

            if (backgroundBitmap != null)
            {
                if (scheme.getBackgroundPosition() != null)
                {
                    backgroundBitmap.setGravity(scheme.getBackgroundPosition().getGravity());
                }

                // Only REPEAT tiles the bitmap in both directions; any other value keeps the
                // drawable's default single image.
                if (scheme.getBackgroundRepeat() != null &&
                        scheme.getBackgroundRepeat() == InstabotScheme.BackgroundRepeat.REPEAT)
                {
                    backgroundBitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }

                view.setBackground(backgroundBitmap);
            }
        }

        /**
         * The image is decoded off the main thread, and onPostExecute runs back on the UI thread,
         * where touching the view is allowed. The asset manager is taken from the view before
         * execute so that doInBackground can read assets without the view. When loading fails, the
         * callback gets null, and only colour and opacity are applied.
         */
        protected void downloadImage(final View view, final InstabotScheme.Background scheme)
        {
            ImageDownloader imageDownloaderTask = new ImageDownloader()
            {
                @Override
                protected void onPostExecute(BitmapDrawable backgroundBitmap)
                {
                    applyBackgroundOptions(view, scheme, backgroundBitmap);
                }
            };
            imageDownloaderTask.setAssetManager(view.getContext().getAssets());
            imageDownloaderTask.execute(scheme.getBackgroundImage());
        }

        /**
         * Resolves a background image string to a drawable, either through the shared disk cache
         * from the network or from the app's assets.
         */
        class ImageDownloader extends AsyncTask<String, Void, BitmapDrawable>
        {
            private AssetManager assetManager;

            void setAssetManager(AssetManager assetManager)
            {
                this.assetManager = assetManager;
            }

            @Override
            protected BitmapDrawable doInBackground(String... params)
            {
                BitmapDrawable backgroundBitmap = null;
                // Strip a CSS-style url(...) wrapper; anything that isn't a valid URL is read from assets
                String backgroundImage = params[0];
                backgroundImage = backgroundImage.replace("url(", "");
                backgroundImage = backgroundImage.replace(")", "");
                URL url = null;
                try
                {
                    url = new URL(backgroundImage);
                }
                catch (MalformedURLException e)
                {
                    // A malformed string leaves url null, which selects the asset branch below.
                    e.printStackTrace();
                }
                if (url != null)
                {
                    try
                    {
                        // The cache is keyed by the full URL string. The image is downloaded only
                        // on a miss, and it is always decoded from the cache, so hits and misses
                        // share the same read path.
                        Cache cache = DiskCache.getInstance();
                        if (!cache.contains(backgroundImage))
                        {
                            InputStream download = RokoHttp.getStream(
                                    new Request(backgroundImage)).getInputStream();
                            cache.write(backgroundImage, download);
                            download.close();
                        }
                        InputStream cached = cache.read(backgroundImage);
                        backgroundBitmap = new BitmapDrawable(cached);
                        cached.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        // The first character is dropped to form the asset path, for example
                        // "/bg.png" becomes "bg.png".
                        InputStream asset = assetManager.open(backgroundImage.substring(1));
                        backgroundBitmap = new BitmapDrawable(asset);
                        asset.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Null when any read or decode step threw an IOException.
                return backgroundBitmap;
            }
        }
    }

    /**
     * Holder for the three sizes set through setLayoutParameters; each is 0 until that call.
     */
    class InstabotLayoutParameters
    {
        public int balloonWidth;
        public int sideMargin;
        public int richMediaCardHeight;
    }

    /**
     * No-op style that accepts any argument; getStyle returns it for unknown keys, so callers need
     * no null check.
     */
    private class EmptyStyle extends Style
    {
        @Override
        public void applyTo(Object view)
        {

        }
    }

    /**
     * Styles the close button either as an image or as text, depending on the scheme's isImage
     * flag.
     */
    private class CloseButtonStyle extends Style<View>
    {
        private final InstabotScheme.CloseButton scheme;
        private final String closeButtonText;

        CloseButtonStyle(InstabotScheme.CloseButton scheme, String closeButtonText)
        {
            this.scheme = scheme;
            this.closeButtonText = closeButtonText;
        }

        @Override
        public void applyTo(View view)
        {
            TextView textView = (TextView) view;
            // isImage is a Boolean, so null counts as false and selects text mode.
            if (scheme.isImage != null && scheme.isImage)
            {
                if (scheme.backgroundImage != null)
                {
                    // A configured image is loaded asynchronously; otherwise the bundled close
                    // drawable is applied at once with the same background options.
                    downloadImage(textView, scheme);
                }
                else
                {
                    BitmapDrawable backgroundBitmap = (BitmapDrawable) view.getContext()
                            .getResources().getDrawable(R.drawable.close);
                    applyBackgroundOptions(textView, scheme, backgroundBitmap);
                }
            }
            else
            {
                // Text mode sets the label from the server's closeButtonText, then colour, size,
                // font and one font style.
                textView.setText(closeButtonText);

                textView.setTextColor(RokoColorUtils.getColor(scheme.color));
                if (!TextUtils.isEmpty(scheme.color))
                {
                    textView.setTextColor(RokoColorUtils.getColor(scheme.getColor()));
                }
                if (scheme.fontSize != null)
                {
                    // intValue truncates, for example 14.7 becomes 14. setTextSize(float) reads
                    // the value in scaled pixels.
                    textView.setTextSize(scheme.fontSize.intValue());
                }
                if (!TextUtils.isEmpty(scheme.fontFamily))
                {
                    // The font is looked up in assets under FONTS_FOLDER_PREFIX, for example
                    // fontFamily "Lato.ttf" becomes "instabot/fonts/Lato.ttf". createFromAsset
                    // throws a RuntimeException when the file is missing; it is caught so the
                    // current typeface stays.
                    try
                    {
                        Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(),
                                FONTS_FOLDER_PREFIX + scheme.fontFamily);
                        textView.setTypeface(tf);
                    }
                    catch (RuntimeException ignored)
                    {
                    }
                }
                // The style is matched exactly against four values, so at most one applies. bold
                // and italic change the typeface style, underline and line-through set paint
                // flags, and any other value is ignored.
                if (!TextUtils.isEmpty(scheme.getFontStyle()))
                {
                    if ("bold".equals(scheme.getFontStyle()))
                    {
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    }
                    if ("italic".equals(scheme.getFontStyle()))
                    {
                        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                    }
                    if ("underline".equals(scheme.getFontStyle()))
                    {
                        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                    if ("line-through".equals(scheme.getFontStyle()))
                    {
                        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
        }
    }

    /**
     * Styles the bot's message balloon and the chat icon next to it.
     */
    private class DialogueStyle extends Style<TextBalloonHolder>
    {
        private final InstabotScheme.ChatIcon chatIcon;
        private final String applicationName;
        private InstabotScheme.MessageQuestion scheme;

        DialogueStyle(InstabotScheme.MessageQuestion scheme, InstabotScheme.ChatIcon chatIcon,
                      String applicationName)
        {
            this.scheme = scheme;
            this.chatIcon = chatIcon;
            this.applicationName = applicationName;
        }

        @Override
        public void applyTo(TextBalloonHolder holder)
        {
            // The background goes on holder.textView, asynchronously when an image is configured.
            if (scheme.backgroundImage != null)
            {
                downloadImage(holder.textView, scheme);
            }
            else
            {
                applyBackgroundOptions(holder.textView, scheme, null);
            }

            // These views are found by id on each call, so the balloon layout must contain mask,
            // textIcon, imageIcon and iconMask.
            MaskableFrameLayout mask = holder.itemView.findViewById(R.id.mask);
            TextView textIcon = holder.iconLayout.findViewById(R.id.textIcon);
            ImageView imageIcon = holder.iconLayout.findViewById(R.id.imageIcon);
            MaskableFrameLayout iconMask = holder.itemView.findViewById(R.id.iconMask);

            holder.textView.setTextColor(RokoColorUtils.getColor(scheme.color));

            if (chatIcon.borderRadius != null)
            {
                iconMask.setCornerRadius(chatIcon.borderRadius.intValue());
            }
            // The icon keeps its layout size for any dimension the scheme leaves null. For
            // example, width 40 with a null height gives 40 by the layout's height.
            ViewGroup.LayoutParams params = iconMask.getLayoutParams();
            int width = params.width;
            int height = params.height;
            if (chatIcon.width != null)
            {
                width = chatIcon.width;
            }
            if (chatIcon.height != null)
            {
                height = chatIcon.height;
            }
            params.width = width;
            params.height = height;
            iconMask.setLayoutParams(params);
            // The image icon is loaded through RokoImageLoader with the shared disk cache. It is
            // passed a new RecyclerView built from the text view's context.
            if (chatIcon.isImage != null && chatIcon.isImage)
            {
                imageIcon.setVisibility(View.VISIBLE);
                RokoImageLoader.with(holder.activity.get())
                        .withRecyclerView(new RecyclerView(holder.textView.getContext()))
                        .cache(DiskCache.getInstance())
                        .load(chatIcon.backgroundImage).into(imageIcon);
            }
            else
            {
                textIcon.setVisibility(View.VISIBLE);
                // The letter avatar is the first character of the application name, for example
                // "Shop" gives "S".
                textIcon.setText(String.valueOf(applicationName.charAt(0)));
            }
            // Text styling below goes to the view with id balloonText, which is found on itemView
            // separately from holder.textView.
            TextView textView = holder.itemView.findViewById(R.id.balloonText);
            if (!TextUtils.isEmpty(scheme.color))
            {
                textView.setTextColor(RokoColorUtils.getColor(scheme.getColor()));
            }
            if (scheme.fontSize != null)
            {
                textView.setTextSize(scheme.fontSize.intValue());
            }
            if (!TextUtils.isEmpty(scheme.fontFamily))
            {
                try
                {
                    Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(),
                            FONTS_FOLDER_PREFIX + scheme.fontFamily);
                    textView.setTypeface(tf);
                }
                catch (RuntimeException ignored)
                {
                }
            }
            if (!TextUtils.isEmpty(scheme.getFontStyle()))
            {
                if ("bold".equals(scheme.getFontStyle()))
                {
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                }
                if ("italic".equals(scheme.getFontStyle()))
                {
                    textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                }
                if ("underline".equals(scheme.getFontStyle()))
                {
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                if ("line-through".equals(scheme.getFontStyle()))
                {
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            // A scheme width replaces the text view's layout width, and padding is applied equally
            // to all four sides.
            if (scheme.width != null)
            {
                params = textView.getLayoutParams();
                params.width = scheme.width;
                textView.setLayoutParams(params);
            }
            if(scheme.padding != null)
            {
                textView.setPadding(scheme.padding, scheme.padding, scheme.padding, scheme.padding);
            }
            // The margin applies only when the mask sits in a LinearLayout, because the cast below
            // needs LinearLayout.LayoutParams; otherwise it is skipped.
            if (scheme.margin != null && mask.getLayoutParams() instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mask.getLayoutParams();
                lParams.setMargins(scheme.margin, scheme.margin, scheme.margin, scheme.margin);
                mask.setLayoutParams(lParams);
            }
            // The corner radius is set on the mask that wraps the balloon.
            if (scheme.borderRadius != null)
            {
                mask.setCornerRadius(scheme.borderRadius.intValue());
            }
        }
    }

    /**
     * Styles the user's own balloons with the same steps as DialogueStyle, but without a chat
     * icon.
     */
    private class UserDialogueStyle extends Style<UserTextBalloonHolder>
    {
        private InstabotScheme.UserResponse scheme;

        UserDialogueStyle(InstabotScheme.UserResponse scheme)
        {
            this.scheme = scheme;
        }

        @Override
        public void applyTo(UserTextBalloonHolder holder)
        {
            if (scheme.backgroundImage != null)
            {
                downloadImage(holder.textView, scheme);
            }
            else
            {
                applyBackgroundOptions(holder.textView, scheme, null);
            }
            TextView textView = holder.itemView.findViewById(R.id.balloonText);
            MaskableFrameLayout mask = holder.itemView.findViewById(R.id.mask);
            if (scheme.borderRadius != null)
            {
                ((MaskableFrameLayout) holder.itemView.findViewById(R.id.mask)).setCornerRadius(scheme.borderRadius.intValue());
            }
            if (!TextUtils.isEmpty(scheme.color))
            {
                textView.setTextColor(RokoColorUtils.getColor(scheme.getColor()));
            }
            if (scheme.fontSize != null)
            {
                textView.setTextSize(scheme.fontSize.intValue());
            }
            if (!TextUtils.isEmpty(scheme.fontFamily))
            {
                try
                {
                    Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(),
                            FONTS_FOLDER_PREFIX + scheme.fontFamily);
                    textView.setTypeface(tf);
                }
                catch (RuntimeException ignored)
                {
                }
            }
            if (!TextUtils.isEmpty(scheme.getFontStyle()))
            {
                if ("bold".equals(scheme.getFontStyle()))
                {
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                }
                if ("italic".equals(scheme.getFontStyle()))
                {
                    textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                }
                if ("underline".equals(scheme.getFontStyle()))
                {
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }
                if ("line-through".equals(scheme.getFontStyle()))
                {
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            if (scheme.width != null)
            {
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.width = scheme.width;
                textView.setLayoutParams(params);
            }
            if(scheme.padding != null)
            {
                textView.setPadding(scheme.padding, scheme.padding, scheme.padding, scheme.padding);
            }
            if (scheme.margin != null && mask.getLayoutParams() instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mask.getLayoutParams();
                lParams.setMargins(scheme.margin, scheme.margin, scheme.margin, scheme.margin);
                mask.setLayoutParams(lParams);
            }
            if (scheme.borderRadius != null)
            {
                mask.setCornerRadius(scheme.borderRadius.intValue());
            }
            // The last step sets holder.textView's text colour from the raw color value.
            holder.textView.setTextColor(RokoColorUtils.getColor(scheme.color));
        }
    }

    /**
     * Styles the chat body background only, by colour or by an asynchronously loaded image.
     */
    private class BackgroundStyle extends Style<View>
    {
        private InstabotScheme.ChatBody scheme;

        BackgroundStyle(InstabotScheme.ChatBody scheme)
        {
            this.scheme = scheme;
        }

        @Override
        public void applyTo(View view)
        {
            if (scheme.backgroundImage != null)
            {
                downloadImage(view, scheme);
            }
            else
            {
                applyBackgroundOptions(view, scheme, null);
            }
        }
    }

    /**
     * Uses a fixed colour resource and bold text for option buttons; nothing here reads the
     * scheme.
     */
    private class MultipleChoiceStyle extends Style<MultipleChoiceOptionAdapter.MultipleChoiceOptionHolder>
    {
        @Override
        public void applyTo(MultipleChoiceOptionAdapter.MultipleChoiceOptionHolder holder)
        {
            holder.textView.setTextColor(holder.textView.getContext().getResources()
                    .getColor(R.color.multiple_choice_button_color));
            holder.textView.setTypeface(holder.textView.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Uses a fixed colour resource and bold text for a rich media card's button; nothing here
     * reads the scheme.
     */
    private class RichMediaCardStyle extends Style<RichMediaCardsAdapter.RichMediaCardHolder>
    {
        @Override
        public void applyTo(RichMediaCardsAdapter.RichMediaCardHolder holder)
        {
            holder.button.setTextColor(holder.button.getContext().getResources()
                    .getColor(R.color.rich_media_button_color));
            holder.button.setTypeface(holder.button.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Holds the user-response colours as they were when the repository was built. applyTo only
     * recolours the text of the more_button child.
     */
    private class MultiSelectStyle extends Style<View>
    {
        private final String backgroundColor;
        private final String color;

        public MultiSelectStyle(String backgroundColor, String color)
        {
            this.backgroundColor = backgroundColor;
            this.color = color;
        }
        @Override
        public void applyTo(View view)
        {
            TextView moreButton = view.findViewById(R.id.more_button);
            moreButton.setTextColor(RokoColorUtils.getColor(color));
        }
    }

    /**
     * Keys accepted by getStyle; each maps to the style created for it in the constructor.
     */
    public static final String CLOSE_BUTTON = "close_button";
    public static final String DIALOGUE = "dialogue";
    public static final String USER_DIALOGUE = "user_dialogue";
    public static final String BACKGROUND = "background";
    public static final String MULTIPLE_CHOICE = "multiple_choice";
    public static final String RICH_MEDIA_CARD = "rich_media_card";
    public static final String MULTISELECT = "multiselect";

    /**
     * Asset folder under which fontFamily names are resolved.
     */
    private static final String FONTS_FOLDER_PREFIX = "instabot/fonts/";

    /**
     * Filled once by the constructor and never changed afterwards.
     */
    private Map<String, Style> styles = new HashMap<>();
    private InstabotScheme totalScheme;
    private InstabotLayoutParameters instabotLayoutParameters;

    /**
     * Server values are assigned without null checks, so a null server colour clears a default
     * that the given scheme held. The caller's scheme object is modified directly. The chat-icon
     * image is taken from the first file of the file group only when a group is present.
     */
    private void mergeWith(InstabotResponse.Data.MessageStyle style)
    {
        totalScheme.closeButton.color = style.closeButtonTextColor;
        totalScheme.messageQuestion.backgroundColor = style.dialogueColor;
        totalScheme.messageQuestion.color = style.dialogueTextColor;
        totalScheme.userResponse.backgroundColor = style.userDialogueColor;
        totalScheme.userResponse.color = style.userDialogueTextColor;
        totalScheme.chatBody.backgroundColor = style.backgroundColor;
        totalScheme.chatIcon.isImage = style.useChatIcon;
        if (style.chatIconFileGroup != null)
        {
            totalScheme.chatIcon.backgroundImage = style.chatIconFileGroup.files[0].file.url;
        }
    }

    /**
     * messageStyle is dereferenced and must be non-null. Most styles keep references to
     * totalScheme's sub-objects, so they read the fields at apply time. MultiSelectStyle instead
     * copies two strings here.
     */
    public InstabotStylesRepository(InstabotResponse.Data.MessageStyle messageStyle,
                                    String applicationName, InstabotScheme scheme)
    {
        // The defaults, the caller's scheme if given, must exist before mergeWith overwrites them.
        totalScheme = scheme != null ? scheme : new InstabotScheme();
        mergeWith(messageStyle);

        // All three sizes stay 0 until setLayoutParameters is called.
        instabotLayoutParameters = new InstabotLayoutParameters();

        CloseButtonStyle closeButtonStyle = new CloseButtonStyle(totalScheme.closeButton,
                messageStyle.closeButtonText);
        DialogueStyle dialogueStyle = new DialogueStyle(totalScheme.messageQuestion,
                totalScheme.chatIcon, applicationName);
        UserDialogueStyle userDialogueStyle = new UserDialogueStyle(totalScheme.userResponse);
        BackgroundStyle backgroundStyle = new BackgroundStyle(totalScheme.chatBody);
        MultipleChoiceStyle multipleChoiceStyle = new MultipleChoiceStyle();
        RichMediaCardStyle richMediaCardStyle = new RichMediaCardStyle();
        // Gets the user-response colours after the merge, so the server values are used.
        MultiSelectStyle multiSelectStyle = new MultiSelectStyle(
                totalScheme.userResponse.backgroundColor, totalScheme.userResponse.color);

        styles.put(CLOSE_BUTTON, closeButtonStyle);
        styles.put(DIALOGUE, dialogueStyle);
        styles.put(USER_DIALOGUE, userDialogueStyle);
        styles.put(BACKGROUND, backgroundStyle);
        styles.put(MULTIPLE_CHOICE, multipleChoiceStyle);
        styles.put(RICH_MEDIA_CARD, richMediaCardStyle);
        styles.put(MULTISELECT, multiSelectStyle);
    }

    /**
     * Stores the three sizes that the getters below return.
     */
    public void setLayoutParameters(int balloonWidth, int sideMargin, int richMediaCardHeight)
    {
        instabotLayoutParameters.balloonWidth = balloonWidth;
        instabotLayoutParameters.sideMargin = sideMargin;
        instabotLayoutParameters.richMediaCardHeight = richMediaCardHeight;
    }

    public int getBalloonWidth()
    {
        return instabotLayoutParameters.balloonWidth;
    }

    public int getSideMargin()
    {
        return instabotLayoutParameters.sideMargin;
    }

    public int getRichMediaCardHeight()
    {
        return instabotLayoutParameters.richMediaCardHeight;
    }

    /**
     * Returns a new EmptyStyle on each call for an unknown or null name. The result is a raw
     * Style, so passing the wrong view type to applyTo fails with a ClassCastException only at run
     * time.
     */
    public Style getStyle(String name)
    {
        if (styles.containsKey(name))
        {
            return styles.get(name);
        }
        else
        {
            return new EmptyStyle();
        }
    }
}
