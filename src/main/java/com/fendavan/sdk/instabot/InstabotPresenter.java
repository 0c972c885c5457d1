/*
 * Contract between the chat screen and its logic. The view attaches and detaches. The presenter
 * pushes balloons, input prompts, links and close requests back to the view, and receives the
 * user's taps and selections.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.instabot.balloons.Balloon;

import java.util.HashMap;
import java.util.List;

public interface InstabotPresenter {

    /**
     * Wait before the first balloon when a node is expanded with delay.
     */
    public static final long TYPING_ANIMATION_DURATION = 1000;

    /**
     * Delay for the balloons after a node's first one, and before the free-text input shows.
     */
    public static final long DELAY_AFTER_STATEMENT = 1000;

    /**
     * Delay used when closing with delay.
     */
    public static final long DELAY_BEFORE_CLOSE = 3000;

    void attachView(InstabotView view);

    void detachView();

    void addBalloons(Balloon... balloon);

    void addBalloons(List<Balloon> balloons);

    void addBalloonsWithDelay(long delay, Balloon... balloons);

    void addBalloonsWithDelay(long delay, List<Balloon> balloons);

    void initConversation(long conversationId, long chatId);

    /**
     * position indexes the actions list of the current node.
     */
    void onCallActionWith(int position);

    void expandTree(long rootNodeId);

    void expandTreeWithDelay(long rootNodeId);

    void showError(String message);

    void showFreeTextInput();

    void showFreeTextInputWithDelay(long delay);

    void addUserBalloon(String item);

    void processAppPage(HashMap parameters);

    void processMailLink(String mail);

    void processHttpLink(String url);

    void closeView();

    void closeViewWithDelay();

    void forceCloseView();

    void checkFreeInput();

    void setCustomProperty(String propertyName, Object propertyValue);

    void showMultiSelect(String[] options);

    void onSelectOptions(String[] items);

}
