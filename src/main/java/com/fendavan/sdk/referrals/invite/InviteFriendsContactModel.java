/*
 * Holds a contact's name, phone number and selection flag, and sorts contacts alphabetically by
 * name.
 */
package com.fendavan.sdk.referrals.invite;

public class InviteFriendsContactModel implements Comparable<InviteFriendsContactModel> {

    public String name;
    public String phone;
    public boolean selected = false;

    public InviteFriendsContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    @Override
    public int compareTo(InviteFriendsContactModel another) {
        // Case-sensitive comparison; a null name on either side throws NullPointerException.
        return name.compareTo(another.name);
    }
}
