package com.fendavan.sdk.instabot;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.instabot.balloons.adapters.RichMediaCardsAdapter;
import com.fendavan.sdk.instabot.balloons.holders.TextBalloonHolder;
import com.fendavan.sdk.instabot.entities.Chat;
import com.fendavan.sdk.instabot.entities.Conversation;
import com.fendavan.sdk.instabot.gif.GifView;
import com.fendavan.sdk.instabot.multiselect.MultiSelectFragment;
import com.fendavan.sdk.json.Json;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat bot: Instabot.show opens InstabotActivity, and a user answers the conversation in
 * it. The presenter's balloons wait in InstabotQueue in real time, so each step polls.
 */
@RunWith(RobolectricTestRunner.class)
public class InstabotTest extends SdkTestCase {

    private ActivityController<InstabotActivity> controller;
    private InstabotActivity activity;

    /**
     * Destroys the activity, which stops its queue and listener. No stop: every earlier test's
     * RokoMobi.start left a RokoLogger listener in AppLifecycle, and going to the background would
     * run them all.
     */
    @After
    public void closeActivity() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void showRunsTheSeedConversationToItsEnd() throws Exception {
        eventActionsLoaded();
        long chatId = showSeedConversation();

        tap(chat(), "Love it");
        answer("no address here");
        waitFor(chat(), "That does not look like an email address");
        answer("write to me@example.com");
        waitFor(chat(), "Which parts do you use?");
        // Turned while the choices are on their way, the new screen shows them, and the balloons
        // built for it work on it.
        controller.recreate();
        activity = controller.get();
        TextView question = waitFor(chat(), "Which parts do you use?");
        assertSame(activity, ((TextBalloonHolder) ((RecyclerView) chat()).findContainingViewHolder(question)).activity.get());
        View picker = activity.findViewById(R.id.multiselect_fragment_wrapper);
        tap(picker, "Share");
        // New options drop the choice made, so send waits for another.
        ((MultiSelectFragment) activity.getFragmentManager().findFragmentById(R.id.multiselect_fragment))
                .setItems(new String[]{"Share", "Referrals", "Promo codes", "Stickers"});
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        tap(picker, "Share");
        tap(picker, "Stickers");
        activity.findViewById(R.id.send_button).performClick();
        waitFor(chat(), "Offers");
        RecyclerView cards = activity.findViewById(R.id.rich_media_recycler);
        // A card wholly inside the list takes clicks wherever the list sits in its parent.
        cards.layout(100, cards.getTop(), 100 + cards.getWidth(), cards.getBottom());
        ((RichMediaCardsAdapter) cards.getAdapter()).setItemsDarkness(cards, false);
        assertTrue(cards.getChildAt(0).isClickable());
        cards.scrollToPosition(2);
        tap(cards, "Finish");
        assertEquals(Arrays.asList("10/101 null", "11/111 Love it", "12/121 me@example.com",
                "13/131 [\"Share\",\"Stickers\"]", "14/143 Finish"), completedAnswers(chatId));
        assertEquals(Arrays.asList("_ROKO.Conversation.Sent", "_ROKO.Conversation.UserInput",
                "_ROKO.Conversation.UserInput Love it", "_ROKO.Conversation.UserInput me@example.com",
                "_ROKO.Conversation.SessionEnded", "_ROKO.Conversation.UserInput Share,Stickers",
                "_ROKO.Conversation.UserInput Finish",
                "_ROKO.Conversation.Completed"), conversationEvents(chatId));

        // A run that ends on a mail link completes the conversation before it hands off.
        controller.destroy();
        chatId = showSeedConversation();
        tap(chat(), "Not really");
        tap(chat(), "Write to us");
        assertEquals(Arrays.asList("10/101 null", "11/112 Not really", "15/151 Write to us"), completedAnswers(chatId));
        assertEquals(Arrays.asList("_ROKO.Conversation.Sent", "_ROKO.Conversation.UserInput",
                "_ROKO.Conversation.UserInput Not really", "_ROKO.Conversation.UserInput Write to us",
                "_ROKO.Conversation.Completed"), conversationEvents(chatId));
    }

    /**
     * Shows the seed conversation and opens the activity that it starts; gives the chat's id.
     */
    private long showSeedConversation() throws Exception {
        new Instabot().show(1, 0);
        final Intent[] started = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(InstabotActivity.class.getName(), started[0].getComponent().getClassName());
        open(started[0]);
        return ((Chat) started[0].getSerializableExtra("chat")).objectId;
    }

