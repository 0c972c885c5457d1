package com.fendavan.sdk.rokomobi;

public class RokoLifecycle {

    /**
     * Told by AppLifecycle when the app as a whole comes to the foreground or goes to the
     * background.
     */
    public interface Callback {
        void appForeground();

        void appBackground();
    }
}
