package com.fendavan.sdk.instabot.interactors;

import android.support.v4.util.LongSparseArray;

import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.instabot.InstabotResponse;
import com.fendavan.sdk.instabot.entities.Conversation;
import com.fendavan.sdk.json.Json;

/**
 * Parse conversation tree for inner calculations
 */
public class ConversationInteractor {

    private InstabotResponse.Data.ConversationTree currentTree;
    private LongSparseArray<InstabotResponse.Data.ConversationTree> conversationNodes = new LongSparseArray<>();

    /**
     * sentCount is raised on the cached entry before serializing, so the copy carries the new
     * count. The rest works on the object parsed back from JSON, so the child-node replacement
     * below edits that object and not the entry in Instabot.instabots. An id with no cached entry
     * gives an interactor without nodes, whose current tree is null.
     */
    public ConversationInteractor(long instabotId) {
        InstabotResponse.Data instabotData = Instabot.instabots.get(instabotId);
        if (instabotData != null) {
            instabotData.sentCount++;
            String fullInstabotData = Json.serialize(instabotData);
            instabotData = Json.parse(fullInstabotData, InstabotResponse.Data.class);
            Conversation conversation = new Conversation(instabotData);
            grabConversationNodes(conversation.conversationTree);
            setCurrentTree(conversation.conversationTree);
        }
    }

    public ConversationInteractor(String instabotId) {
        this( Long.parseLong(instabotId) );
    }

    public InstabotResponse.Data.ConversationTree getCurrentTree() {
        return currentTree;
    }

    public void setCurrentTree(InstabotResponse.Data.ConversationTree currentTree) {
        this.currentTree = currentTree;
    }

    /**
     * Indexes nodes by objectId, depth first. A child with its own actions is indexed, then
     * replaced in its parent by a stub holding only its id, so its full node has to be looked up
     * with getTree. Children without actions stay inline and are not indexed. A repeated id
     * replaces the earlier node.
     */
    void grabConversationNodes(InstabotResponse.Data.ConversationTree conversationNode) {
        if (conversationNode == null) {
            return;
        }

        conversationNodes.append(conversationNode.objectId, conversationNode);

        if (conversationNode.actions == null) {
            return;
        }

        for (InstabotResponse.Data.ConversationTree.Action action: conversationNode.actions) {
            if (action.childNode != null && action.childNode.actions != null) {
                grabConversationNodes(action.childNode);
                long childId = action.childNode.objectId;
                action.childNode = new InstabotResponse.Data.ConversationTree();
                action.childNode.objectId = childId;
            }
        }
    }

    /**
     * Get tree of conversation
     *
     * @param node inner id of node
     * @return tree of conversation (node's child elements)
     */
    public InstabotResponse.Data.ConversationTree getTree(long node) {
        // Null for ids that were never indexed, including children that had no actions.
        return conversationNodes.get(node);
    }

} // end of ConversationInteractor class
