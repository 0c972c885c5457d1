/*
 * Builds the in-app screen entirely in code. onCreate reads the id and type and chooses the
 * overlay or the promo endpoint. Each loader parses the JSON reply inside its HTTP callback, then
 * builds the views through runOnUiThread. Views are appended to one vertical LinearLayout in call
 * order, so the message, image, promo code and buttons appear top to bottom in the order the
 * loaders add them. A missing extra, a failed request or a reply without the required data ends
 * the activity.
 */
package com.fendavan.sdk.push.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.TextFont;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.push.InAppResponse;
import com.fendavan.sdk.push.RokoPushConstants;
import com.fendavan.sdk.tools.ActivityUtils;

/**
 * Shows an overlay or a promo campaign, loaded by the "_id" and "data_type" extras, in a layout
 * built in code. Any navigation button closes the screen; one with a linkTarget first opens the
 * app's push activity with it. A failed load closes the screen.
 */
public class InAppActivity extends Activity {

    private static final String TAG = "InAppActivity";

    public static final String EXTRA_ID = "_id";
    public static final String EXTRA_DATA_TYPE = "data_type";

    /**
     * The root view and the only parent of every message, image and button row. It is set in
     * onCreate before any load starts, so the UI-thread runnables can append to it.
     */
    private LinearLayout content;
    /**
     * One fetcher serves every image and image button on this screen.
     */
    private ImageDownloadManager fetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A notification may open this screen in a fresh process: apiUrl comes from the started SDK.
        RokoMobi.start(this);
        fetcher = new ImageDownloadManager();

        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels for the screen density, for example 32 px at density 2.
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        setContentView(content);

        String id = getIntent().getStringExtra(EXTRA_ID);
        InAppType type = (InAppType) getIntent().getSerializableExtra(EXTRA_DATA_TYPE);
        // getSerializableExtra gives null when the extra is absent, so a launch without either
        // extra logs and closes before any request is made.
        if (id == null || type == null) {
            Log.e(TAG, "no " + EXTRA_ID + " or " + EXTRA_DATA_TYPE);
            finish();
            return;
        }
        // InAppType has two values, so anything other than TYPE_PROMO means TYPE_OVERLAY.
        if (InAppType.TYPE_PROMO.equals(type)) {
            loadPromo(id);
        } else {
            loadOverlay(id);
        }
    }

    private void loadOverlay(String id) {
        // Built from the started SDK's apiUrl; an id of 42 gives apiUrl followed by
        // "/overlays/42".
        String url = RokoMobi.getSettings().apiUrl + "/overlays/" + id;
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                // Parsing happens before the switch to the UI thread. resp is final so the
                // Runnable can capture it.
                final InAppResponse resp = Json.parse(response.body, InAppResponse.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that doesn't parse, or has no data, closes the screen. A missing
                        // preview does not close it, and leaves only the background colour and the
                        // buttons.
                        if (resp == null || resp.data == null) {
                            finish();
                            return;
                        }
                        InAppResponse.InAppData data = resp.data;
                        content.setBackgroundColor(data.getBackgroundColor());
                        InAppResponse.OverlayPreview preview = data.preview;
                        if (preview != null) {
                            addMessage(preview.messageText, preview.messageTextFont, preview.getMessageTextAlignment());
                            if (preview.showImage) {
                                addImage(preview.imageFileGroup);
                            }
                        }
                        // Navigation is added last, so the buttons sit below the message and the
                        // image.
                        addNavigation(data.navigation);
                    }
                });
            }

            @Override
            public void failure(Response response) {
                onLoadFailure(response);
            }
        });
    }

    private void loadPromo(String id) {
        String url = RokoMobi.getSettings().apiUrl + "/promo/campaigns/" + id;
        RokoHttp.GET(url, new ResponseCallback() {
            @Override
            public void success(Response response) {
                final RespPromoCampaign resp = Json.parse(response.body, RespPromoCampaign.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the overlay, the promo takes its colour, message and navigation
                        // all from the preview, so a missing preview closes the screen.
                        if (resp == null || resp.data == null || resp.data.preview == null) {
                            finish();
                            return;
                        }
                        RespPromoCampaign.PromoPreview preview = resp.data.preview;
                        content.setBackgroundColor(preview.getBackgroundColor());
                        addMessage(preview.messageText, preview.messageTextFont, preview.getMessageTextAlignment());
                        if (preview.showImage) {
                            addImage(preview.imageFileGroup);
                        }
                        // The promo code is shown as a second message below the image, always
                        // centred and with its own font. addMessage skips it when it is empty.
                        addMessage(resp.data.promoCode, preview.promoCodeFont, Gravity.CENTER_HORIZONTAL);
                        addNavigation(preview.navigation);
                    }
                });
            }

            @Override
            public void failure(Response response) {
                onLoadFailure(response);
            }
        });
    }

    private void onLoadFailure(Response response) {
        Log.e(TAG, "load failure " + response.code + " " + response.body);
        // Closing is posted to the UI thread, the same way as on the success path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void addMessage(String text, TextFont font, int gravity) {
        // Null or empty text adds no view, so absent fields leave no blank row.
        if (TextUtils.isEmpty(text)) return;
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setGravity(gravity);
        // Without a font, the TextView keeps its default size and colour. With one, the size is
        // set in scaled pixels, so it follows the user's font scale.
        if (font != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size);
            textView.setTextColor(font.getColor());
        }
        content.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addImage(ImageFileGroup group) {
        // Only the group's first URL is shown. A null group or a null URL adds no view.
        String url = group == null ? null : group.getFirstUrl();
        if (url == null) return;
        ImageView imageView = new ImageView(this);
        // Keeps the image's aspect ratio when it is stretched to full width with wrap_content
        // height.
        imageView.setAdjustViewBounds(true);
        content.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The view is already in the layout; the fetcher sets its image later.
        fetcher.loadImage(url, imageView);
    }

    private void addNavigation(InAppResponse.InAppNavigation navigation) {
        if (navigation == null) return;
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        // Left is added before right. Null or disabled buttons are skipped, so a single enabled
        // button fills the whole row.
        addButton(buttons, navigation.leftButton);
        addButton(buttons, navigation.rightButton);
        content.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The button shows its image when it has one, else its action as a word ("Close" without one).
     */
    private void addButton(LinearLayout parent, final InAppResponse.NaviButton button) {
        if (button == null || !button.enabled) return;
        View view;
        String imageUrl = button.imageFileGroup == null ? null : button.imageFileGroup.getFirstUrl();
        if (imageUrl != null) {
            ImageButton imageButton = new ImageButton(this);
            fetcher.loadImage(imageUrl, imageButton);
            view = imageButton;
        } else {
            Button textButton = new Button(this);
            textButton.setText(TextUtils.isEmpty(button.action) ? getString(R.string.close) : button.action);
            view = textButton;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button with a link target first passes it in EXTRA_LINK_TARGET to the push
                // activity named by the SDK settings. Every button then closes the screen.
                if (button.linkTarget != null) {
                    Intent intent = new Intent(RokoMobi.getSettings().getPushActivity());
                    intent.putExtra(RokoPushConstants.EXTRA_LINK_TARGET, button.linkTarget);
                    ActivityUtils.safeStartActivity(InAppActivity.this, intent);
                }
                finish();
            }
        });
        // Zero width with weight 1 splits the row equally; two buttons each take half of it.
        parent.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(int value) {
        // The int cast rounds toward zero. For example, 16 dp at density 1.5 gives 24 px, and 10
        // dp at 1.33 gives 13 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
