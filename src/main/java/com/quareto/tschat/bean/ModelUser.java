/*
 * Parses one user JSON object in the constructor and then serves it through getters, with setters
 * only for name, remark, face and sort name. Only uid is required; every other key may be missing.
 */
package com.quareto.tschat.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the chat library, read from the same user shape the friend lists send:
 * uid, uname, remark, intro, score, intersection_count, user_group (group icon URLs) and
 * avatar {avatar_original, avatar_middle}. The original avatar is the user's face; the middle
 * one is the small face shown in lists.
 */
public class ModelUser extends Entity {

    private int uid;
    private String uname;
    private String remark;
    private String intro;
    private int score;
    private int intersection_count;
    private List<String> user_group;
    private String userface;
    private String postUface;
    /**
     * The letter group the user was listed under; set on the first user of each group only.
     */
    private String sortName;

    public ModelUser(JSONObject data) throws JSONException {
        // getInt throws JSONException when uid is missing or not a number, so the whole user fails
        // to parse, and so does any room that lists it.
        uid = data.getInt("uid");
        uname = data.optString("uname", null);
        remark = data.optString("remark", null);
        intro = data.optString("intro", null);
        // Missing numbers read as 0.
        score = data.optInt("score");
        intersection_count = data.optInt("intersection_count");
        JSONArray groups = data.optJSONArray("user_group");
        // Without user_group the list stays null rather than empty.
        if (groups != null) {
            user_group = new ArrayList<String>();
            for (int i = 0; i < groups.length(); i++) {
                user_group.add(groups.getString(i));
            }
        }
        JSONObject avatar = data.optJSONObject("avatar");
        // Without avatar both faces stay null.
        if (avatar != null) {
            userface = avatar.optString("avatar_original", null);
            postUface = avatar.optString("avatar_middle", null);
        }
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return uname;
    }

    public void setUserName(String uname) {
        this.uname = uname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIntro() {
        return intro;
    }

    public int getScore() {
        return score;
    }

    public int getIntersection_count() {
        return intersection_count;
    }

    public List<String> getUser_group() {
        return user_group;
    }

    public String getUserface() {
        return userface;
    }

    /** A new face: it shows both as the face and as the small face. */
    public void setUserFace(String face) {
        // Both fields take the same value, so a face changed here is also what getPostUface
        // returns for lists.
        this.userface = face;
        this.postUface = face;
    }

    public String getPostUface() {
        return postUface;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
