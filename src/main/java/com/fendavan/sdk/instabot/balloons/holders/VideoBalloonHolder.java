/*
 * Shows a YouTube video balloon in a square WebView, sized and indented from the style repository.
 * The WebView is set up once with JavaScript, plugins and wide-viewport overview mode. Bind loads
 * the embed page for the video id taken from the balloon's URL.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.YoutubeHelper;
import com.fendavan.sdk.instabot.balloons.VideoBalloon;

public class VideoBalloonHolder extends BalloonHolder<VideoBalloon> {

    private WebView webView;

    public VideoBalloonHolder(View itemView, InstabotStylesRepository stylesRepo) {
        super(itemView);
        webView = itemView.findViewById(R.id.video_web_view);
        webView.getLayoutParams().width = stylesRepo.getBalloonWidth();
        webView.getLayoutParams().height = stylesRepo.getBalloonWidth();
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = stylesRepo.getSideMargin();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Wide viewport together with overview mode scales the embed page down to fit the square
        // view.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void bind(VideoBalloon balloon, int position) {
        // Each bind loads the embed page again, even when the same video is shown.
        String videoId = YoutubeHelper.extractVideoIdFromUrl(balloon.youtubeUrl);
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
