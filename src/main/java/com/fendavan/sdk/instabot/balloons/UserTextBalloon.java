/*
 * Text bubble variant that differs from TextBalloon only by its type.
 */
package com.fendavan.sdk.instabot.balloons;

public class UserTextBalloon extends TextBalloon {
    public UserTextBalloon(String message) {
        super(message);
    }
}
