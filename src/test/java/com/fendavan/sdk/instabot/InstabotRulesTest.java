/*
 * Checks the bot's building blocks in isolation. kinds lists the balloon classes BalloonFactory
 * builds for a node made by node. ConversationInteractor is checked over trees that interactor
 * places straight into Instabot.instabots. The other blocks are MultiSelectAdapter's selection and
 * InstabotPresenterImpl, whose view is a proxy that only collects the balloons passed to
 * showBalloons calls. interactor must run before presenter, since the presenter needs the
 * interactor it is handed.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.instabot.InstabotResponse.Data.ConversationTree;
import com.fendavan.sdk.instabot.balloons.Balloon;
import com.fendavan.sdk.instabot.balloons.BalloonFactory;
import com.fendavan.sdk.instabot.balloons.TextBalloon;
import com.fendavan.sdk.instabot.balloons.VideoBalloon;
import com.fendavan.sdk.instabot.interactors.ConversationInteractor;
import com.fendavan.sdk.instabot.multiselect.MultiSelectAdapter;
import com.fendavan.sdk.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the chat bot's conversation rests on: which balloons a node gives, how nodes are found
 * by id, and how placeholders in a message are filled.
 */
@RunWith(RobolectricTestRunner.class)
public class InstabotRulesTest extends SdkTestCase {

    @Test
    public void balloonFactoryTakesTheFirstBuilderThatAccepts() {
        // The text holds a bare domain and a youtu.be link; the last assertion shows only the link
        // becomes the video.
        String video = "see a.com and https://youtu.be/abc1";
        // Text always comes first, then Image when an image URL is set, then Video when the text
        // has a link, then the prompt-type balloon where there is one.
        assertEquals("Text Image Video RichMedia", kinds("richMediaCard", video, "i.png"));
        assertEquals("Text Image RichMedia", kinds("richMediaCard", "t", "i.png"));
        assertEquals("Text RichMedia", kinds("richMediaCard", "t", null));
        // For multipleChoice the video goes into the choice balloon instead of its own Video
        // balloon; a video wins over an image when picking the variant, as the next two lines
        // show.
        assertEquals("Text Image MultipleChoiceWithVideo", kinds("multipleChoice", video, "i.png"));
        assertEquals("Text MultipleChoiceWithVideo", kinds("multipleChoice", video, null));
        assertEquals("Text MultipleChoiceWithImage", kinds("multipleChoice", "t", "i.png"));
        // An empty image URL counts as no image, like null.
        assertEquals("Text MultipleChoice", kinds("multipleChoice", "t", ""));
        assertEquals("Text Image Video", kinds("statement", video, "i.png"));
        assertEquals("Text Video", kinds("freeText", video, null));
        assertEquals("Text Image", kinds("freeText", "t", "i.png"));
        // A null prompt type and empty text still give a Text balloon, but null text gives no list
        // at all.
        assertEquals("Text", kinds(null, "", null));
        assertEquals("null", kinds("statement", null, null));
        List<Balloon> balloons = new BalloonFactory().buildBalloons(node("statement", video, null));
        // Index 1 is the Video balloon because there is no image, and its URL is just the link,
        // without the text around it.
        assertEquals("https://youtu.be/abc1", ((VideoBalloon) balloons.get(1)).youtubeUrl);
    }

    @Test
    public void conversationInteractorIndexesNodesThatHaveActions() throws Exception {
        // Node 1 leads to 2 (which leads to leaf 3) and twice to id 4, first as "Old" and then as
        // "New", both with empty action lists.
        ConversationInteractor interactor = interactor(7003, "{'objectId':1,'actions':["
                + "{'objectId':11,'childNode':{'objectId':2,'messageText':'Two','actions':"
                + "[{'objectId':21,'childNode':{'objectId':3,'messageText':'Leaf'}}]}},"
                + "{'objectId':12,'childNode':{'objectId':4,'messageText':'Old','actions':[]}},"
                + "{'objectId':13,'childNode':{'objectId':4,'messageText':'New','actions':[]}}]}");
        ConversationTree root = interactor.getCurrentTree();
        assertEquals(1, root.objectId);
        // The current tree's children are bare: only their ids survive, and their full content
        // comes through getTree.
        ConversationTree stub = root.actions.get(0).childNode;
        assertEquals(2, stub.objectId);
        assertNull(stub.actions);
        assertNull(stub.messageText);
        ConversationTree two = interactor.getTree(2);
        assertEquals("Two", two.messageText);
        assertEquals("Leaf", two.actions.get(0).childNode.messageText);
        // Node 3 has no actions and is not indexed, while 4 is indexed despite an empty list; of
        // the two 4s the later, "New", wins.
        assertNull(interactor.getTree(3));
        assertEquals("New", interactor.getTree(4).messageText);
        assertNull(interactor.getTree(99));
        InstabotResponse.Data cached = Instabot.instabots.get(7003L);
        // The parsed JSON gave no sentCount, so the 1 was added by the interactor; the cached tree
        // keeps the children's full content.
        assertEquals(1, cached.sentCount);
        assertEquals("Two", cached.conversationTree.actions.get(0).childNode.messageText);
        // An id with no loaded conversation has no tree, and a presenter starting it shows nothing.
        assertNull(new ConversationInteractor(7999).getCurrentTree());
        List<Balloon> none = new ArrayList<Balloon>();
        // A null interactor with an unknown conversation still starts without throwing and shows
        // no balloons.
        presenter(null, none).initConversation(7999, 1);
        assertTrue(none.isEmpty());

        List<Balloon> shown = new ArrayList<Balloon>();
        InstabotPresenterImpl presenter = presenter(interactor, shown);
        // An unknown id neither shows balloons nor moves the current tree off the root.
        presenter.expandTree(99);
        assertTrue(shown.isEmpty());
        assertEquals(1, interactor.getCurrentTree().objectId);
        presenter.expandTree(2);
        assertEquals("Two", ((TextBalloon) shown.get(0)).message);
        assertEquals(2, interactor.getCurrentTree().objectId);
    }

