/*
 * Fetches sticker packs or stickers by building a GET URL and relaying the HTTP outcome unchanged
 * to the caller's callback. The URL is the apiUrl from RokoMobi settings, read on each call, plus
 * a fixed path, an optional id and an optional raw query string.
 */
package com.fendavan.sdk.stickers;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;

public class RokoStickers {
    private static final String TAG = "RokoStickers";

    private static final String STICKERPACK_PATH = "/stickers/stickerpacks/";
    private static final String STICKERS_PATH = "/stickers/";

    public static void getStickerpacks(String id, String params, @NonNull final CallbackRokoStickers callback) {
        // A null id leaves the collection path with its trailing slash, for example apiUrl +
        // "/stickers/stickerpacks/".
        String url = RokoMobi.getSettings().apiUrl + STICKERPACK_PATH + ((id != null) ? id : "");
        // params is appended verbatim and is not encoded here; "limit=5" yields
        // ".../stickerpacks/?limit=5".
        url += ((params != null) ? "?" + params : "");

        Log.d(TAG, "getStickerpacks url=" + url);

        RokoHttp.GET(url, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                callback.success(response);
            }

            @Override
            public void failure(Response response) {
                callback.failure(response);
            }
        });
    }

    public static void getStickers(String id, String params, @NonNull final CallbackRokoStickers callback) {
        // Same URL rules as getStickerpacks, under the "/stickers/" path.
        String url = RokoMobi.getSettings().apiUrl + STICKERS_PATH + ((id != null) ? id : "");
        url += ((params != null) ? "?" + params : "");

        Log.d(TAG, "getStickers url=" + url);

        RokoHttp.GET(url, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                callback.success(response);
            }

            @Override
            public void failure(Response response) {
                callback.failure(response);
            }
        });
    }

    /**
     * Both outcomes pass the raw Response through without parsing.
     */
    public interface CallbackRokoStickers {
        void success(Response response);

        void failure(Response response);
    }
}
