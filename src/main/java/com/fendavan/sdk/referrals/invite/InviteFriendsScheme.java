/*
 * Plain data holder for invite-screen settings: navigation bar, headline, SMS and email invite
 * texts, action buttons and background colour. Its fields are public and it has no logic. The
 * inner classes are non-static, so each of their instances belongs to an InviteFriendsScheme
 * instance.
 */
package com.fendavan.sdk.referrals.invite;

import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.TextFont;

public class InviteFriendsScheme {

    public boolean useOwnUISettings;

    public Navigation navigation;
    public Headline headline;
    public InviteMessage inviteMessage;
    public ActionButtons actionButtons;

    /**
     * Colours here and in ActionButtons are plain strings; nothing in this class parses them.
     */
    public String backgroundColor;

    public class Navigation {
        public boolean backButtonEnabled;
        public TextFont backButtonTextFont;
        public boolean useTextForBackButton;
        public String bannerText;
        public TextFont bannerTextFont;
    }

    public class Headline {
        public String headlineText;
        public TextFont headlineTextFont;
    }

    public class InviteMessage {
        public String smsText;
        public String emailBody;
        public String emailSubject;
    }

    public class ActionButtons {
        public String inviteButtonText;
        public TextFont inviteButtonTextFont;
        public String inviteButtonColor;
        public boolean shareButtonEnabled;
        public String shareButtonText;
        public TextFont shareButtonTextFont;
        public String shareButtonColor;
        public boolean closeButtonEnabled;
        public String closeButtonText;
        public TextFont closeButtonTextFont;
        public boolean useTextForCloseButton;
        public ImageFileGroup closeButtonImageFileGroup;
    }
}
