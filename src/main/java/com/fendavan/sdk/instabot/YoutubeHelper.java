package com.fendavan.sdk.instabot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises YouTube video links: youtube.com/watch?v=ID, youtu.be/ID and youtube.com/embed/ID,
 * with or without scheme and www. or m. prefix.
 */
public class YoutubeHelper {

    private static final Pattern YOUTUBE_URL = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/)|youtu\\.be/)([\\w-]+)",
            Pattern.CASE_INSENSITIVE);

    public static boolean isYoutubeUrl(String url) {
        return url != null && YOUTUBE_URL.matcher(url).find();
    }

    /**
     * Returns the video id, e.g. "dQw4w9WgXcQ" for "https://youtu.be/dQw4w9WgXcQ?t=5", or null when
     * the url is not a YouTube video link.
     */
    public static String extractVideoIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_URL.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
