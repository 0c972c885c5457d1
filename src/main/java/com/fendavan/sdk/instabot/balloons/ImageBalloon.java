/*
 * Bubble model holding only the URL of an image to display.
 */
package com.fendavan.sdk.instabot.balloons;

public class ImageBalloon extends Balloon {
    public String imageUrl;

    public ImageBalloon(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
