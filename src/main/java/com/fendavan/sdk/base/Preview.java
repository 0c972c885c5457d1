/*
 * Preview settings: two Uris, prompt text and font, and the text, font and image group for static
 * mode.
 */
package com.fendavan.sdk.base;

import android.net.Uri;

public class Preview {
    public boolean useStaticMode;

    public Uri previewUri;

    public Uri fileUri;

    public TextFont promptTextFont;

    public String promptText;

    public TextFont staticTextFont;

    public String staticText;

    public ImageFileGroup staticImageFileGroup;
}
