/*
 * Holds one chat message. It is either parsed from a server reply by the JSON constructor or built
 * field by field on this device through the setters, as MessageBody does before sending. Every key
 * is optional: missing numbers become 0, missing texts become null, and a missing type becomes
 * text. It is Serializable so it can travel inside a ChatRoom put in an Intent extra.
 */
package com.quareto.tschat.chat;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One message of a chat room, read from the keys message_id, room_id, from_uid, from_uname,
 * from_face, type ("text", "voice", "card" or "position"), content, and by type:
 * attach_url (the voice file, or the map picture of a place), length (seconds of voice), card_uid,
 * card_uname, card_avatar, card_intro (the user a card shows), latitude, longitude and location (a
 * place). localPath is the file this device sends with the message.
 */
public class ChatMessage implements Serializable {

    /**
     * 0 on a message built on this device. TSChatManager takes the last id of each fetched batch
     * as the next since_id.
     */
    private int message_id;
    private int room_id;
    private int from_uid;
    private String from_uname;
    private String from_face;
    private String type;
    private String content;
    private String attach_url;
    /**
     * Seconds of voice. sendMessage always sends it, as 0 for other types.
     */
    private int length;
    /**
     * 0 when the message is not a card; sendMessage always sends it.
     */
    private int card_uid;
    private String card_uname;
    private String card_avatar;
    private String card_intro;
    /**
     * The coordinates stay text as received. sendMessage sends the three place fields only when
     * latitude is set.
     */
    private String latitude;
    private String longitude;
    private String location;
    /**
     * Never read from JSON, so it is null on every parsed message. When it is set, sendMessage
     * uploads that file with the message.
     */
    private String localPath;

    /**
     * For messages composed on this device; every field starts at 0 or null, type included.
     */
    public ChatMessage() {
    }

    public ChatMessage(JSONObject data) {
        message_id = data.optInt("message_id");
        room_id = data.optInt("room_id");
        from_uid = data.optInt("from_uid");
        from_uname = data.optString("from_uname", null);
        from_face = data.optString("from_face", null);
        // A reply without type is treated as text.
        type = data.optString("type", "text");
        content = data.optString("content", null);
        attach_url = data.optString("attach_url", null);
        length = data.optInt("length");
        card_uid = data.optInt("card_uid");
        card_uname = data.optString("card_uname", null);
        card_avatar = data.optString("card_avatar", null);
        card_intro = data.optString("card_intro", null);
        latitude = data.optString("latitude", null);
        longitude = data.optString("longitude", null);
        location = data.optString("location", null);
    }

    public int getMessage_id() {
        return message_id;
    }

    public int getRoom_id() {
        return room_id;
    }

    /**
     * MessageBody sets this when the message is composed.
     */
    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public String getFrom_uname() {
        return from_uname;
    }

    public String getFrom_face() {
        return from_face;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttach_url() {
        return attach_url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getCard_uid() {
        return card_uid;
    }

    public void setCard_uid(int card_uid) {
        this.card_uid = card_uid;
    }

    public String getCard_uname() {
        return card_uname;
    }

    public void setCard_uname(String card_uname) {
        this.card_uname = card_uname;
    }

    public void setCard_avatar(String card_avatar) {
        this.card_avatar = card_avatar;
    }

    public String getCard_intro() {
        return card_intro;
    }

    public void setCard_intro(String card_intro) {
        this.card_intro = card_intro;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
