/*
 * Model for a chat definition: its status and name, sending limits, display style and a tree of
 * conversation nodes. Each ConversationTree node holds message text, a prompt type and actions,
 * and an action can lead to a childNode, so the tree nests through actions. The presenter reads
 * promptType values "statement", "freeText" and "multiSelect", and for statement and multi-select
 * nodes it uses only the first action.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class InstabotResponse extends BaseResponse {
    public Data data;

    public static class Data extends BaseObject implements Serializable {
        public String status;
        public String name;
        public String applicationName;
        public MessageStyle messageStyle;
        public ConversationTree conversationTree;
        public int sentCount;

        public boolean isSentLimitReached;
        public boolean isSentToUser;
        public int sendPerUserLimit;

        /**
         * A limit of zero means no limit. With a limit of 3, a sentCount of 2 gives true and 3
         * gives false. isSentLimitReached is not consulted.
         */
        public boolean isShowable() {
            return sendPerUserLimit == 0 || sentCount < sendPerUserLimit;
        }

        public static class ConversationTree extends BaseObject {
            /**
             * May contain {CUSTPROP:NAME} placeholders, which the presenter fills only while
             * building balloons.
             */
            public String messageText;
            /**
             * Chooses what follows the balloons: an automatic advance, free-text input or a
             * multi-select list.
             */
            public String promptType;
            public String validationErrorMessage;
            public String actionOnValidationError;
            public Image image;
            public CustomProperty customProperty;
            /**
             * For statement and multi-select nodes the presenter reads only index 0; taps index
             * this list by position.
             */
            public ArrayList<Action> actions;

            public static class Action extends BaseObject {
                public String actionType;
                /**
                 * For a multi-select node, the presenter overwrites this with the chosen items
                 * joined by ", ".
                 */
                public String buttonText;
                public ConversationTree childNode;
                public Image cardImage;
                public String cardDescription;
                public String externalUrl;
                public HashMap parameters;
                public String sharePostAction;
                /**
                 * Read from the first action of a multi-select node and passed to the view as the
                 * choices.
                 */
                public String[] multiSelectOptions;

                public String getActionType() {
                    return actionType;
                }

                public void setActionType(String actionType) {
                    this.actionType = actionType;
                }

                public String getButtonText() {
                    return buttonText;
                }

                public void setButtonText(String buttonText) {
                    this.buttonText = buttonText;
                }

                public String getSharePostAction() {
                    return sharePostAction;
                }

                public void setSharePostAction(String sharePostAction) {
                    this.sharePostAction = sharePostAction;
                }

                public String getExternalUrl() {
                    return externalUrl;
                }

                public void setExternalUrl(String externalUrl) {
                    this.externalUrl = externalUrl;
                }

                public Image getCardImage() {
                    return cardImage;
                }

                public void setCardImage(Image cardImage) {
                    this.cardImage = cardImage;
                }

                public String getCardDescription() {
                    return cardDescription;
                }

                public void setCardDescription(String cardDescription) {
                    this.cardDescription = cardDescription;
                }

                public HashMap getParameters() {
                    return parameters;
                }

                public void setParameters(HashMap parameters) {
                    this.parameters = parameters;
                }

                public ConversationTree getChildNode() {
                    return childNode;
                }

                public void setChildNode(ConversationTree childNode) {
                    this.childNode = childNode;
                }
            }

            public static class Image extends BaseObject {
                public String url;
                /**
                 * Kept as a string and not parsed here.
                 */
                public String urlExpiresAt;
            }

            /**
             * A non-static inner class, so each instance is tied to an enclosing ConversationTree
             * instance.
             */
            class CustomProperty extends BaseObject {
                public String name;
                public String description;
                public boolean isUnique;
                public boolean isList;
                public String fieldType;
                public String valueFormat;
                public String createDate;
                public String updateDate;
            }
        }

        /**
         * Display settings for the chat; the colors are kept as strings and not parsed here.
         */
        public static class MessageStyle implements Serializable {
            public String backgroundColor;
            class ChatIconFileGroup extends BaseObject {
                /**
                 * Non-static and nested twice, so it needs enclosing instances. Its file field
                 * refers to the same type.
                 */
                class File extends BaseObject {
                    String url;
                    String alias;
                    File file;
                }

                public File[] files;
            }

            public boolean useChatIcon;
            public ChatIconFileGroup chatIconFileGroup;

            public String dialogueColor;
            public String dialogueTextColor;
            public String userDialogueColor;
            public String userDialogueTextColor;
            public String inputButtonColor;
            public String inputButtonTextColor;
            public String closeButtonText;
            public String closeButtonTextColor;
        }
    }
}
