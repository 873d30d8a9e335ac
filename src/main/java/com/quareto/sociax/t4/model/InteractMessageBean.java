/*
 * Turns one interaction record from the server into an object whose fields are read once in the
 * constructor and only handed back by the getters. The sender is parsed strictly through
 * ModelUser, while the source part is optional.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import org.json.JSONObject;

/**
 * One interaction message, read from the keys id, uid (the sender), type (1 comment, 2 reply,
 * 3 like, 4 mention, 5 follow), app ("feed" for a post, otherwise an event), ctime (unix seconds),
 * user (the sender, a ModelUser) and source (an InteractSourceBean: the comment and the post or
 * event it belongs to).
 */
public class InteractMessageBean {

    private int id;
    private int uid;
    private int type;
    private String app;
    private long ctime;
    private ModelUser user;
    private InteractSourceBean sourceBean;

    /**
     * Numeric keys that are absent or not numbers read as 0, and app reads as null when absent.
     * The ModelUser constructor throws DataInvalidException when the user object is missing or has
     * no uid, so such a message is rejected as a whole.
     */
    public InteractMessageBean(JSONObject data) throws DataInvalidException {
        id = data.optInt("id");
        uid = data.optInt("uid");
        type = data.optInt("type");
        app = data.optString("app", null);
        ctime = data.optLong("ctime");
        user = new ModelUser(data.optJSONObject("user"));
        // sourceBean stays null when there is no source object, so getSourceBean can return null.
        if (data.optJSONObject("source") != null) {
            sourceBean = new InteractSourceBean(data.optJSONObject("source"));
        }
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public String getApp() {
        return app;
    }

    public long getCtime() {
        return ctime;
    }

    public ModelUser getUser() {
        return user;
    }

    public InteractSourceBean getSourceBean() {
        return sourceBean;
    }
}
