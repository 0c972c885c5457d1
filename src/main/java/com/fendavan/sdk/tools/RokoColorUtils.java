package com.fendavan.sdk.tools;

import android.graphics.Color;
import android.util.Log;

public class RokoColorUtils {

    private static final String TAG = "RokoColorUtils";
    /**
     * Given for a missing or unreadable colour.
     */
    private static final int DEFAULT_COLOR = Color.BLACK;

    /**
     * Reads the server's "#RRGGBB" and "#AARRGGBB" colours.
     */
    public static int getColor(String color) {
        if (color == null) {
            return DEFAULT_COLOR;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown color " + color);
            return DEFAULT_COLOR;
        }
    }
}
