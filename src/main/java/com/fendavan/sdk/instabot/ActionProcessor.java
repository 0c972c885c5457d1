package com.fendavan.sdk.instabot;

import android.text.TextUtils;

/**
 * Carries out a picked action of the current tree node: the user's answer first, then where the
 * action leads.
 */
public class ActionProcessor {

    /**
     * actionType of an action that opens an app page with its parameters. Where any other action
     * leads is given by its childNode and externalUrl.
     */
    public static final String ACTION_TYPE_APP_PAGE = "appPage";

    private static final String MAILTO = "mailto:";

    private final InstabotLogger logger;

    private InstabotResponse.Data.ConversationTree currentTree;

    public ActionProcessor(InstabotLogger logger) {
        this.logger = logger;
    }

    public void setCurrentTree(InstabotResponse.Data.ConversationTree currentTree) {
        this.currentTree = currentTree;
    }

    /**
     * A system action (the one a statement node advances by) carries no answer, so it only
     * follows the action. An action without a childNode completes the conversation, then hands
     * off to its app page, mail or web link, or closes the view.
     */
    public void process(InstabotResponse.Data.ConversationTree.Action action,
                        InstabotPresenter presenter, boolean isSystem) {
        if (!isSystem) {
            presenter.addUserBalloon(action.buttonText);
            logger.markAsEngaged();
            if (currentTree != null && currentTree.customProperty != null) {
                presenter.setCustomProperty(currentTree.customProperty.name, action.buttonText);
            }
        }

        if (action.childNode != null) {
            presenter.expandTreeWithDelay(action.childNode.objectId);
            return;
        }
        logger.fireConversationCompletedEvent();
        if (ACTION_TYPE_APP_PAGE.equals(action.actionType) && action.parameters != null) {
            presenter.processAppPage(action.parameters);
        } else if (!TextUtils.isEmpty(action.externalUrl)) {
            if (action.externalUrl.startsWith(MAILTO)) {
                presenter.processMailLink(action.externalUrl);
            } else {
                presenter.processHttpLink(action.externalUrl);
            }
        } else {
            presenter.closeViewWithDelay();
        }
    }
}
