/*
 * Parses one room object from a reply into fields that are read only through getters. members and
 * last_message are parsed as nested ModelUser and ChatMessage objects. It is Serializable so a
 * whole room, members included, can be put in an Intent extra.
 */
package com.quareto.tschat.chat;

import com.quareto.tschat.bean.ModelUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat room as its member sees it, read from the keys room_id, is_group (1 for a group), title
 * (the other user's remark or name in a single chat), face, uid (the other user of a single chat),
 * shield (1 when the viewer shields that user), members (users), last_message, mtime (seconds of
 * the last message) and unread.
 */
public class ChatRoom implements Serializable {

    private int room_id;
    private boolean group;
    private String title;
    private String face;
    private int uid;
    private boolean shield;
    /**
     * Never null: a room without members keeps this empty list.
     */
    private List<ModelUser> members = new ArrayList<ModelUser>();
    private ChatMessage last_message;
    private long mtime;
    private int unread;

    public ChatRoom(JSONObject data) throws JSONException {
        // Required: a missing room_id, or a member without uid, throws JSONException and the room
        // is not read.
        room_id = data.getInt("room_id");
        // Any is_group value other than 1, or none at all, means a single chat; shield follows the
        // same rule.
        group = data.optInt("is_group") == 1;
        title = data.optString("title", null);
        face = data.optString("face", null);
        uid = data.optInt("uid");
        shield = data.optInt("shield") == 1;
        JSONArray users = data.optJSONArray("members");
        for (int i = 0; users != null && i < users.length(); i++) {
            members.add(new ModelUser(users.getJSONObject(i)));
        }
        // Stays null when absent; ChatRoomAdapter then shows an empty message line.
        if (data.optJSONObject("last_message") != null) {
            last_message = new ChatMessage(data.optJSONObject("last_message"));
        }
        // A missing mtime reads as 0.
        mtime = data.optLong("mtime");
        unread = data.optInt("unread");
    }

    public int getRoom_id() {
        return room_id;
    }

    public boolean isGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getFace() {
        return face;
    }

    public int getUid() {
        return uid;
    }

    public boolean isShield() {
        return shield;
    }

    public List<ModelUser> getMembers() {
        return members;
    }

    public ChatMessage getLast_message() {
        return last_message;
    }

    public long getMtime() {
        return mtime;
    }

    public int getUnread() {
        return unread;
    }
}
