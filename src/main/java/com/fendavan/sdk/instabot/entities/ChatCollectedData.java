/*
 * Holds what a user gave during one bot conversation, in a form that can be serialized: the
 * answers in a list, the last node, a status string, start date, time spent and an abandoned flag.
 * Each Answer pairs a node object and an action object with either free text or a set of selected
 * options.
 */
package com.fendavan.sdk.instabot.entities;

import com.fendavan.sdk.base.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Container for user input in conversation
 */
public class ChatCollectedData implements Serializable {

    public static final String ENGAGED = "engaged";
    public static final String NO_REPLY = "noreply";
    public static final String COMPLETED = "completed";

    public static class Answer implements Serializable {
        public BaseObject node;
        public BaseObject action;
        public String answer;
        public String[] selectedOptions;

        public Answer() {
        }

        public Answer(BaseObject node, BaseObject action, String answer) {
            this(node, action);
            this.answer = answer;
        }

        /**
         * The id-based constructors wrap both ids in new BaseObject instances through the private
         * constructors, so both forms of Answer end up with the same structure.
         */
        public Answer(long nodeId, long actionId, String answer) {
            this(nodeId, actionId);
            this.answer = answer;
        }

        public Answer(BaseObject node, BaseObject action, String[] selectedOptions) {
            this(node, action);
            this.selectedOptions = selectedOptions;
        }

        public Answer(long nodeId, long actionId, String[] selectedOptions) {
            this(nodeId, actionId);
            this.selectedOptions = selectedOptions;
        }

        private Answer(long nodeId, long actionId) {
            this(new BaseObject(nodeId), new BaseObject(actionId));
        }

        private Answer(BaseObject node, BaseObject action) {
            this.node = node;
            this.action = action;
        }
    }

    public BaseObject lastNode;
    public ArrayList<Answer> answers = new ArrayList<>();
    /**
     * Starts as NO_REPLY; the three constants above are the status values defined here.
     */
    public String status = NO_REPLY;
    public String startDate;
    public long timeSpentSeconds;
    public boolean isAbandoned;

} // end of ChatCollectedData class
