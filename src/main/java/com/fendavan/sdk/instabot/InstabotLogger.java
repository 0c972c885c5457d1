/*
 * Logs analytics events for one chat conversation: sent, each user input, completed, closed and
 * session ended. It also gathers the answers given into a ChatCollectedData record. The presenter
 * fills conversationId, chatId, initConversationTime and conversationNodeId before firing events,
 * and every event reads these fields. When the conversation completes or is closed, the collected
 * data goes to Instabot.client().setChatResponseCmd and is replaced with a new empty record, so
 * one conversation's answers do not leak into the next. isInitialQuestion starts true and turns
 * false once the first answer is logged.
 */
package com.fendavan.sdk.instabot;

import android.text.TextUtils;

import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.instabot.entities.ChatCollectedData;

/**
 * Logs instabot conversation events and collects the chat answers.
 */
public class InstabotLogger {

    private static final String ROKO_CONVERSATION_SESSION_ENDED = "_ROKO.Conversation.SessionEnded";

    private static final String ROKO_CONVERSATION_USER_INPUT = "_ROKO.Conversation.UserInput";

    private static final String ROKO_CONVERSATION_COMPLETED = "_ROKO.Conversation.Completed";

    private static final String ROKO_CONVERSATION_CLOSED = "_ROKO.Conversation.Closed";

    private static final String ROKO_CONVERSATION_SENT = "_ROKO.Conversation.Sent";

    private static final String CHAT_ID = "chatId";

    private static final String TIME_IN_APP = "timeInApp";

    private static final String CONVERSATION_ID = "conversationId";

    private static final String CONVERSATION_NODE_ID = "conversationNodeId";

    private static final String CONVERSATION_ACTION_ID = "conversationActionId";

    private static final String IS_INITIAL_QUESTION = "isInitialQuestion";

    private static final String QUESTION_TEXT = "questionText";

    private static final String BUTTON_TEXT = "buttonText";

    public static final String ANSWER = "answer";

    public long sessionTime;

    public long conversationId;

    public long chatId;

    /**
     * True until the first single-choice or multi-select answer is logged; it is reported in the
     * user-input and closed events.
     */
    public boolean isInitialQuestion = true;

    /**
     * Id of the node now on screen, set by the presenter each time a node is expanded; copied into
     * user-input and closed events.
     */
    public long conversationNodeId;

    /**
     * A System.nanoTime() reading taken when the conversation starts; the completed and closed
     * events measure elapsed seconds from it.
     */
    public long initConversationTime;

    /**
     * Answers for the current conversation only; replaced with a new instance right after it is
     * submitted.
     */
    public ChatCollectedData collectedData = new ChatCollectedData();

    /**
     * Static, so ids and start time come in as arguments rather than fields. sessionTime must be a
     * System.nanoTime() reading; the elapsed nanoseconds are divided by 1e9 with integer
     * truncation, so 2,500,000,000 ns is reported as 2 seconds.
     */
    public static void fireSessionEndEvent(long chatId, long conversationId, long sessionTime) {
        RokoLogger.addEvents(new Event(ROKO_CONVERSATION_SESSION_ENDED)
                .set(CONVERSATION_ID, conversationId)
                .set(TIME_IN_APP, (System.nanoTime() - sessionTime) / 1000000000)
                .set(CHAT_ID, chatId));
    }

    /**
     * Builds the event first and reads the node and action ids back out of it, so the stored
     * answer matches the logged one exactly. The node is the logger's conversationNodeId, not
     * currentTree.objectId, and the stored answer text is the action's button text.
     */
    public void fireUserInputEvent(InstabotResponse.Data.ConversationTree.Action action,
                                   InstabotResponse.Data.ConversationTree currentTree) {
        Event event = buildUserInputEvent(action.objectId,
                currentTree.messageText, action.buttonText);
        BaseObject node = new BaseObject((Long) event.get(CONVERSATION_NODE_ID));
        collectedData.answers.add(new ChatCollectedData.Answer(
                node,
                new BaseObject((Long) event.get(CONVERSATION_ACTION_ID)),
                (String) event.get(BUTTON_TEXT)));
        collectedData.lastNode = node;
        RokoLogger.addEvents(event);

        // Cleared only after the event is built, so the first answer is still reported with
        // isInitialQuestion true.
        isInitialQuestion = false;
    }

