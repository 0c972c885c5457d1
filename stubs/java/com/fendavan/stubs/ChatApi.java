/*
 * A stand-in for the SDK's REST back end, for tests and tries: chat bot conversations from the
 * seed, the chats made of them and the answers collected in them (instabot.Instabot's client).
 */
package com.fendavan.stubs;

import com.google.gson.JsonObject;

/**
 * Serves seed conversations with sent counts kept per requester and conversation id;
 * conversation() writes the count and the limit flags onto the seed object itself, createChatCmd
 * refuses at the limit or else counts up and stores a chat, and setChatResponseCmd appends posted
 * bodies to that chat.
 */
class ChatApi {

    static boolean handle(Req r) {
        Store s = r.store;
        if (r.is("GET", "/instabot/conversations/*")) {
            JsonObject conversation = conversation(r, r.id(0));
            if (conversation == null) {
                r.fail(404, "Unknown conversation " + r.arg(0));
            } else {
                r.ok(conversation);
            }
        } else if (r.is("POST", "/instabot/conversations/*/createChatCmd")) {
            JsonObject conversation = conversation(r, r.id(0));
            if (conversation == null) {
                r.fail(404, "Unknown conversation " + r.arg(0));
            } else if (conversation.get("isSentLimitReached").getAsBoolean()) {
                r.fail(400, "The conversation was sent to this user as often as it may be");
            } else {
                String key = r.requester() + "/" + r.id(0);
                Integer sent = s.sentCounts.get(key);
                s.sentCounts.put(key, sent == null ? 1 : sent + 1);
                Store.Chat chat = new Store.Chat();
                chat.id = s.newId();
                chat.conversationId = r.id(0);
                s.chats.put(chat.id, chat);
                r.ok(Store.obj("objectId", chat.id, "conversation", conversation(r, r.id(0))));
            }
        } else if (r.is("POST", "/instabot/chats/*/setChatResponseCmd")) {
            Store.Chat chat = s.chats.get(r.id(0));
            JsonObject body = r.json();
            if (chat == null) {
                r.fail(404, "Unknown chat " + r.arg(0));
            } else if (body == null) {
                r.fail(400, "The collected data is required");
            } else {
                chat.responses.add(body);
                r.ok();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The seed conversation (instabot.InstabotResponse.Data) with the requester's sent count, or
     * null.
     */
    static JsonObject conversation(Req r, long id) {
        JsonObject conversation = r.store.find("conversations", id);
        if (conversation == null) {
            return null;
        }
        Integer sent = r.store.sentCounts.get(r.requester() + "/" + id);
        int sentCount = sent == null ? 0 : sent;
        int limit = (int) Store.number(conversation, "sendPerUserLimit");
        conversation.addProperty("sentCount", sentCount);
        conversation.addProperty("isSentToUser", sentCount > 0);
        conversation.addProperty("isSentLimitReached", limit > 0 && sentCount >= limit);
        return conversation;
    }
}
