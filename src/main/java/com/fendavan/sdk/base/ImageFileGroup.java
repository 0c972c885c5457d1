package com.fendavan.sdk.base;

import java.util.List;

/**
 * Group of server image files; the first file's url is the one shown.
 */
public class ImageFileGroup {
    public List<ImageFile> files;

    /**
     * Returns null when there is no file or the first entry carries no file.
     */
    public String getFirstUrl() {
        if (files == null || files.isEmpty() || files.get(0) == null || files.get(0).file == null)
            return null;
        return files.get(0).file.url;
    }
}
