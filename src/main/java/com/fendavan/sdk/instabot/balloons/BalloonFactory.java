/*
 * Turns one conversation-tree node from the bot response into the ordered list of bubble models to
 * show. buildBalloons asks each builder, in a fixed order, whether it accepts the node, and
 * returns the first accepting builder's result, or null when none accepts it. Composite builders
 * reuse the simpler ones, so every list starts with a TextBalloon. Any image and video bubbles
 * follow it, and the bubble for answer options or cards comes last. Video is detected by scanning
 * messageText for the first web URL that YoutubeHelper.isYoutubeUrl accepts.
 */
package com.fendavan.sdk.instabot.balloons;

import android.text.TextUtils;
import android.util.Patterns;

import com.fendavan.sdk.instabot.InstabotResponse;
import com.fendavan.sdk.instabot.YoutubeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class BalloonFactory {
    private List<BalloonBuilder> balloonBuilders;

    public BalloonFactory() {
        // Order matters: prompt types are checked before media, so a multipleChoice node whose
        // text holds a YouTube link becomes option bubbles rather than a plain video.
        balloonBuilders = new ArrayList<>();
        balloonBuilders.add(new RichMediaBalloonBuilder());
        balloonBuilders.add(new MultipleChoiceBalloonBuilder());
        balloonBuilders.add(new VideoBalloonBuilder());
        balloonBuilders.add(new ImageBalloonBuilder());
        balloonBuilders.add(new TextBalloonBuilder());
    }

    /**
     * First match wins. The result is null when messageText is null, there is no non-empty image
     * URL, and promptType is neither richMediaCard nor multipleChoice.
     */
    public List<Balloon> buildBalloons(InstabotResponse.Data.ConversationTree response) {
        for (BalloonBuilder builder : balloonBuilders)
            if (builder.canBeAccepted(response))
                return builder.build(response);
        return null;
    }

    /**
     * Strategy for one node shape. Builders are inner classes so they can reach parseVideoUrl, and
     * composite builders call the text builder's build without testing it first.
     */
    private abstract class BalloonBuilder {
        abstract boolean canBeAccepted(InstabotResponse.Data.ConversationTree response);
        abstract List<Balloon> build(InstabotResponse.Data.ConversationTree response);
    }

    private class TextBalloonBuilder extends BalloonBuilder {
        @Override
        boolean canBeAccepted(InstabotResponse.Data.ConversationTree response) {
            return response.messageText != null;
        }

        @Override
        List<Balloon> build(InstabotResponse.Data.ConversationTree response) {
            // The message is passed as is, so a media-only node reached through another builder
            // yields a TextBalloon with a null message.
            return Collections.singletonList((Balloon) new TextBalloon(response.messageText));
        }
    }

    private class ImageBalloonBuilder extends BalloonBuilder {
        TextBalloonBuilder textBalloonBuilder = new TextBalloonBuilder();

        @Override
        boolean canBeAccepted(InstabotResponse.Data.ConversationTree response) {
            // An empty URL counts as no image.
            return response.image != null && response.image.url != null && !response.image.url.isEmpty();
        }

        @Override
        List<Balloon> build(InstabotResponse.Data.ConversationTree response) {
            List<Balloon> balloons = new ArrayList<>();
            // The text bubble comes before the image, e.g. text plus an image URL gives
            // [TextBalloon, ImageBalloon].
            balloons.addAll(textBalloonBuilder.build(response));
            balloons.add(new ImageBalloon(response.image.url));
            return balloons;
        }
    }

    private class VideoBalloonBuilder extends BalloonBuilder {
        ImageBalloonBuilder imageBalloonBuilder = new ImageBalloonBuilder();
        TextBalloonBuilder textBalloonBuilder = new TextBalloonBuilder();

        @Override
        boolean canBeAccepted(InstabotResponse.Data.ConversationTree response) {
            // Accepts only text containing a YouTube link; parseVideoUrl itself handles null and
            // empty text.
            return parseVideoUrl(response.messageText) != null;
        }

        @Override
        List<Balloon> build(InstabotResponse.Data.ConversationTree response) {
            List<Balloon> balloons = new ArrayList<>();
            // With an image the result is [Text, Image, Video], otherwise [Text, Video].
            if (imageBalloonBuilder.canBeAccepted(response))
                balloons.addAll(imageBalloonBuilder.build(response));
            else
                balloons.addAll(textBalloonBuilder.build(response));
            balloons.add(new VideoBalloon(parseVideoUrl(response.messageText)));
            return balloons;
        }
    }

    private class MultipleChoiceBalloonBuilder extends BalloonBuilder {
        TextBalloonBuilder textBalloonBuilder = new TextBalloonBuilder();
        ImageBalloonBuilder imageBalloonBuilder = new ImageBalloonBuilder();
        VideoBalloonBuilder videoBalloonBuilder = new VideoBalloonBuilder();

        @Override
        boolean canBeAccepted(InstabotResponse.Data.ConversationTree response) {
            return "multipleChoice".equals(response.promptType);
        }

        @Override
        List<Balloon> build(InstabotResponse.Data.ConversationTree response) {
            // Video wins over image inside the options bubble: with both present, the image gets
            // its own bubble, giving [Text, Image, MultipleChoiceWithVideo].
            boolean containsVideo = videoBalloonBuilder.canBeAccepted(response);
            boolean containsImage = imageBalloonBuilder.canBeAccepted(response);
            List<Balloon> balloons = new ArrayList<>();
            if (containsImage && containsVideo) {
                balloons.addAll(imageBalloonBuilder.build(response));
                balloons.add(new MultipleChoiceWithVideoBalloon(response.actions, parseVideoUrl(response.messageText)));
            } else {
                balloons.addAll(textBalloonBuilder.build(response));
                // Without both media, video gives [Text, MultipleChoiceWithVideo], image gives
                // [Text, MultipleChoiceWithImage], and neither gives [Text,
                // MultipleChoiceBalloon].
                if (containsVideo)
                    balloons.add(new MultipleChoiceWithVideoBalloon(response.actions, parseVideoUrl(response.messageText)));
                else if (containsImage)
                    balloons.add(new MultipleChoiceWithImageBalloon(response.actions, response.image.url));
                else
                    balloons.add(new MultipleChoiceBalloon(response.actions));
            }
            return balloons;
        }
    }

    private class RichMediaBalloonBuilder extends BalloonBuilder {
        TextBalloonBuilder textBalloonBuilder = new TextBalloonBuilder();
        ImageBalloonBuilder imageBalloonBuilder = new ImageBalloonBuilder();
        VideoBalloonBuilder videoBalloonBuilder = new VideoBalloonBuilder();

        @Override
        boolean canBeAccepted(InstabotResponse.Data.ConversationTree response) {
            return "richMediaCard".equals(response.promptType);
        }

        @Override
        List<Balloon> build(InstabotResponse.Data.ConversationTree response) {
            boolean containsVideo = videoBalloonBuilder.canBeAccepted(response);
            boolean containsImage = imageBalloonBuilder.canBeAccepted(response);
            List<Balloon> balloons = new ArrayList<>();
            // Media bubbles come from the most specific builder that accepts the node, then the
            // cards bubble is appended, e.g. image only gives [Text, Image, RichMedia].
            if (containsVideo)
                balloons.addAll(videoBalloonBuilder.build(response));
            else if (containsImage)
                balloons.addAll(imageBalloonBuilder.build(response));
            else
                balloons.addAll(textBalloonBuilder.build(response));
            balloons.add(new RichMediaBalloon(response.actions));
            return balloons;
        }
    }

    private VideoBalloon parseVideoBalloon(String text) {
        if (TextUtils.isEmpty(text)) return null;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (YoutubeHelper.isYoutubeUrl(url))
                return new VideoBalloon(url);
        }
        return null;
    }

    /**
     * Scans web URLs in the order they appear and returns the first YouTube one. Returns null for
     * null, empty or link-free text. For example, text with a plain site link followed by a
     * YouTube link returns the second.
     */
    private String parseVideoUrl(String text) {
        if (TextUtils.isEmpty(text)) return null;
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (YoutubeHelper.isYoutubeUrl(url))
                return url;
        }
        return null;
    }
}
