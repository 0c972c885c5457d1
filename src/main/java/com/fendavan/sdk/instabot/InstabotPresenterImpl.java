/*
 * Runs a conversation. initConversation logs the sent event, loads the conversation into a
 * ConversationInteractor and expands its root node. Expanding a node fills custom-property
 * placeholders in its text, builds balloons with BalloonFactory, hands them to the view with
 * delays, then acts on the node's prompt type: a statement advances on its own through the
 * ActionProcessor, while free text and multi-select show input. User choices come back through
 * onCallActionWith and onSelectOptions, are logged by the shared InstabotLogger, and go to the
 * ActionProcessor, which calls back into this presenter. Most methods use the view without a null
 * check, so attachView must come first.
 */
package com.fendavan.sdk.instabot;

import android.text.TextUtils;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.instabot.balloons.Balloon;
import com.fendavan.sdk.instabot.balloons.BalloonFactory;
import com.fendavan.sdk.instabot.balloons.TextBalloon;
import com.fendavan.sdk.instabot.balloons.UserTextBalloon;
import com.fendavan.sdk.instabot.interactors.ConversationInteractor;
import com.fendavan.sdk.json.Json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class InstabotPresenterImpl implements InstabotPresenter {

    private static final String CUSTPROP_PREFIX = "CUSTPROP:";

    /**
     * Whole-string match for four-digit year, two-digit month and day, then hour, minute and
     * second, with a trailing Z. innerDateFormat stops parsing before the Z, so the time is read
     * in the default time zone.
     */
    private static final String datePattern = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z";
    private static final SimpleDateFormat innerDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat displayDateFormat =
            new SimpleDateFormat("MM/dd/yyyy");

    private InstabotView view;

    private ConversationInteractor interactor;

    private BalloonFactory balloonFactory;

    private ActionProcessor actionProcessor;

    private InstabotLogger logger;

    /**
     * Properties set during this session. They are applied after the logged-in user's properties,
     * and a placeholder is gone once it is filled, so a name already filled from the user's
     * properties is not replaced from here.
     */
    private Map<String, Object> customProperties = new HashMap<>();

    public InstabotPresenterImpl() {
        balloonFactory = new BalloonFactory();
        logger = new InstabotLogger();
        // The same logger instance is shared with the ActionProcessor, so both write to one
        // collected-data record.
        actionProcessor = new ActionProcessor(logger);
    }

    void setActionProcessor(ActionProcessor actionProcessor) {
        this.actionProcessor = actionProcessor;
    }

    @Override
    public void attachView(InstabotView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void addBalloons(Balloon... balloons) {
        // A null array is ignored; otherwise the view must be attached.
        if (balloons == null) {
            return;
        }
        view.showBalloons(balloons);
    }

    @Override
    public void addBalloons(List<Balloon> balloons) {
        Balloon[] balloonsArr = new Balloon[balloons.size()];
        balloons.toArray(balloonsArr);
        addBalloons(balloonsArr);
    }

    @Override
    public void addBalloonsWithDelay(long delay, Balloon... balloons) {
        if (balloons == null) {
            return;
        }
        view.showBalloonsWithDelay(delay, balloons);
    }

    @Override
    public void addBalloonsWithDelay(long delay, List<Balloon> balloons) {
        Balloon[] balloonsArr = new Balloon[balloons.size()];
        balloons.toArray(balloonsArr);
        addBalloonsWithDelay(delay, balloonsArr);
    }

    @Override
    public void initConversation(long conversationId, long chatId) {
        // Logger fields are set before the sent event fires, because the event reads them; the
        // elapsed-time clock starts here.
        logger.conversationId = conversationId;
        logger.chatId = chatId;
        logger.initConversationTime = System.nanoTime();
        logger.fireConversationSentEvent();
        interactor = new ConversationInteractor(conversationId);
        // The interactor's current tree at this point is the root node. A conversation that is
        // not loaded has none, and the view closes.
        if (interactor.getCurrentTree() == null) {
            view.forceClose();
            return;
        }
        expandTree(interactor.getCurrentTree().objectId);
    }

    @Override
    public void onCallActionWith(int position) {
        InstabotResponse.Data.ConversationTree.Action action =
                interactor.getCurrentTree().actions.get(position);
        // Taps are processed as user actions (isSystem false).
        processAction(action, false);
    }

    @Override
    public void expandTree(long nodeId) {
        expandTree(nodeId, 0);
    }

    @Override
    public void expandTreeWithDelay(long nodeId) {
        expandTree(nodeId, TYPING_ANIMATION_DURATION);
    }

    private void expandTree(long nodeId, long delay) {
        InstabotResponse.Data.ConversationTree tree = interactor.getTree(nodeId);
        // An unknown node id returns silently and leaves the current tree unchanged.
        if (tree == null) {
            return;
        }
        interactor.setCurrentTree(tree);

        String originalMessage = tree.messageText;
        // The text is formatted only while the balloons are built and is restored afterwards, so
        // the stored node keeps its placeholders for later visits.
        tree.messageText = formatMessage(tree.messageText);
        // Set before any event for this node fires, so answers are tied to it.
        logger.conversationNodeId = tree.objectId;
        List<Balloon> balloons = balloonFactory.buildBalloons(tree);
        // The first balloon uses the caller's delay (zero or the typing duration). The remaining
        // balloons use DELAY_AFTER_STATEMENT. A node without balloons still gets its prompt.
        if (balloons != null && balloons.size() > 0) {
            addBalloonsWithDelay(delay, balloons.get(0));
        }
        if (balloons != null && balloons.size() > 1) {
            addBalloonsWithDelay(DELAY_AFTER_STATEMENT, balloons.subList(1, balloons.size()));
        }
        tree.messageText = originalMessage;

        if ("statement".equals(tree.promptType)) {
            // A statement has no user input: its first action runs at once as a system action.
            processAction(tree.actions.get(0), true);
        } else if ("freeText".equals(tree.promptType)) {
            showFreeTextInputWithDelay(DELAY_AFTER_STATEMENT);
        } else if ("multiSelect".equals(tree.promptType)) {
            // Multi-select options come from the node's first action only.
            String[] options = tree.actions.get(0).multiSelectOptions;
            showMultiSelect(options);
        }
    }

    @Override
    public void showMultiSelect(String[] options) {
        view.showMultiSelect(options);
    }

    @Override
    public void onSelectOptions(String[] items) {
        InstabotResponse.Data.ConversationTree tree = interactor.getCurrentTree();
        InstabotResponse.Data.ConversationTree.Action action = tree.actions.get(0);
        // Joined with ", " for display, for example {"A","B"} gives "A, B". The logger joins with
        // "," for its event and keeps the raw array for the collected answer.
        action.buttonText = TextUtils.join(", ", items);
        // Logged through fireMultiselectEvents instead of processAction, so the user-input event
        // is not fired twice.
        logger.fireMultiselectEvents(action.objectId, tree.messageText, items);
        actionProcessor.setCurrentTree(tree);
        actionProcessor.process(action, this, false);
    }

    private String formatMessage(String message) {
        // Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        // The logged-in user's properties are applied first, then this session's, then leftover
        // placeholders and mailto: prefixes are removed.
        if (RokoAccount.getLoginUser(RokoMobi.getInstance()) != null) {
            //noinspection ConstantConditions
            for (Map.Entry<String, Object> item : RokoAccount.getLoginUser().customProperties.entrySet()) {
                message = formatMessage(message, item.getKey(), item.getValue());
            }
        }
        for (Map.Entry<String, Object> item : customProperties.entrySet()) {
            message = formatMessage(message, item.getKey(), item.getValue());
        }

        // Remove any custom properties that the client is not aware of or not set
        message = message.replaceAll("\\{\\w+:" + "\\w+" + "\\}", "");

        // Strip mailto: prefixes from the text
        message = message.replace("mailto:", "");

        return message;
    }

    /**
     * Replaces {CUSTPROP:NAME}, with the name upper-cased, by the rendered value. A Float or
     * Double 3.0 becomes "3", while 2.5 stays "2.5". A String[] {"a","b"} becomes "a, b". Null
     * becomes "", which removes the placeholder. quoteReplacement keeps any $ or \ in the value
     * literal.
     */
    private String formatMessage(String message, String name, Object value) {
        String strValue = "";
        if (value instanceof Float || value instanceof Double) {
            strValue = String.valueOf(value);
            // Drop a trailing .0 from whole numbers
            if (strValue.endsWith(".0")) {
                strValue = strValue.substring(0, strValue.length() - 2);
            }
        } else if (value instanceof String && !((String)value).isEmpty() && ((String)value).matches(datePattern)) {
            // Date values in ISO 8601 format are shown as MM/dd/yyyy
            try {
                Date date = innerDateFormat.parse((String) value);
                strValue = displayDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (value instanceof String[]) {
            String[] valuesList = ((String[])value);
            // The list's toString gives "[a, b]", and the substring drops the surrounding
            // brackets.
            strValue = Arrays.asList(valuesList).toString().substring(1,Arrays.asList(valuesList).toString().length() - 1);
        } else if (value != null) {
            strValue = String.valueOf(value);
        }
        return message.replaceAll(
                "\\{" + CUSTPROP_PREFIX + name.toUpperCase() + "\\}",
                Matcher.quoteReplacement(strValue));
    }

    @Override
    public void showError(String message) {
        addBalloons(new TextBalloon(message));
    }

    @Override
    public void showFreeTextInput() {
        view.showFreeTextInput(interactor.getCurrentTree());
    }

    @Override
    public void showFreeTextInputWithDelay(long delay) {
        view.showFreeTextInputWithDelay(delay, interactor.getCurrentTree());
    }

    @Override
    public void addUserBalloon(String item) {
        addBalloons(new UserTextBalloon(item));
    }

    @Override
    public void processAppPage(HashMap parameters) {
        view.showAppPage(Json.serialize(parameters));
    }

    @Override
    public void processMailLink(String mail) {
        view.openMailLink(mail);
    }

    @Override
    public void processHttpLink(String url) {
        view.openHttpLink(url);
    }

    @Override
    public void closeView() {
        view.close();
    }

    @Override
    public void closeViewWithDelay() {
        view.closeWithDelay(DELAY_BEFORE_CLOSE);
    }

    @Override
    public void forceCloseView() {
        // Only this close path logs the closed event and submits the collected data; closeView and
        // closeViewWithDelay just tell the view.
        logger.fireConversationClosedEvent();
        view.forceClose();
    }

    void setInteractor(ConversationInteractor interactor) {
        this.interactor = interactor;
    }

    void setBalloonFactory(BalloonFactory balloonFactory) {
        this.balloonFactory = balloonFactory;
    }

    /**
     * Logs against the current tree before the processor receives it. isSystem is true only for
     * the automatic advance of a statement node.
     */
    private void processAction(InstabotResponse.Data.ConversationTree.Action action,
                               boolean isSystem) {
        InstabotResponse.Data.ConversationTree tree = interactor.getCurrentTree();
        logger.fireUserInputEvent(action, tree);
        actionProcessor.setCurrentTree(tree);
        actionProcessor.process(action, this, isSystem);
    }

    @Override
    public void checkFreeInput() {
        // Shows the free-text input again, with no delay, only when the current node is free text.
        if ("freeText".equals(interactor.getCurrentTree().promptType)) {
            showFreeTextInput();
        }
    }

    @Override
    public void setCustomProperty(String propertyName, Object propertyValue) {
        // Stored both on the account and locally; it affects only messages formatted afterwards.
        RokoAccount.setUserCustomProperty(propertyName, propertyValue);
        customProperties.put(propertyName, propertyValue);
    }

}
