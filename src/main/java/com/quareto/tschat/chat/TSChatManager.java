/*
 * Every server request goes through call. It reports onStart, runs the request through Api.async,
 * checks the reply's status, turns its data into objects with one of the Reader constants, and
 * hands the result or the failure to the caller's handler. The shared static state is the cached
 * chat user, the Runnable polling the open room, and a Handler on the main looper that schedules
 * each next poll. Only one room polls at a time: joinRoom calls leaveRoom first, and a poll whose
 * Runnable is no longer the current one drops its reply and stops rescheduling.
 */
package com.quareto.tschat.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.chat.ActivityChat;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.tschat.bean.ModelUser;
import com.quareto.tschat.inter.ChatCoreResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The chat: the logged-in user as the chat knows them, the rooms, single chats, the messages of the
 * room that is open (fetched again every few seconds while it is) and sending. Everything goes to
 * the chat server through the API; handlers hear back on the main thread: onStart with the call's
 * name, onSuccess with what it read, onFailure with the server's reply (status, msg) or the error.
 */
public class TSChatManager {

    /** How often the open room asks for new messages. */
    private static final long POLL_MILLIS = 2000;

    /**
     * The cached chat user, rebuilt only when the app's current user has another uid and cleared
     * by close.
     */
    private static ModelUser loginUser;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Runnable poller;

    /** The app's logged-in user as the chat knows them, made from the app's user the first time. */
    public static ModelUser getLoginUser() {
        com.quareto.sociax.t4.model.ModelUser user = Quareto.getCurrentUser();
        // With no app user the last cached chat user is returned, which is null after close.
        if (user == null) {
            return loginUser;
        }
        // Rebuilt on first use or after a user switch. For example, a cached uid 5 and an app uid
        // 8 make a new ModelUser for 8.
        if (loginUser == null || loginUser.getUid() != user.getUid()) {
            try {
                // The JSON mirrors the server's user shape so the normal ModelUser parser can read
                // it, with the app face filling both avatar sizes. If building it throws,
                // loginUser keeps its previous value.
                loginUser = new ModelUser(new JSONObject().put("uid", user.getUid()).put("uname", user.getUserName())
                        .put("intro", user.getIntro()).put("avatar", new JSONObject()
                                .put("avatar_original", user.getFace()).put("avatar_middle", user.getFace())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return loginUser;
    }

    /** Opens the single chat with the user uid (made on the server the first time). */
    public static void createSingleChat(final int uid, final String uname, String face, final String remark) {
        call("createSingle", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.post("Chat", "createSingle", "uid", uid);
            }
        }, new ChatCoreResponseHandler() {
            @Override
            public void onStart(Object content) {
            }

            @Override
            public void onSuccess(Object content) {
                // Passing ROOM as the reader below makes content a ChatRoom.
                ChatRoom room = (ChatRoom) content;
                // Prefers the current activity and falls back to the application context when none
                // is known.
                Context context = BaseApplication.getCurrentActivity() != null
                        ? BaseApplication.getCurrentActivity() : BaseApplication.getContext();
                Intent intent = new Intent(context, ActivityChat.class);
                intent.putExtra("room", room);
                // The remark wins when it is non-empty; TextUtils.isEmpty treats null and an empty
                // string alike.
                intent.putExtra("title", TextUtils.isEmpty(remark) ? uname : remark);
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (context == BaseApplication.getContext()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void onFailure(Object content) {
                // message() shows the server's msg when the failure is a JSON reply.
                Toast.makeText(BaseApplication.getContext(), message(content), Toast.LENGTH_SHORT).show();
            }
        }, ROOM);
    }

    /**
     * One page (page from 0, count rooms) of the user's rooms changed after mtime (0: all), newest
     * first: listType 0 the single chats with people the user doesn't follow, 1 the others. A List
     * of ChatRoom; status 1080 when the user has none.
     */
    public static void getRoomList(final int listType, final int page, final int count, final int mtime,
                                   ChatCoreResponseHandler handler) {
        call("getRoomList", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.get("Chat", "getRoomList", "list_type", listType, "page", page, "count", count, "mtime", mtime);
            }
        }, handler, ROOMS);
    }

    /** The room with its members (a ChatRoom). */
    public static void getRoomInfo(final int roomId, ChatCoreResponseHandler handler) {
        call("getRoomInfo", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.get("Chat", "getRoomInfo", "room_id", roomId);
            }
        }, handler, ROOM);
    }

