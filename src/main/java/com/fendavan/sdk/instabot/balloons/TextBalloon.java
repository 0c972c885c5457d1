/*
 * Text bubble model; every list the factory builds starts with one, and its message may be null.
 */
package com.fendavan.sdk.instabot.balloons;

public class TextBalloon extends Balloon {
    public String message;
    public boolean isAnimated = false;
    public long addingTime;

    public TextBalloon(String message) {
        this.message = message;
    }
}
