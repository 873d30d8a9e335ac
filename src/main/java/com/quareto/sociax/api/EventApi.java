/*
 * Wraps the Event endpoints for the event screens. Every method builds a Callable that sends one
 * GET, POST or upload through Api and hands it to Api.async with the caller's callback; the
 * callable's return value is what the callback receives. Three result shapes recur: the reply text
 * (through text, after the status check), a parsed part of the data field, or a fixed value such
 * as true once Api.ok has accepted the reply. createEvent alone skips Api.ok and wraps the reply
 * in a ModelBackMessage, so a refusal still comes back as a result the caller must inspect.
 */
package com.quareto.sociax.api;

import com.google.gson.Gson;
import com.quareto.sociax.t4.android.event.ModelExpandComment;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelEventDetail;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.utils.FormFile;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Events: the lists to discover and the user's own, one event's detail, members, comments, sign-up
 * and interest, creating one and uploading its pictures and video. A reply whose status is not 1
 * reaches the callback's onError with the server's message.
 */
public class EventApi {

    /** A page of the events of a city (areaId, -1 any) and category (cid, 0 all): the reply text {data: [...]}. */
    public void getEventList(final int count, final int page, final int areaId, final int cid, ApiCallbacks.ResultCallback callback) {
        // This callable only issues the request; text runs the status check and hands the reply
        // on.
        text(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // areaId and cid are sent as given, so the -1 and 0 wildcards are read by the
                // server, not here.
                return Api.get("Event", "getList", "count", count, "page", page, "area", areaId, "cid", cid);
            }
        }, callback);
    }

    /** The categories as the text of a JSON array of {cid, name}. */
    public void getAllCategories(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The array is turned back into JSON text rather than returned as a JSONArray, so
                // callers parse it themselves.
                return Api.ok(Api.get("Event", "getCategories")).getJSONArray("data").toString();
            }
        }, callback);
    }

    /** A page of the events the user posted: the reply text {count, data: [...]}. */
    public void getMyPostedEvents(int page, ApiCallbacks.ResultCallback callback) {
        mine("posted", page, callback);
    }

    /** A page of the events the user signed up to. */
    public void getMyEnrolledEvents(int page, ApiCallbacks.ResultCallback callback) {
        mine("enrolled", page, callback);
    }

    /** A page of the events the user is interested in. */
    public void getMyStarredEvents(int page, ApiCallbacks.ResultCallback callback) {
        mine("starred", page, callback);
    }

    /**
     * which is sent as the type parameter; the three public wrappers are its only callers and fix
     * it to posted, enrolled or starred.
     */
    private void mine(final String which, final int page, ApiCallbacks.ResultCallback callback) {
        text(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return Api.get("Event", "getMine", "type", which, "page", page);
            }
        }, callback);
    }

    /** One event as the viewer sees it: a ModelEventDetail. */
    public void getEventDetail(final String eid, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Gson maps the data object's JSON text onto ModelEventDetail's fields; keys with
                // no matching field are skipped and fields with no key keep their defaults.
                return new Gson().fromJson(Api.ok(Api.get("Event", "getDetail", "eid", eid))
                        .getJSONObject("data").toString(), ModelEventDetail.class);
            }
        }, callback);
    }

    /**
     * A page of comments, newest first, after the comment lastId ("0": from the newest): of the
     * event eid when ofEvent, else of all events. A ModelExpandComment.
     */
    public void getEventComments(final String eid, final String lastId, final boolean ofEvent, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // When ofEvent is false, eid is replaced by an empty string, which asks for
                // comments across all events; lastId is sent as max_id to page toward older
                // comments.
                return new ModelExpandComment(Api.ok(Api.get("Event", "getComments", "eid", ofEvent ? eid : "",
                        "max_id", lastId)).getJSONObject("data"));
            }
        }, callback);
    }

    /** Comments on the event, or replies to the comment commentId of the user toUid: true once stored. */
    public void addComment(final String eid, final String content, final String toUid, final String commentId,
                           ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // All four parameters are sent even for a plain comment. The reply's content is
                // dropped once Api.ok accepts it, so the callback learns only that the comment was
                // stored.
                Api.ok(Api.post("Event", "addComment", "eid", eid, "content", content, "to_uid", toUid,
                        "to_comment_id", commentId));
                return true;
            }
        }, callback);
    }

    /** Deletes the user's own comment: the server's message. */
    public void deleteComment(final int commentId, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // optString gives an empty string rather than null when the reply carries no msg.
                return Api.ok(Api.post("Event", "deleteComment", "comment_id", commentId)).optString("msg");
            }
        }, callback);
    }

    /** A page of the event's members: a List of ModelUser. */
    public void getEventMembers(final String eid, final int page, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                JSONArray data = Api.ok(Api.get("Event", "getMembers", "eid", eid, "page", page)).getJSONArray("data");
                List<ModelUser> members = new ArrayList<>();
                // Builds one ModelUser per member, in server order; a page past the end gives an
                // empty list.
                for (int i = 0; i < data.length(); i++) members.add(new ModelUser(data.getJSONObject(i)));
                return members;
            }
        }, callback);
    }

    /** Signs the user up (sex 1 male, 0 female; num people): true once taken. */
    public void applyEvent(final String eid, final String name, final int sex, final int num, final String phone,
                           final String note, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Nothing is validated here: sex and num go as integers, and an empty name or
                // phone is left for the server to refuse.
                Api.ok(Api.post("Event", "apply", "eid", eid, "name", name, "sex", sex, "num", num, "phone", phone,
                        "note", note));
                return true;
            }
        }, callback);
    }

    /** Marks the event as interesting: the new state, true. */
    public void starEvent(String eid, ApiCallbacks.ResultCallback callback) {
        star(eid, true, callback);
    }

    /** Takes the interest back: the new state, false. */
    public void unstarEvent(String eid, ApiCallbacks.ResultCallback callback) {
        star(eid, false, callback);
    }

    /**
     * star picks both the action name and the returned value, so the callback receives the state
     * the event is now in, not the reply.
     */
    private void star(final String eid, final boolean star, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // If Api.ok rejects the reply, the callable ends here and star is never returned.
                Api.ok(Api.post("Event", star ? "star" : "unstar", "eid", eid));
                return star;
            }
        }, callback);
    }

    /** Deletes the user's own event: true once gone. */
    public void deleteEvent(final String eid, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Api.ok(Api.post("Event", "delete", "eid", eid));
                return true;
            }
        }, callback);
    }

    /**
     * Publishes an event (times in seconds, audit 1 when sign-ups are reviewed, attach the picture
     * ids "12,15", video a video id): the reply as a ModelBackMessage, also when refused.
     */
    public void createEvent(final String name, final String stime, final String etime, final String area,
                            final String city, final String location, final String place, final String image,
                            final String manNumber, final String price, final String tips, final String cid,
                            final int audit, final String content, final String longitude, final String latitude,
                            final String uid, final String attach, final String video, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The reply is not passed through Api.ok, so a refusal does not turn into an
                // error; ModelBackMessage carries its status and message to the caller. audit is
                // the only integer sent, and every other field, times and coordinates included, is
                // sent as the caller's string.
                return new ModelBackMessage(Api.post("Event", "create", "name", name, "stime", stime, "etime", etime,
                        "area", area, "city", city, "location", location, "place", place, "image", image,
                        "manNumber", manNumber, "price", price, "tips", tips, "cid", cid, "audit", audit,
                        "content", content, "longitude", longitude, "latitude", latitude, "uid", uid,
                        "attach", attach, "video", video));
            }
        }, callback);
    }

    /** Uploads pictures (field "pic"): the reply text {data: [{attach_id, save_path, save_name, width, height}]}. */
    public void uploadEventPhotos(final FormFile[] files, ApiCallbacks.ResultCallback callback) {
        text(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The empty map means the request carries no form fields besides the files
                // themselves.
                return Api.upload("Event", "uploadImage", new HashMap<String, String>(), files);
            }
        }, callback);
    }

    /** Uploads a video (field "video") and its cover ("pic"): the text of {video_id, video_path, image_path, image_width, image_height}. */
    public void uploadEventVideo(final FormFile[] files, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Only the data object's text is returned, unlike the photo upload, so the
                // callback never sees status or msg.
                return Api.ok(Api.upload("Event", "uploadVideo", new HashMap<String, String>(), files))
                        .getJSONObject("data").toString();
            }
        }, callback);
    }

    /** Hands the reply text on once its status is 1. */
    private static void text(final Callable<String> request, ApiCallbacks.ResultCallback callback) {
        // request.call() runs inside the async callable, so its request and any exception it
        // throws take the same path as the requests in the other methods.
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                String reply = request.call();
                // Used only as the check; its parsed result is dropped because the callers of text
                // expect the original reply text.
                Api.ok(reply);
                return reply;
            }
        }, callback);
    }
}
