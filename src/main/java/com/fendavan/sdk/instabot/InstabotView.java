package com.fendavan.sdk.instabot;

import com.fendavan.sdk.instabot.balloons.Balloon;

/**
 * The screen the conversation logic drives. Each WithDelay variant does the same thing after the
 * given delay.
 */
public interface InstabotView
{
    void showBalloons(Balloon... balloons);

    void showBalloonsWithDelay(long delay, Balloon... balloons);

    void showAppPage(String href);

    void openMailLink(String url);

    void openHttpLink(String url);

    void showFreeTextInput(InstabotResponse.Data.ConversationTree nodes);

    void showFreeTextInputWithDelay(long delay, InstabotResponse.Data.ConversationTree nodes);

    void close();

    void closeWithDelay(long delay);

    void forceClose();

    void showMultiSelect(String[] multiselectOptions);
}
