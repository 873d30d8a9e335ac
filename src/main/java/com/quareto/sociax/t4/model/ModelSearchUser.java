/*
 * Parses one search hit into a list item, flattening the nested avatar into a single URL that
 * getUserface returns, or null when there is no avatar object.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * A user found by a search, read from the keys uid, uname and avatar {avatar_middle}.
 */
public class ModelSearchUser extends SociaxItem {

    private int uid;
    private String uname;
    private String userface;

    public ModelSearchUser(JSONObject data) {
        uid = data.optInt("uid");
        uname = data.optString("uname", null);
        if (data.optJSONObject("avatar") != null) {
            userface = data.optJSONObject("avatar").optString("avatar_middle", null);
        }
    }

    @Override
    public boolean checkValid() {
        // Validity rests on the name only: a hit without uname is invalid even with a uid, and one
        // with a name but uid 0 is valid.
        return uname != null;
    }

    @Override
    public String getUserface() {
        return userface;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
}