    /** Adds the users to the room (a single chat becomes a group): the room (a ChatRoom). */
    public static void addMembers(final int roomId, final List<ModelUser> users, ChatCoreResponseHandler handler) {
        call("addMembers", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Joins the uids with commas: users 3, 7 and 9 give 3,7,9, and an empty list gives
                // an empty string.
                StringBuilder uids = new StringBuilder();
                for (ModelUser user : users) {
                    uids.append(uids.length() == 0 ? "" : ",").append(user.getUid());
                }
                return Api.post("Chat", "addMembers", "room_id", roomId, "uids", uids);
            }
        }, handler, ROOM);
    }

    /** Takes the user uid out of the group: the room (a ChatRoom). */
    public static void removeMember(final int roomId, final int uid, ChatCoreResponseHandler handler) {
        call("removeMember", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.post("Chat", "removeMember", "room_id", roomId, "uid", uid);
            }
        }, handler, ROOM);
    }

    /**
     * Opens the room: its latest messages, then every few seconds the ones after the last, each time
     * as a List of ChatMessage (empty when none came), until leaveRoom or close.
     */
    public static void joinRoom(final int roomId, final ChatCoreResponseHandler handler) {
        // Stops any earlier room first, so at most one poller exists and its late replies are
        // dropped.
        leaveRoom();
        poller = new Runnable() {
            // 0 until a batch arrives, so the first request sends since_id 0.
            private int lastId;

            @Override
            public void run() {
                // Inside the anonymous classes below, this would mean the Callable or the handler,
                // so the Runnable is kept as self.
                final Runnable self = this;
                call("getMessages", new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return Api.get("Chat", "getMessages", "room_id", roomId, "since_id", lastId);
                    }
                }, new ChatCoreResponseHandler() {
                    @Override
                    public void onStart(Object content) {
                        // Forwarded without the current-poller check, so a poll started just
                        // before leaveRoom still reports its start.
                        handler.onStart(content);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object content) {
                        // A reply for a room that was left or replaced stops here, with no handler
                        // call and no new post, which ends that poll loop.
                        if (poller != self) {
                            return;
                        }
                        List<ChatMessage> messages = (List<ChatMessage>) content;
                        if (!messages.isEmpty()) {
                            // The last element is taken as the newest, so replies have to be in
                            // ascending id order. Ids 41, 42 and 43 make the next since_id 43, and
                            // an empty batch keeps the old value.
                            lastId = messages.get(messages.size() - 1).getMessage_id();
                        }
                        handler.onSuccess(messages);
                        // The next poll is posted POLL_MILLIS after this reply is handled, not on
                        // a fixed clock, so slow replies stretch the gap. It runs on the main
                        // looper.
                        MAIN.postDelayed(self, POLL_MILLIS);
                    }

                    @Override
                    public void onFailure(Object content) {
                        if (poller != self) {
                            return;
                        }
                        handler.onFailure(content);
                        // Failures keep the loop going too, retrying after the same delay.
                        MAIN.postDelayed(self, POLL_MILLIS);
                    }
                }, MESSAGES);
            }
        };
        // The first poll runs at once on the calling thread.
        poller.run();
    }

    /** Stops fetching the open room's messages. */
    public static void leaveRoom() {
        if (poller != null) {
            // Removes a queued next poll. A poll already in flight is dropped by the identity
            // check once poller is null.
            MAIN.removeCallbacks(poller);
            poller = null;
        }
    }

    /** Sends the message (with its file, if it has one): the message as the server keeps it (a ChatMessage). */
    public static void sendMessage(final MessageBody body, ChatCoreResponseHandler handler) {
        call("send", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ChatMessage message = body.chatMessage;
                Map<String, String> params = new HashMap<String, String>();
                params.put("room_id", String.valueOf(message.getRoom_id()));
                params.put("type", message.getType());
                params.put("content", body.content == null ? "" : body.content);
                // card_uid and length are always sent, as 0 for messages that don't use them.
                params.put("card_uid", String.valueOf(message.getCard_uid()));
                params.put("length", String.valueOf(message.getLength()));
                // latitude alone decides whether the place fields go; longitude and location are
                // put as they are, even when null.
                if (message.getLatitude() != null) {
                    params.put("latitude", message.getLatitude());
                    params.put("longitude", message.getLongitude());
                    params.put("location", message.getLocation());
                }
                // Without a local file the form has only the text parameters.
                if (message.getLocalPath() == null) {
                    return Api.upload("Chat", "send", params);
                }
                File file = new File(message.getLocalPath());
                // The file goes as form field file under its own name with a generic binary type.
                // Its stream is opened here, so a missing file throws inside the request.
                return Api.upload("Chat", "send", params, new FormFile(new FileInputStream(file), file.getName(),
                        "file", "application/octet-stream"));
            }
        }, handler, MESSAGE);
    }

    /** The chat is over (the user logged out or was refused): the open room stops and the user is forgotten. */
    public static void close() {
        leaveRoom();
        // The next getLoginUser builds the chat user again from the app's current user.
        loginUser = null;
    }

    /**
     * Turns the reply's data value into the object the handler receives; a JSONException becomes a
     * failure.
     */
    private interface Reader {
        Object read(Object data) throws JSONException;
    }

    private static final Reader ROOM = new Reader() {
        @Override
        public Object read(Object data) throws JSONException {
            // data has to be a JSON object for this reader.
            return new ChatRoom((JSONObject) data);
        }
    };

    private static final Reader ROOMS = new Reader() {
        @Override
        public Object read(Object data) throws JSONException {
            List<ChatRoom> rooms = new ArrayList<ChatRoom>();
            // data has to be a JSON array; an empty array gives an empty list.
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                rooms.add(new ChatRoom(((JSONArray) data).getJSONObject(i)));
            }
            return rooms;
        }
    };

    private static final Reader MESSAGE = new Reader() {
        @Override
        public Object read(Object data) throws JSONException {
            return new ChatMessage((JSONObject) data);
        }
    };

    private static final Reader MESSAGES = new Reader() {
        @Override
        public Object read(Object data) throws JSONException {
            List<ChatMessage> messages = new ArrayList<ChatMessage>();
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                messages.add(new ChatMessage(((JSONArray) data).getJSONObject(i)));
            }
            return messages;
        }
    };

    /** Sends a call on a worker thread; its reply, read when its status is 1, reaches the handler on the main thread. */
    private static void call(String name, Callable<Object> request, final ChatCoreResponseHandler handler, final Reader reader) {
        // onStart runs right away on the caller's thread, before the request is sent.
        handler.onStart(name);
        Api.async(request, new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object reply) {
                Object result;
                try {
                    JSONObject json = new JSONObject((String) reply);
                    // A missing status reads as 0, so anything but 1 hands the raw reply text to
                    // onFailure. For example, {"status":0,"msg":"full"} later gives message() the
                    // text full.
                    if (json.optInt("status") != 1) {
                        handler.onFailure(reply);
                        return;
                    }
                    // A reply without data throws here and reaches onFailure as the exception's
                    // message.
                    result = reader.read(json.get("data"));
                } catch (JSONException e) {
                    handler.onFailure(e.getMessage());
                    return;
                }
                // Called outside the try, so an exception thrown by the handler is not also
                // reported as a failure.
                handler.onSuccess(result);
            }

            @Override
            public void onError(Object error) {
                handler.onFailure(error);
            }
        });
    }

    /** The server's msg in a failure's reply, or the failure's own text. */
    public static String message(Object failure) {
        try {
            // A JSON reply without msg gives an empty string. Plain exception text is not JSON, so
            // it comes back unchanged, and a null failure gives null.
            return new JSONObject(String.valueOf(failure)).optString("msg");
        } catch (JSONException e) {
            return String.valueOf(failure);
        }
    }
}
