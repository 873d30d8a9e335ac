/*
 * Parses a comment page once, in the constructor; the getters return the stored values.
 */
package com.quareto.sociax.t4.android.event;

import com.quareto.sociax.t4.model.ModelEventNotifyComment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an event's comments, read from the keys count (all comments of the event) and
 * comment_list (this page's comments, as ModelEventNotifyComment objects).
 */
public class ModelExpandComment {

    private int count;
    private List<ModelEventNotifyComment> commentList = new ArrayList<ModelEventNotifyComment>();

    public ModelExpandComment(JSONObject data) {
        // optInt gives 0 when count is missing or is not a number.
        count = data.optInt("count");
        JSONArray comments = data.optJSONArray("comment_list");
        // Without comment_list the list stays empty rather than null.
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                commentList.add(new ModelEventNotifyComment(comments.optJSONObject(i)));
            }
        }
    }

    public int getCount() {
        return count;
    }

    public List<ModelEventNotifyComment> getCommentList() {
        // Returns the stored list itself, so changes a caller makes are seen by later calls.
        return commentList;
    }
}