    /**
     * Only changes the status; it reaches the server with the next completed or closed submission.
     */
    public void markAsEngaged() {
        collectedData.status = ChatCollectedData.ENGAGED;
    }

    public void fireConversationCompletedEvent() {
        Event event = new Event(ROKO_CONVERSATION_COMPLETED)
                .set(CONVERSATION_ID, conversationId)
                .set(TIME_IN_APP, (System.nanoTime() - initConversationTime) / 1000000000)
                .set(CHAT_ID, chatId);
        // Elapsed time is whole seconds since initConversationTime, computed the same way as in
        // fireSessionEndEvent.
        collectedData.timeSpentSeconds = (Long) event.get(TIME_IN_APP);
        collectedData.status = ChatCollectedData.COMPLETED;
        // Submit before resetting: the next line swaps in a fresh record, and the submitted object
        // must be the filled one.
        Instabot.client().setChatResponseCmd(chatId, collectedData);
        collectedData = new ChatCollectedData();
        RokoLogger.addEvents(event);
    }

    public void fireConversationClosedEvent() {
        Event event = new Event(ROKO_CONVERSATION_CLOSED)
                .set(CONVERSATION_ID, conversationId)
                .set(CONVERSATION_NODE_ID, conversationNodeId)
                .set(TIME_IN_APP, (System.nanoTime() - initConversationTime) / 1000000000)
                .set(IS_INITIAL_QUESTION, isInitialQuestion)
                .set(CHAT_ID, chatId);
        // Status is left alone here, so a record marked engaged is submitted as engaged and
        // abandoned.
        collectedData.isAbandoned = true;
        collectedData.lastNode = new BaseObject((Long) event.get(CONVERSATION_NODE_ID));
        collectedData.timeSpentSeconds = (Long) event.get(TIME_IN_APP);
        Instabot.client().setChatResponseCmd(chatId, collectedData);
        collectedData = new ChatCollectedData();
        RokoLogger.addEvents(event);
    }

    /**
     * Carries only the two ids; it is fired when the conversation starts and has no timing.
     */
    public void fireConversationSentEvent() {
        RokoLogger.addEvents(new Event(ROKO_CONVERSATION_SENT)
                .set(CONVERSATION_ID, conversationId)
                .set(CHAT_ID, chatId));
    }

    /**
     * The answer is stored under both the buttonText and the answer keys.
     */
    private Event buildUserInputEvent(long objectId, String messageText, String answer) {
        return new Event(ROKO_CONVERSATION_USER_INPUT)
                .set(CONVERSATION_ID, conversationId)
                .set(CONVERSATION_NODE_ID, conversationNodeId)
                .set(CONVERSATION_ACTION_ID, objectId)
                .set(IS_INITIAL_QUESTION, isInitialQuestion)
                .set(QUESTION_TEXT, messageText)
                .set(BUTTON_TEXT, answer)
                .set(ANSWER, answer)
                .set(CHAT_ID, chatId);
    }

    public void fireMultiselectEvents(long objectId, String messageText, String[] items) {
        String answer = TextUtils.join(",", items);
        // The 256-character cap applies only to the logged event text; for example a 300-character
        // join is cut to its first 256 characters. The collected answer below keeps the full items
        // array.
        if (answer.length() > 256) {
            answer = answer.substring(0, 256);
        }
        Event event = buildUserInputEvent(objectId, messageText, answer);
        // This Answer constructor takes raw ids and the item array, unlike the BaseObject form
        // used for single choices.
        ChatCollectedData.Answer collectedAnswer = new ChatCollectedData.Answer(
                (Long) event.get(CONVERSATION_NODE_ID),
                (Long) event.get(CONVERSATION_ACTION_ID),
                items);
        collectedData.answers.add(collectedAnswer);
        collectedData.lastNode = collectedAnswer.node;
        RokoLogger.addEvents(event);
        isInitialQuestion = false;
    }

}
