/*
 * Room state sits in the rooms map and is changed under this Chat's lock, via synchronized methods
 * and synchronized (this) blocks; room and message ids come from server.nextId. message() stamps
 * the id, room, sender and time, sets the sender's read mark to the new id and moves the room's
 * mtime, so senders never see their own message as unread. Unread counts the messages past the
 * viewer's read mark, and getMessages moves the mark to the last message even when shielded
 * senders' messages were left out. Room lists keep the caller's rooms that have messages and an
 * mtime above the one sent, newest last message first, paged by count (at least 1): page 2 with
 * count 20 starts at the 41st room. Shields are a "shield" uid array on the user record, read
 * through People.shields. register needs users 1 to 3 to exist already, as message() reads the
 * sender's record for the seeded messages.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement: the chat server. Rooms (a single chat between two users, or a
 * group once more members are added), their messages (text, voice with its uploaded file, a user's
 * card, a place with its map picture) and how far each member has read; the app polls a room for
 * the messages after the last one it has. A user who shields another (User/shieldUser) gets no
 * messages from them, and a user can't write to one who shields them. Seeds a single chat from
 * user 3 to user 1 and one from user 2 to user 3.
 */
public class Chat implements Server.Area {

    private static class Room {
        int id;
        boolean group;
        final List<Integer> members = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
        final Map<Integer, Integer> read = new HashMap<>();
        long mtime;
    }

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private Server server;

