/*
 * Bubble model holding a YouTube link found in the prompt text.
 */
package com.fendavan.sdk.instabot.balloons;

public class VideoBalloon extends Balloon {
    public String youtubeUrl;

    public VideoBalloon(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }
}
