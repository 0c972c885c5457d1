/*
 * Holds the styling settings for a chat widget as one Java-serializable object graph. The
 * constructor gives each of the five sections (chat body, question bubble, user reply bubble, chat
 * icon, close button) a fresh holder whose fields all start as null until a caller fills them.
 * Each section exposes its values twice: as public fields for writing, and through the Background
 * getters and, for the two message bubbles and the close button, the Font getters. Code that only
 * needs shared properties can therefore read any section through those interfaces.
 * BackgroundPosition maps its values onto Android Gravity constants for layout.
 */
package com.fendavan.sdk.instabot;

import android.view.Gravity;

import java.io.Serializable;

/**
 * Instabot view scheme storage.
 */
public class InstabotScheme implements Serializable {

    /**
     * Section holders are non-static inner classes, so each one keeps a hidden reference to this
     * scheme and is serialized along with it; creating one elsewhere needs an outer instance, as
     * in scheme.new ChatBody().
     */
    public ChatBody chatBody;

    public MessageQuestion messageQuestion;

    public UserResponse userResponse;

    public ChatIcon chatIcon;

    public CloseButton closeButton;

    /**
     * Building all five sections here means callers can write into scheme.chatBody and the others
     * at once, without creating holders first; only the fields inside each section start as null.
     */
    public InstabotScheme() {
        chatBody = new ChatBody();
        messageQuestion = new MessageQuestion();
        userResponse = new UserResponse();
        chatIcon = new ChatIcon();
        closeButton = new CloseButton();
    }

    /**
     * Background repeat enum.
     */
    public enum BackgroundRepeat implements Serializable {
        /**
         * Only the two constants exist, so a missing value has to be held as null in a section's
         * backgroundRepeat field.
         */
        REPEAT,
        NO_REPEAT
    }

    /**
     * Background position enum.
     */
    public enum BackgroundPosition implements Serializable {
        /**
         * The five values match the one-word position keywords; combined positions such as
         * top-left have no constant.
         */
        TOP, RIGHT, BOTTOM, LEFT, CENTER;

        /**
         * Gets android gravity.
         *
         * @return the gravity
         */
        public int getGravity() {
            // Each constant maps to exactly one Gravity flag, for example RIGHT gives
            // Gravity.RIGHT and CENTER gives Gravity.CENTER, which centers on both axes. LEFT and
            // RIGHT are absolute sides, so they do not flip in right-to-left layouts. The default
            // branch cannot be reached by the current constants and exists because the method must
            // return on every path.
            switch (this) {
                case TOP:
                    return Gravity.TOP;
                case RIGHT:
                    return Gravity.RIGHT;
                case BOTTOM:
                    return Gravity.BOTTOM;
                case LEFT:
                    return Gravity.LEFT;
                case CENTER:
                    return Gravity.CENTER;
                default:
                    // Gravity.NO_GRAVITY is zero, so a newly added constant with no case here
                    // would leave the view's position to its default layout.
                    return Gravity.NO_GRAVITY;
            }
        }

    }

    /**
     * Interface with background scheme.
     */
    interface Background extends Serializable {

        /**
         * Gets background color.
         *
         * @return the color
         */
        String getBackgroundColor();

        /**
         * Gets background opacity.
         *
         * @return the opacity
         */
        Float getBackgroundOpacity();

        /**
         * Gets background image.
         *
         * @return the image
         */
        String getBackgroundImage();

        /**
         * Gets background repeat.
         *
         * @return the repeat
         */
        BackgroundRepeat getBackgroundRepeat();

        /**
         * Gets background position.
         *
         * @return the position
         */
        BackgroundPosition getBackgroundPosition();
    }

    /**
     * Interface with font scheme.
     */
    interface Font extends Serializable {
        /**
         * Gets font family.
         *
         * @return the String family
         */
        String getFontFamily();

        /**
         * Gets font color.
         *
         * @return the String color
         */
        String getColor();

        /**
         * Gets font size.
         *
         * @return the size
         */
        Integer getFontSize();

        /**
         * Gets font style.
         *
         * @return the style
         */
        String getFontStyle();
    }

    /**
     * The type Chat body.
     */
    public class ChatBody implements Background {

        /**
         * Getters in every section return these fields unchanged, so a caller reading the boxed
         * Float or Integer values must check for null before unboxing them to a primitive.
         */
        public String backgroundColor;
        public Float backgroundOpacity;
        public String backgroundImage;
        public BackgroundRepeat backgroundRepeat;
        public BackgroundPosition backgroundPosition;

        /**
         * Each section repeats these five Background getters one by one, so adding a property to
         * the interface means adding a field and a getter to all five sections.
         */
        @Override
        public String getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public Float getBackgroundOpacity() {
            return backgroundOpacity;
        }

        @Override
        public String getBackgroundImage() {
            return backgroundImage;
        }

        @Override
        public BackgroundRepeat getBackgroundRepeat() {
            return backgroundRepeat;
        }

        @Override
        public BackgroundPosition getBackgroundPosition() {
            return backgroundPosition;
        }
    }

    /**
     * The type Message question.
     */
    public class MessageQuestion implements Background, Font {