    @Test
    public void multiSelectAdapterDropsTheSelectionWithItsItems() {
        MultiSelectAdapter chips = new MultiSelectAdapter(new String[]{"Share", "Stickers"}, app.getResources(), null);
        chips.setSelectedItems(new String[]{"Stickers"});
        assertEquals("Stickers", chips.getSelectedItems()[0]);
        // The selected "Stickers" is absent from the new items, and the selection comes back
        // empty.
        chips.setItems(new String[]{"Promo codes"});
        assertEquals(0, chips.getSelectedItems().length);
    }

    @Test
    public void formatMessageFillsCustomPropertyPlaceholders() throws Exception {
        // Placeholders are upper case while properties are set in mixed case below, so matching
        // ignores case; an unset property and USER:NAME become empty, and the mailto: prefix is
        // dropped.
        String text = "{CUSTPROP:TCBCITY} {CUSTPROP:TCBVISITS}/{CUSTPROP:TCBRATE} {CUSTPROP:TCBDAY} "
                + "[{CUSTPROP:TCBTAGS}] {CUSTPROP:TCBNONE}{USER:NAME}mailto:a@b.co";
        ConversationInteractor interactor = interactor(7004, "{'objectId':1,'messageText':'" + text + "'}");
        List<Balloon> shown = new ArrayList<Balloon>();
        InstabotPresenterImpl presenter = presenter(interactor, shown);
        // "$1" must come out literally, so the value is not read as a regex group reference.
        presenter.setCustomProperty("tcbCity", "Rio $1");
        presenter.setCustomProperty("tcbVisits", 3.0);
        presenter.setCustomProperty("tcbRate", 2.5);
        presenter.setCustomProperty("tcbDay", "2020-03-04T10:00:00Z");
        presenter.setCustomProperty("tcbTags", new String[]{"a", "b"});
        presenter.expandTree(1);
        // 3.0 shows as 3, 2.5 stays, 2020-03-04 becomes 03/04/2020 (month first) and the array
        // joins as "a, b".
        assertEquals("Rio $1 3/2.5 03/04/2020 [a, b] a@b.co", ((TextBalloon) shown.get(0)).message);
        // The stored node text keeps its placeholders; only the balloon's copy is filled.
        assertEquals(text, interactor.getTree(1).messageText);
    }

    private static ConversationTree node(String promptType, String text, String imageUrl) {
        ConversationTree node = new ConversationTree();
        node.promptType = promptType;
        node.messageText = text;
        if (imageUrl != null) {
            node.image = new ConversationTree.Image();
            node.image.url = imageUrl;
        }
        return node;
    }

    /**
     * The balloon kinds built for a node, in order, or "null".
     */
    private static String kinds(String promptType, String text, String imageUrl) {
        // Each class's simple name minus "Balloon" is appended, so TextBalloon then VideoBalloon
        // give "Text Video".
        List<Balloon> balloons = new BalloonFactory().buildBalloons(node(promptType, text, imageUrl));
        if (balloons == null) {
            return "null";
        }
        StringBuilder kinds = new StringBuilder();
        for (Balloon balloon : balloons) {
            kinds.append(' ').append(balloon.getClass().getSimpleName().replace("Balloon", ""));
        }
        return kinds.toString().trim();
    }

    /**
     * An interactor over a conversation with the given tree, put where Instabot keeps the loaded
     * ones once the first load of the event actions (which refills them) is over.
     */
    private static ConversationInteractor interactor(long id, String tree) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RokoMobi.getSettings().eventActionList.isEmpty();
            }
        });
        // The id goes in both as the map key and as the data's objectId.
        Instabot.instabots.put(id, Json.parse("{'objectId':" + id + ",'conversationTree':" + tree + "}",
                InstabotResponse.Data.class));
        return new ConversationInteractor(id);
    }

    /**
     * A presenter whose view only collects the balloons it is given.
     */
    private static InstabotPresenterImpl presenter(ConversationInteractor interactor, final List<Balloon> shown) {
        InstabotPresenterImpl presenter = new InstabotPresenterImpl();
        presenter.setInteractor(interactor);
        presenter.attachView((InstabotView) Proxy.newProxyInstance(InstabotView.class.getClassLoader(),
                new Class[]{InstabotView.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Any showBalloons method counts, and the balloons are taken from its last
                        // argument.
                        if (method.getName().startsWith("showBalloons")) {
                            shown.addAll(Arrays.asList((Balloon[]) args[args.length - 1]));
                        }
                        return null;
                    }
                }));
        return presenter;
    }
}
