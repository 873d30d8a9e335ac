/*
 * Holds one event comment parsed once in the constructor; unlike ModelComment, uid is read as a
 * number, so a missing or non-numeric uid gives 0 instead of null.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

/**
 * A comment on an event, read from the keys comment_id, uid, uname, remark and content. An empty
 * one is posted on the EventBus to say the event's comments changed.
 */
public class ModelEventNotifyComment {

    private int comment_id;
    private int uid;
    private String uname;
    private String remark;
    private String content;

    /**
     * Leaves comment_id and uid at 0 and the texts at null.
     */
    public ModelEventNotifyComment() {
    }

    public ModelEventNotifyComment(JSONObject data) {
        comment_id = data.optInt("comment_id");
        uid = data.optInt("uid");
        uname = data.optString("uname", null);
        remark = data.optString("remark", null);
        content = data.optString("content", null);
    }

    public int getComment_id() {
        return comment_id;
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

    public String getContent() {
        return content;
    }
}