        /**
         * Same five background fields as ChatBody, so code that takes a Background treats a
         * question bubble like any other section.
         */
        public String backgroundColor;
        public Float backgroundOpacity;
        public String backgroundImage;
        public BackgroundRepeat backgroundRepeat;
        public BackgroundPosition backgroundPosition;
        /**
         * Width, margin, padding and borderRadius belong to neither interface, so they can only be
         * read through the concrete MessageQuestion or UserResponse field.
         */
        public Integer width;
        public Integer margin;
        public Integer padding;
        public Integer borderRadius;
        public String fontFamily;
        public String color;
        public Integer fontSize;
        public String fontStyle;

        @Override
        public String getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public Float getBackgroundOpacity() {
            return backgroundOpacity;
        }

        @Override
        public String getBackgroundImage() {
            return backgroundImage;
        }

        @Override
        public BackgroundRepeat getBackgroundRepeat() {
            return backgroundRepeat;
        }

        @Override
        public BackgroundPosition getBackgroundPosition() {
            return backgroundPosition;
        }

        /**
         * Font getters are filled only by the two message bubbles and the close button; the chat
         * body and icon have no text settings.
         */
        @Override
        public String getFontFamily() {
            return fontFamily;
        }

        @Override
        public String getColor() {
            return color;
        }

        @Override
        public Integer getFontSize() {
            return fontSize;
        }

        @Override
        public String getFontStyle() {
            return fontStyle;
        }
    }

    /**
     * The type User response.
     */
    public class UserResponse implements Background, Font {

        /**
         * Field layout matches MessageQuestion exactly, so the bot's question and the user's reply
         * can be styled independently with the same set of properties.
         */
        public String backgroundColor;
        public Float backgroundOpacity;
        public String backgroundImage;
        public BackgroundRepeat backgroundRepeat;
        public BackgroundPosition backgroundPosition;
        public Integer width;
        public Integer margin;
        public Integer padding;
        public Integer borderRadius;
        public String fontFamily;
        public String color;
        public Integer fontSize;
        public String fontStyle;

        @Override
        public String getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public Float getBackgroundOpacity() {
            return backgroundOpacity;
        }

        @Override
        public String getBackgroundImage() {
            return backgroundImage;
        }

        @Override
        public BackgroundRepeat getBackgroundRepeat() {
            return backgroundRepeat;
        }

        @Override
        public BackgroundPosition getBackgroundPosition() {
            return backgroundPosition;
        }

        @Override
        public String getFontFamily() {
            return fontFamily;
        }

        @Override
        public String getColor() {
            return color;
        }

        @Override
        public Integer getFontSize() {
            return fontSize;
        }

        @Override
        public String getFontStyle() {
            return fontStyle;
        }
    }

    /**
     * The type Chat icon.
     */
    public class ChatIcon implements Background {

        /**
         * ChatIcon implements Background only, so its size, corner radius and isImage flag are
         * reachable just through its public fields.
         */
        public String backgroundColor;
        public Float backgroundOpacity;
        public String backgroundImage;
        public BackgroundRepeat backgroundRepeat;
        public BackgroundPosition backgroundPosition;
        /**
         * A Boolean rather than a boolean, so it stays null until set, and a plain if test on it
         * throws NullPointerException when it was never assigned.
         */
        public Boolean isImage;
        public Integer borderRadius;
        public Integer height;
        public Integer width;

        @Override
        public String getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public Float getBackgroundOpacity() {
            return backgroundOpacity;
        }

        @Override
        public String getBackgroundImage() {
            return backgroundImage;
        }

        @Override
        public BackgroundRepeat getBackgroundRepeat() {
            return backgroundRepeat;
        }

        @Override
        public BackgroundPosition getBackgroundPosition() {
            return backgroundPosition;
        }
    }

    /**
     * The type Close button.
     */
    public class CloseButton implements Background, Font {

        /**
         * The close button combines background and font settings, so it can be drawn as styled
         * text or, through isImage, as an image.
         */
        public String backgroundColor;
        public Float backgroundOpacity;
        public String backgroundImage;
        public BackgroundRepeat backgroundRepeat;
        public BackgroundPosition backgroundPosition;
        /**
         * Like ChatIcon.isImage, this boxed flag starts as null, and callers must handle that
         * state before treating it as true or false.
         */
        public Boolean isImage;
        public String fontFamily;
        public String color;
        public Integer fontSize;
        public String fontStyle;

        @Override
        public String getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public Float getBackgroundOpacity() {
            return backgroundOpacity;
        }

        @Override
        public String getBackgroundImage() {
            return backgroundImage;
        }

        @Override
        public BackgroundRepeat getBackgroundRepeat() {
            return backgroundRepeat;
        }

        @Override
        public BackgroundPosition getBackgroundPosition() {
            return backgroundPosition;
        }

        @Override
        public String getFontFamily() {
            return fontFamily;
        }

        @Override
        public String getColor() {
            return color;
        }

        @Override
        public Integer getFontSize() {
            return fontSize;
        }

        @Override
        public String getFontStyle() {
            return fontStyle;
        }
    }

}
