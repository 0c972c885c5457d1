package com.fendavan.sdk.instabot;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.annotations.Body;
import com.fendavan.sdk.http.annotations.GET;
import com.fendavan.sdk.http.annotations.POST;
import com.fendavan.sdk.http.annotations.Path;
import com.fendavan.sdk.http.callbacks.LogOnOnFailureCallback;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.sdk.instabot.entities.Chat;
import com.fendavan.sdk.instabot.entities.ChatCollectedData;
import com.fendavan.sdk.instabot.entities.ChatResponse;
import com.fendavan.sdk.instabot.entities.Conversation;
import com.fendavan.sdk.rokomobi.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens chat bot conversations. A shown conversation gets a new chat on the back end and opens in
 * InstabotActivity.
 */
public class Instabot {

    private static final String TAG = "Instabot";

    /**
     * Prefix of the settings key counting the shows of one conversation. RokoAccount.logout
     * removes every key with this prefix.
     */
    private static final String COUNTER_KEY_PREFIX = "instabot_counter_";

    /**
     * Conversations by id. RokoLogger refills it from the event actions, and show adds the ones it
     * has to fetch.
     */
    public static final Map<Long, InstabotResponse.Data> instabots = new ConcurrentHashMap<>();

    private static InstabotAPI client;

    /**
     * Used by pushes, which carry the id as text.
     */
    public void show(String conversationId, long eventActionId) {
        show(Long.parseLong(conversationId), eventActionId);
    }

    /**
     * Returns at once; the conversation, when not loaded yet, and the chat are fetched in the
     * background and the activity starts when the chat is created.
     */
    public void show(final long conversationId, long eventActionId) {
        Log.d(TAG, "show: conversation " + conversationId + ", event action " + eventActionId);
        InstabotResponse.Data data = instabots.get(conversationId);
        if (data != null) {
            createChat(conversationId, data);
            return;
        }
        client().loadConversation(conversationId)
                .onSuccess(new OnSuccessCallback<InstabotResponse>() {
                    @Override
                    public void success(InstabotResponse response) {
                        if (response.data == null) return;
                        instabots.put(conversationId, response.data);
                        createChat(conversationId, response.data);
                    }
                })
                .onFailure(new LogOnOnFailureCallback(TAG));
    }

    /**
     * Nothing is shown once the local show count reaches sendPerUserLimit (0 means no limit). The
     * count goes up when the activity is started.
     */
    private void createChat(final long conversationId, final InstabotResponse.Data data) {
        final Settings settings = RokoMobi.getSettings();
        final String counterKey = COUNTER_KEY_PREFIX + conversationId;
        if (data.sendPerUserLimit != 0 && settings.getInt(counterKey, 0) >= data.sendPerUserLimit) {
            Log.i(TAG, "Conversation " + conversationId + " reached its limit of " + data.sendPerUserLimit + " shows");
            return;
        }
        client().createChatCmd(conversationId)
                .onSuccess(new OnSuccessCallback<ChatResponse>() {
                    @Override
                    public void success(ChatResponse response) {
                        if (response.data == null) return;
                        settings.edit().putInt(counterKey, settings.getInt(counterKey, 0) + 1).apply();

                        Chat chat = response.data;
                        // The activity styles itself from the chat's conversation, so it gets the
                        // full data held here rather than whatever reference the back end sent.
                        chat.conversation = new Conversation(data);

                        Context context = RokoMobi.getInstance().getApplicationContext();
                        Intent intent = new Intent(context, InstabotActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("conversationId", conversationId);
                        intent.putExtra("chat", chat);
                        context.startActivity(intent);
                    }
                })
                .onFailure(new LogOnOnFailureCallback(TAG));
    }

    /**
     * Created lazily. The base URL is fixed at first use.
     */
    static InstabotAPI client() {
        if (client == null) {
            client = RokoHttp.client(RokoMobi.getSettings().apiUrl, InstabotAPI.class);
        }
        return client;
    }

    interface InstabotAPI {
        @GET("/instabot/conversations/{conversationId}")
        Call<InstabotResponse, Response> loadConversation(@Path("conversationId") long conversationId);

        @POST("/instabot/conversations/{conversationId}/createChatCmd")
        Call<ChatResponse, Response> createChatCmd(@Path("conversationId") long conversationId);

        @POST("/instabot/chats/{chatId}/setChatResponseCmd")
        Call<BaseResponse, Response> setChatResponseCmd(@Path("chatId") long chatId, @Body ChatCollectedData collectedData);
    }
}
