/*
 * Models a user in one shape that serves two readers: the JSON constructor reads flat keys with
 * org.json and hands nested objects to Gson, and toJSON writes the object back through Gson under
 * the field names. Identity is the uid alone. The nested beans have no constructors or setters and
 * are filled only reflectively by Gson. The follow and blacklist flags, the tokens and several
 * profile fields can be changed locally after loading.
 */
package com.quareto.sociax.t4.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it. Each field name is its JSON key, so the JSON constructor and Gson
 * (ModelEventDetail's applyUser and joinUsers) read the same shape:
 * uid, uname, remark, face, sex ("男"/"女"), emotion (1 single, 2 in love, 3 married), location
 * (hometown text), intro, following (1 when the viewer follows this user), is_in_blacklist (1 when
 * the viewer blocked this user), space_privacy (1: home page private), followed_count (the user's fans), followers_count (the users this
 * user follows), user_group (group icon URLs), user_credit {score_value}, is_admin ("0"/"1"),
 * user_permissions {core {normal {feed_post, send_message, comment_del}, admin {comment_del}}}
 * ("0" = not allowed), verified (a VerifyDetails object), school (SchoolModel array),
 * oauth_token, oauth_token_secret (the logged-in user's own tokens).
 */
public class ModelUser implements Serializable {

    private int uid;
    private String uname;
    private String remark;
    private String face;
    private String sex;
    private int emotion;
    private String location;
    private String intro;
    private int following;
    private int is_in_blacklist;
    /** 1 when the user keeps their home page to themselves. */
    private int space_privacy;
    private int followed_count;
    private int followers_count;
    private List<String> user_group;
    private CreditBean user_credit;
    private String is_admin;
    private PermissionsBean user_permissions;
    private VerifyDetails verified;
    private List<SchoolModel> school;
    private String oauth_token;
    private String oauth_token_secret;
    /**
     * The SMS code a new registration was made with.
     */
    private String password;

    /**
     * Leaves uid and the counts at 0 and every object field null.
     */
    public ModelUser() {
    }

    /**
     * The user just registered, before its record is loaded.
     */
    public ModelUser(int uid, String uname, String password, String token, String secretToken) {
        // Only these five fields are set; all counts, flags and nested parts stay 0 or null.
        this.uid = uid;
        this.uname = uname;
        this.password = password;
        this.oauth_token = token;
        this.oauth_token_secret = secretToken;
    }

    /**
     * Absent keys keep their defaults; a JSON without uid is no user.
     */
    public ModelUser(JSONObject data) throws DataInvalidException {
        // has only checks that the key exists; a uid present but not numeric still passes and
        // reads as 0.
        if (data == null || !data.has("uid")) {
            throw new DataInvalidException("user without uid");
        }
        // One Gson instance serves all the nested parts below.
        Gson gson = new Gson();
        uid = data.optInt("uid");
        uname = data.optString("uname", null);
        remark = data.optString("remark", null);
        face = data.optString("face", null);
        sex = data.optString("sex", null);
        emotion = data.optInt("emotion");
        location = data.optString("location", null);
        intro = data.optString("intro", null);
        following = data.optInt("following");
        is_in_blacklist = data.optInt("is_in_blacklist");
        space_privacy = data.optInt("space_privacy");
        followed_count = data.optInt("followed_count");
        followers_count = data.optInt("followers_count");
        is_admin = data.optString("is_admin", null);
        oauth_token = data.optString("oauth_token", null);
        oauth_token_secret = data.optString("oauth_token_secret", null);
        if (data.optJSONArray("user_group") != null) {
            // The anonymous TypeToken subclass gives Gson the element type that erasure would
            // otherwise hide.
            user_group = gson.fromJson(data.optJSONArray("user_group").toString(),
                    new TypeToken<List<String>>() {
                    }.getType());
        }
        if (data.optJSONObject("user_credit") != null) {
            // Each nested part is converted only when present with the right JSON kind; a missing
            // or mismatched one leaves the field null, so getUserCredit, getUserPermissions and
            // getVerified can return null.
            user_credit = gson.fromJson(data.optJSONObject("user_credit").toString(), CreditBean.class);
        }
        if (data.optJSONObject("user_permissions") != null) {
            user_permissions = gson.fromJson(data.optJSONObject("user_permissions").toString(), PermissionsBean.class);
        }
        if (data.optJSONObject("verified") != null) {
            // verified goes through the VerifyDetails JSON constructor, not Gson.
            verified = new VerifyDetails(data.optJSONObject("verified"));
        }
        if (data.optJSONArray("school") != null) {
            // Same TypeToken use as for user_group, with SchoolModel elements.
            school = gson.fromJson(data.optJSONArray("school").toString(),
                    new TypeToken<List<SchoolModel>>() {
                    }.getType());
        }
    }

    /**
     * The user in the shape the JSON constructor reads.
     */
    public JSONObject toJSON() {
        try {
            // Gson writes every non-transient field under its own name, including password and
            // both tokens, and by default omits null fields. Reading the result with the JSON
            // constructor restores the flat keys, groups, credit, permissions and schools, but
            // password has no key there and is lost.
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            // Gson's output is JSON text, so a parse failure here becomes an unchecked exception
            // rather than a checked one for callers.
            throw new IllegalStateException(e);
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getEmotion() {
        return emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isFollowed() {
        // Only the value 1 counts as followed; 0 or any other number reads false.
        return following == 1;
    }

    public void setFollowed(boolean followed) {
        // Writes back 1 or 0, the same codes the server sends.
        this.following = followed ? 1 : 0;
    }

    public boolean getIsInBlackList() {
        // Same rule: only 1 means blocked.
        return is_in_blacklist == 1;
    }

    public void setIsInBlackList(boolean inBlackList) {
        this.is_in_blacklist = inBlackList ? 1 : 0;
    }

    public int getSpace_privacy() {
        return space_privacy;
    }

    public int getFollowedCount() {
        return followed_count;
    }

    public int getFollowersCount() {
        return followers_count;
    }

    public List<String> getUser_group() {
        return user_group;
    }

    public CreditBean getUserCredit() {
        return user_credit;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public PermissionsBean getUserPermissions() {
        return user_permissions;
    }

    public VerifyDetails getVerified() {
        return verified;
    }

    public void setVerified(VerifyDetails verified) {
        this.verified = verified;
    }

    public List<SchoolModel> getSchoolModels() {
        return school;
    }

    public String getToken() {
        return oauth_token;
    }

    public void setToken(String token) {
        this.oauth_token = token;
    }

    public String getSecretToken() {
        return oauth_token_secret;
    }

    public void setSecretToken(String secretToken) {
        this.oauth_token_secret = secretToken;
    }

    /**
     * One user is equal to another with the same uid, so the current user is found in lists
     * loaded from the server.
     */
    @Override
    public boolean equals(Object o) {
        // Any ModelUser with the same uid is equal whatever its other fields, so an outdated copy
        // matches a fresh one; two users still at uid 0 also compare equal.
        return o instanceof ModelUser && ((ModelUser) o).uid == uid;
    }

    @Override
    public int hashCode() {
        // Returns the uid, so equal users always hash alike.
        return uid;
    }

    /**
     * Holds user_credit; score_value stays 0 when absent.
     */
    public static class CreditBean implements Serializable {
        private int score_value;

        public int getScore_value() {
            return score_value;
        }
    }

    /**
     * Holds user_permissions; core is null when absent, and so may be normal or admin below, so
     * each level needs a null check.
     */
    public static class PermissionsBean implements Serializable {
        private CoreBean core;

        public CoreBean getCore() {
            return core;
        }
    }

    /**
     * Either set of rights is null when its key is absent.
     */
    public static class CoreBean implements Serializable {
        private RightsBean normal;
        private RightsBean admin;

        public RightsBean getNormal() {
            return normal;
        }

        public RightsBean getAdmin() {
            return admin;
        }
    }

    /**
     * Each right is "1" when granted, "0" when not.
     */
    public static class RightsBean implements Serializable {
        /**
         * A right missing from the JSON stays null rather than "0", so a check for "1" treats both
         * as not granted.
         */
        private String feed_post;
        private String send_message;
        private String comment_del;

        public String getFeed_post() {
            return feed_post;
        }

        public String getSend_message() {
            return send_message;
        }

        public String getComment_del() {
            return comment_del;
        }
    }
}
