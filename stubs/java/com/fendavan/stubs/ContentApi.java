/*
 * A stand-in for the SDK's REST back end, for tests and tries: the share sheet settings
 * (share.RokoShare, referrals.invite.InviteFriendsShare), sticker packs and stickers
 * (stickers.RokoStickers) from the seed, and the small images under stubs/images that the seed's
 * image URLs point at.
 */
package com.fendavan.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Answers share settings straight from the seed, sticker packs and stickers as pages cut by the
 * skip and limit parameters with the full count, single items by id, and images from the images
 * directory or else the class path under /images. Stickers are flattened from every pack, each
 * copy naming its pack, so a lookup by id returns the first match.
 */
class ContentApi {

    static boolean handle(Req r) {
        Store s = r.store;
        if (r.is("GET", "/share/settings")) {
            r.ok(s.seed.get("shareSettings"));
        } else if (r.is("GET", "/referrals/settings/share")) {
            r.ok(s.seed.get("referralShareSettings"));
        } else if (r.is("GET", "/stickers/stickerpacks")) {
            page(r, s.list("stickerPacks"));
        } else if (r.is("GET", "/stickers/stickerpacks/*")) {
            JsonObject pack = s.find("stickerPacks", r.id(0));
            if (pack == null) {
                r.fail(404, "Unknown sticker pack " + r.arg(0));
            } else {
                r.ok(pack);
            }
        } else if (r.is("GET", "/stickers")) {
            page(r, stickers(s));
        } else if (r.is("GET", "/stickers/*")) {
            for (JsonElement sticker : stickers(s)) {
                if (sticker.getAsJsonObject().get("objectId").getAsLong() == r.id(0)) {
                    r.ok(sticker);
                    return true;
                }
            }
            r.fail(404, "Unknown sticker " + r.arg(0));
        } else if (r.is("GET", "/images/*")) {
            byte[] image = image(s, r.arg(0));
            if (image == null) {
                r.fail(404, "Unknown image " + r.arg(0));
            } else {
                r.send(200, r.arg(0).endsWith(".gif") ? "image/gif" : "image/png", image);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Answers the part of the list that skip and limit ask for, with the whole list's count.
     */
    private static void page(Req r, JsonArray all) {
        int skip = Math.max(0, r.number("skip", 0));
        int limit = Math.max(0, r.number("limit", Integer.MAX_VALUE));
        JsonArray page = new JsonArray();
        for (int i = skip; i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i).deepCopy());
        }
        r.send(200, Store.obj("apiStatusCode", "Success", "data", page, "totalCount", all.size()));
    }

    /**
     * The stickers of every pack, each naming its pack.
     */
    private static JsonArray stickers(Store s) {
        JsonArray all = new JsonArray();
        for (JsonElement element : s.list("stickerPacks")) {
            JsonObject pack = element.getAsJsonObject();
            if (pack.has("stickers")) {
                for (JsonElement sticker : pack.getAsJsonArray("stickers")) {
                    JsonObject copy = sticker.getAsJsonObject().deepCopy();
                    copy.add("stickerPack", Store.obj("objectId", pack.get("objectId"), "name", pack.get("name")));
                    all.add(copy);
                }
            }
        }
        return all;
    }

    private static byte[] image(Store s, String name) {
        try {
            File file = new File(s.imagesDir, name);
            InputStream in = file.isFile() ? new FileInputStream(file) : ContentApi.class.getResourceAsStream("/images/" + name);
            if (in == null) {
                return null;
            }
            try {
                return Req.readBytes(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
