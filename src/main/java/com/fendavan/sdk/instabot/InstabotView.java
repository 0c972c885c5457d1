/*
 * Actions that the chat screen exposes to the bot logic: show balloons or input, open app pages
 * and links, and close. Most actions have an immediate form and a delayed form.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.instabot.balloons.Balloon;

public interface InstabotView
{
    void showBalloons(Balloon... balloons);

    void showBalloonsWithDelay(long delay, Balloon... balloons);

    void showAppPage(String parameters);

    void openMailLink(String url);

    void openHttpLink(String url);

    void showFreeTextInput(InstabotResponse.Data.ConversationTree tree);

    void showFreeTextInputWithDelay(long delay, InstabotResponse.Data.ConversationTree tree);

    void close();

    void closeWithDelay(long delay);

    void forceClose();

    void showMultiSelect(String[] multiselectOptions);
}
