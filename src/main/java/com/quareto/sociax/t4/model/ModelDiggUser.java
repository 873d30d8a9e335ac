/*
 * Parses one liker into a list item: the constructor flattens the nested avatar and group data,
 * checkValid and getUserface override the two SociaxItem methods, and setFollowing lets the follow
 * state change after loading.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONObject;

/**
 * A user who liked a post, read from the keys id (the like, the paging cursor), uid, uname,
 * remark, avatar {avatar_middle}, following ("0" when the viewer does not follow the user),
 * score, intersection_count and user_group (group icon URLs).
 */
public class ModelDiggUser extends SociaxItem {

    private int id;
    private int uid;
    private String uname;
    private String remark;
    private String avatar;
    private String following;
    private int score;
    private int intersection_count;
    private UserApprove userApprove;

    public ModelDiggUser(JSONObject data) {
        id = data.optInt("id");
        uid = data.optInt("uid");
        uname = data.optString("uname", null);
        remark = data.optString("remark", null);
        // Without an avatar object, avatar stays null and getUserface returns null.
        if (data.optJSONObject("avatar") != null) {
            avatar = data.optJSONObject("avatar").optString("avatar_middle", null);
        }
        // A missing following key reads as "0", so the value is not null unless set to null later.
        following = data.optString("following", "0");
        score = data.optInt("score");
        intersection_count = data.optInt("intersection_count");
        // userApprove stays null when user_group is absent or not an array.
        if (data.optJSONArray("user_group") != null) {
            userApprove = new UserApprove(data.optJSONArray("user_group"));
        }
    }

    @Override
    public boolean checkValid() {
        // Valid only with a nonzero uid; a missing or non-numeric uid reads as 0 and fails.
        return uid != 0;
    }

    @Override
    public String getUserface() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getRemark() {
        return remark;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        // Changes only this object; nothing is sent from here.
        this.following = following;
    }

    public int getScore() {
        return score;
    }

    public int getIntersection_count() {
        return intersection_count;
    }

    public UserApprove getUserApprove() {
        return userApprove;
    }
}
