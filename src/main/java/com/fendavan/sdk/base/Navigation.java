/*
 * Settings for a close and a done button, each with an enabled flag, optional text and font, an
 * image group, and a choice of text over image; close can also hold a transient Drawable.
 */
package com.fendavan.sdk.base;

import android.graphics.drawable.Drawable;

public class Navigation {

    public boolean useTextForCloseButton;

    public String closeButtonText;

    public ImageFileGroup closeButtonImageFileGroup;

    public TextFont closeButtonTextFont;

    public boolean closeButtonEnabled;

    public boolean useTextForDoneButton;

    public String doneButtonText;

    public boolean doneButtonEnabled;

    public TextFont doneButtonTextFont;

    public ImageFileGroup doneButtonImageFileGroup;

    public transient Drawable closeButtonDrawable;
}