    @Override
    public void register(Server server) {
        this.server = server;
        try {
            message(single(3, 1), 3, new JSONObject().put("type", "text").put("content", "你好，我是周雨"));
            message(single(2, 3), 2, new JSONObject().put("type", "text").put("content", "周末一起去图书馆吗？"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("Chat", "checkPermission", r -> {
            JSONObject me = r.requireUser();
            JSONObject other = server.user(r.intParam("uid", 0));
            if (other == null) return Server.fail("用户不存在");
            if (People.shields(other, me.getInt("uid"))) return Server.fail("对方已屏蔽你");
            return Server.ok("可以发送私信", null);
        });
        // list_type 0: single chats with people the caller doesn't follow (strangers); 1: the others.
        server.on("Chat", "getRoomList", r -> {
            JSONObject me = r.requireUser();
            int uid = me.getInt("uid");
            List<Room> found = new ArrayList<>();
            synchronized (this) {
                for (Room room : rooms.values()) {
                    if (!room.members.contains(uid) || room.messages.isEmpty()) continue;
                    boolean stranger = !room.group && !People.following(me).contains(other(room, uid));
                    if (stranger == (r.intParam("list_type", 0) == 0) && room.mtime > r.intParam("mtime", 0)) found.add(room);
                }
            }
            if (found.isEmpty() && r.intParam("page", 0) == 0) return new JSONObject().put("status", 1080).put("msg", "暂无会话");
            found.sort((a, b) -> last(b) - last(a));
            int count = Math.max(1, r.intParam("count", 20));
            int from = Math.min(found.size(), Math.max(0, r.intParam("page", 0)) * count);
            JSONArray list = new JSONArray();
            for (Room room : found.subList(from, Math.min(found.size(), from + count))) list.put(room(room, me));
            return Server.ok("", list);
        });
        server.on("Chat", "createSingle", r -> {
            JSONObject me = r.requireUser();
            int uid = r.intParam("uid", 0);
            if (server.user(uid) == null || uid == me.getInt("uid")) return Server.fail("用户不存在");
            return Server.ok("", room(single(me.getInt("uid"), uid), me));
        });
        server.on("Chat", "getRoomInfo", r -> {
            JSONObject me = r.requireUser();
            Room room = memberRoom(r, me);
            return room == null ? Server.fail("会话不存在") : Server.ok("", room(room, me));
        });
        // The messages after since_id (the last 50 when since_id is 0), oldest first; they count as read.
        server.on("Chat", "getMessages", r -> {
            JSONObject me = r.requireUser();
            Room room = memberRoom(r, me);
            if (room == null) return Server.fail("会话不存在");
            JSONArray list = new JSONArray();
            synchronized (this) {
                int since = r.intParam("since_id", 0);
                List<JSONObject> messages = since == 0 ? room.messages.subList(Math.max(0, room.messages.size() - 50), room.messages.size()) : room.messages;
                for (JSONObject message : messages) {
                    if (message.getInt("message_id") > since && !People.shields(me, message.getInt("from_uid"))) list.put(message);
                }
                if (!room.messages.isEmpty()) room.read.put(me.getInt("uid"), room.messages.get(room.messages.size() - 1).getInt("message_id"));
            }
            return Server.ok("", list);
        });
        server.on("Chat", "send", r -> {
            JSONObject me = r.requireUser();
            Room room = memberRoom(r, me);
            if (room == null) return Server.fail("会话不存在");
            int uid = me.getInt("uid");
            if (!room.group && People.shields(server.user(other(room, uid)), uid)) return Server.fail("对方已屏蔽你，消息发送失败");
            String type = r.param("type", "text");
            JSONObject message = new JSONObject().put("type", type).put("content", r.param("content", ""));
            if (type.equals("card")) {
                JSONObject card = People.view(server, null, r.intParam("card_uid", 0));
                if (card == null) return Server.fail("名片用户不存在");
                message.put("card_uid", card.getInt("uid")).put("card_uname", card.getString("uname"))
                        .put("card_avatar", card.getString("face")).put("card_intro", card.getString("intro"));
            } else if (type.equals("position")) {
                message.put("latitude", r.param("latitude", "")).put("longitude", r.param("longitude", ""))
                        .put("location", r.param("location", ""));
            } else if (type.equals("voice")) {
                message.put("length", r.intParam("length", 0));
            }
            if (type.equals("voice") && r.files.isEmpty()) return Server.fail("没有上传语音文件");
            if (!r.files.isEmpty()) message.put("attach_url", r.files.get(0).url);
            if (type.equals("text") && r.param("content", "").trim().isEmpty()) return Server.fail("消息不能为空");
            return Server.ok("发送成功", message(room, uid, message));
        });
        // Adds the users in uids ("2,3"); a single chat with more than two members becomes a group.
        server.on("Chat", "addMembers", r -> {
            JSONObject me = r.requireUser();
            Room room = memberRoom(r, me);
            if (room == null) return Server.fail("会话不存在");
            synchronized (this) {
                for (String uid : r.param("uids", "").split(",")) {
                    int id = uid.trim().isEmpty() ? 0 : Integer.parseInt(uid.trim());
                    if (server.user(id) != null && !room.members.contains(id)) room.members.add(id);
                }
                room.group = room.members.size() > 2;
            }
            return Server.ok("添加成功", room(room, me));
        });
        server.on("Chat", "removeMember", r -> {
            JSONObject me = r.requireUser();
            Room room = memberRoom(r, me);
            if (room == null) return Server.fail("会话不存在");
            if (!room.group) return Server.fail("单聊不能删除成员");
            int uid = r.intParam("uid", 0);
            if (uid == me.getInt("uid")) return Server.fail("不能删除自己");
            synchronized (this) {
                if (!room.members.remove(Integer.valueOf(uid))) return Server.fail("该用户不在群聊中");
            }
            return Server.ok("删除成功", room(room, me));
        });
        server.on("User", "shieldUser", r -> {
            JSONObject me = r.requireUser();
            int uid = r.intParam("uid", 0);
            if (server.user(uid) == null) return Server.fail("用户不存在");
            if (!People.shields(me, uid)) me.put("shield", (me.optJSONArray("shield") == null ? new JSONArray() : me.getJSONArray("shield")).put(uid));
            return Server.ok("屏蔽成功", null);
        });
        server.on("User", "cancelShieldUser", r -> {
            JSONObject me = r.requireUser();
            JSONArray kept = new JSONArray();
            JSONArray shield = me.optJSONArray("shield");
            for (int i = 0; shield != null && i < shield.length(); i++) if (shield.getInt(i) != r.intParam("uid", 0)) kept.put(shield.getInt(i));
            me.put("shield", kept);
            return Server.ok("已取消屏蔽", null);
        });
    }

    /** The single chat of two users, made when they have none. */
    private synchronized Room single(int uid, int other) {
        for (Room room : rooms.values()) {
            if (!room.group && room.members.contains(uid) && room.members.contains(other)) return room;
        }
        Room room = new Room();
        room.id = server.nextId("room");
        room.members.add(uid);
        room.members.add(other);
        room.mtime = System.currentTimeMillis() / 1000;
        rooms.put(room.id, room);
        return room;
    }

    private synchronized JSONObject message(Room room, int uid, JSONObject message) throws Exception {
        JSONObject from = server.user(uid);
        message.put("message_id", server.nextId("chat_message")).put("room_id", room.id).put("from_uid", uid)
                .put("from_uname", from.optString("uname")).put("from_face", from.optString("face", ""))
                .put("mtime", System.currentTimeMillis() / 1000);
        room.messages.add(message);
        room.read.put(uid, message.getInt("message_id"));
        room.mtime = message.getLong("mtime");
        return message;
    }

    private synchronized Room memberRoom(Server.Request r, JSONObject me) throws Exception {
        Room room = rooms.get(r.intParam("room_id", 0));
        return room != null && room.members.contains(me.getInt("uid")) ? room : null;
    }

    /** The id of the room's last message: the newest rooms first. */
    private static int last(Room room) {
        return room.messages.get(room.messages.size() - 1).optInt("message_id");
    }

    private static int other(Room room, int uid) {
        for (int member : room.members) if (member != uid) return member;
        return uid;
    }

    /** The room as the member viewer sees it: its title and face (the other user's in a single chat), members, last message, unread count. */
    private synchronized JSONObject room(Room room, JSONObject viewer) throws Exception {
        int uid = viewer.getInt("uid");
        JSONArray members = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (int member : room.members) {
            JSONObject view = People.view(server, viewer, member);
            members.put(view);
            if (member != uid) names.append(names.length() == 0 ? "" : "、").append(view.getString("uname"));
        }
        JSONObject json = new JSONObject().put("room_id", room.id).put("is_group", room.group ? 1 : 0)
                .put("members", members).put("mtime", room.mtime);
        if (room.group) {
            json.put("title", names.toString()).put("face", "");
        } else {
            JSONObject other = People.view(server, viewer, other(room, uid));
            json.put("uid", other.getInt("uid")).put("face", other.getString("face")).put("shield", People.shields(viewer, other.getInt("uid")) ? 1 : 0)
                    .put("title", other.getString("remark").isEmpty() ? other.getString("uname") : other.getString("remark"));
        }
        int read = room.read.containsKey(uid) ? room.read.get(uid) : 0;
        int unread = 0;
        for (JSONObject message : room.messages) if (message.getInt("message_id") > read) unread++;
        json.put("unread", unread).put("last_message", room.messages.isEmpty() ? JSONObject.NULL : room.messages.get(room.messages.size() - 1));
        return json;
    }
}
