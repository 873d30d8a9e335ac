/*
 * A mutable comment record that is either parsed from a server object or built locally through the
 * no-argument constructor and setters. Identity is the comment id alone, so it can be matched in
 * sets, maps and list searches.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A comment on a post or an event, read from the keys comment_id, uid, uname, remark, content,
 * feed_id (the post) and eid (the event). uid is kept as text.
 */
public class ModelComment implements Serializable {

    private int comment_id;
    private String uid;
    private String uname;
    private String remark;
    private String content;
    private int feed_id;
    private int eid;
    /**
     * The comment this one replies to, and its author.
     */
    private int replyCommentId;
    private int to_uid;
    private ModelUser user;

    /**
     * Leaves every number at 0 and every text at null until the setters fill them.
     */
    public ModelComment() {
    }

    /**
     * Reads only the listed keys; replyCommentId, to_uid and user are never read here and stay 0,
     * 0 and null unless set afterwards. A missing numeric key gives 0 and a missing text key gives
     * null.
     */
    public ModelComment(JSONObject data) {
        comment_id = data.optInt("comment_id");
        uid = data.optString("uid", null);
        uname = data.optString("uname", null);
        remark = data.optString("remark", null);
        content = data.optString("content", null);
        feed_id = data.optInt("feed_id");
        eid = data.optInt("eid");
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getRemark() {
        return remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public void setUser(ModelUser user) {
        this.user = user;
    }

    /**
     * One comment is equal to another with the same comment id.
     */
    @Override
    public boolean equals(Object o) {
        // Any ModelComment with the same id is equal whatever its other fields; two comments still
        // at id 0, such as ones built locally before an id is set, compare equal.
        return o instanceof ModelComment && ((ModelComment) o).comment_id == comment_id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal comments always hash alike.
        return comment_id;
    }
}