    /**
     * Waits until the activity finishes and the chat's collected data and Completed event reached
     * the back end; gives the answers as node/action and answer.
     */
    private List<String> completedAnswers(final long chatId) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() && BackendStub.chatResponses(chatId).size() == 1
                        && conversationEvents(chatId).contains("_ROKO.Conversation.Completed");
            }
        });
        JsonObject collected = BackendStub.chatResponses(chatId).get(0);
        assertEquals("completed", collected.get("status").getAsString());
        List<String> answers = new ArrayList<String>();
        for (JsonElement element : collected.getAsJsonArray("answers")) {
            JsonObject answer = element.getAsJsonObject();
            answers.add(id(answer, "node") + "/" + id(answer, "action") + " "
                    + (answer.has("answer") ? answer.get("answer").getAsString() : answer.get("selectedOptions")));
        }
        return answers;
    }

    /**
     * Empty input is ignored; a node with a valueFormat takes the first email in the text or a
     * phone number; otherwise "resend" only shows the error, "continue" shows it and takes the text.
     */
    @Test
    public void freeTextValidationResendsOrContinues() throws Exception {
        String node3 = "{'objectId':3,'promptType':'freeText','messageText':'Phone again?',"
                + "'customProperty':{'name':'tcbPhone2','valueFormat':'phoneNumber'},"
                + "'actionOnValidationError':'resend','validationErrorMessage':'Still bad','actions':[{'objectId':31}]}";
        String node2 = "{'objectId':2,'promptType':'freeText','messageText':'Phone?',"
                + "'customProperty':{'name':'tcbPhone','valueFormat':'phoneNumber'},"
                + "'actionOnValidationError':'continue','validationErrorMessage':'Bad phone',"
                + "'actions':[{'objectId':21,'childNode':" + node3 + "}]}";
        InstabotResponse.Data data = Json.parse("{'objectId':7002,'applicationName':'Demo app','messageStyle':{},'conversationTree':"
                + "{'objectId':1,'promptType':'freeText','messageText':'Email?','image':{'url':'" + BackendStub.url() + "/images/big.png'},"
                + "'customProperty':{'name':'tcbMail','valueFormat':'email'},"
                + "'actionOnValidationError':'resend','validationErrorMessage':'Bad email',"
                + "'actions':[{'objectId':11,'childNode':" + node2 + "}]}}", InstabotResponse.Data.class);
        eventActionsLoaded();
        Instabot.instabots.put(7002L, data);
        Chat chat = new Chat();
        chat.objectId = 7102;
        chat.conversation = new Conversation(data);
        // The app's own scheme styles what the back end's style leaves out.
        InstabotScheme scheme = new InstabotScheme();
        scheme.messageQuestion.fontSize = 30;
        open(new Intent(app, InstabotActivity.class).putExtra("conversationId", 7002L).putExtra("chat", chat)
                .putExtra("customScheme", scheme));
        View block = activity.findViewById(R.id.freeTextBlock);
        assertEquals(30, waitFor(chat(), "Email?").getTextSize(), 0.1);
        // A large picture is decoded no larger than needed to cover its balloon.
        final GifView[] picture = new GifView[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                picture[0] = chat().findViewById(R.id.image);
                return picture[0] != null && picture[0].getDrawable() != null;
            }
        });
        assertEquals(200, ((BitmapDrawable) picture[0].getDrawable()).getBitmap().getWidth());

        answer("");
        answer("nope");
        assertEquals(View.VISIBLE, block.getVisibility());
        waitFor(chat(), "Bad email");
        answer("mail a@b.co now");
        waitFor(chat(), "a@b.co");
        answer("123 456 7890");
        waitFor(chat(), "Bad phone");
        waitFor(chat(), "123 456 7890");
        answer("(123) 456-7890");
        waitFor(chat(), "Still bad");
        assertEquals(View.VISIBLE, block.getVisibility());
        answer("123-456-7890");
        assertEquals(View.GONE, block.getVisibility());
        waitFor(chat(), "123-456-7890");
        assertNull(find(chat(), "nope"));
        assertNull(find(chat(), "(123) 456-7890"));
    }

    /**
     * The first load of the event actions empties and refills Instabot.instabots, where the
     * activity finds its conversation: let it pass first.
     */
    private static void eventActionsLoaded() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RokoMobi.getSettings().eventActionList.isEmpty();
            }
        });
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(InstabotActivity.class, intent).setup();
        activity = controller.get();
    }

    private View chat() {
        return activity.findViewById(R.id.chat);
    }

    /**
     * Types into the free text input once it shows and sends.
     */
    private void answer(String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.freeTextBlock).getVisibility() == View.VISIBLE;
            }
        });
        ((TextView) activity.findViewById(R.id.freeTextInput)).setText(text);
        activity.findViewById(R.id.freeTextSend).performClick();
    }

    /**
     * Clicks the view that takes clicks for the text once it shows: the text itself or an
     * enclosing item.
     */
    private static void tap(View root, String text) throws Exception {
        View view = waitFor(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TextView waitFor(final View root, final String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, text) != null;
            }
        });
        return find(root, text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * await, letting the main looper's clock run so posted layouts and animations happen.
     */
    private static void until(final Callable<Boolean> condition) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    private static long id(JsonObject answer, String key) {
        return answer.getAsJsonObject(key).get("objectId").getAsLong();
    }

    /**
     * Names (with the answer, if any) of the events received for the chat, in order.
     */
    private static List<String> conversationEvents(long chatId) {
        List<String> events = new ArrayList<String>();
        for (JsonObject batch : BackendStub.eventBatches()) {
            for (JsonElement element : batch.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                JsonObject properties = event.getAsJsonObject("properties");
                if (properties != null && properties.has("chatId") && properties.get("chatId").getAsLong() == chatId) {
                    JsonElement answer = properties.get("answer");
                    events.add(event.get("name").getAsString()
                            + (answer == null || answer.isJsonNull() ? "" : " " + answer.getAsString()));
                }
            }
        }
        return events;
    }
}
