/*
 * Holds one group icon URL behind a getter; no code here sets the field, so it stays null unless
 * the parser fills it.
 */
package com.quareto.sociax.t4.model;

/**
 * A user group a user belongs to, filled by Gson from the key user_group_icon_url.
 */
public class ModleUserGroup {

    private String user_group_icon_url;

    public String getUser_group_icon_url() {
        return user_group_icon_url;
    }
}
