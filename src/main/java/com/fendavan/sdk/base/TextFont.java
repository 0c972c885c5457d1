/*
 * Serializable font style holding a color string and an int size; getColor hands the string to
 * RokoColorUtils.
 */
package com.fendavan.sdk.base;

import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.Serializable;

public class TextFont implements Serializable {
    public String color;

    public int size;

    public int getColor() {
        return RokoColorUtils.getColor(color);
    }
}
