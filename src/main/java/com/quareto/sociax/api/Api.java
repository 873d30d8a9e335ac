/*
 * Sends the app's requests to the server and hands back the replies. Each request goes to
 * index.php with app=api plus a mod and act, and the URL is passed through RequestSigner before it
 * is sent. get, post and upload return the raw reply text, and ok checks its status. async runs a
 * Callable on a worker thread and delivers the outcome on the main thread. The nested classes
 * group the calls by server module. Most of them wrap one request in async and hand back one of
 * three things: the unchecked reply, an ok-checked JSONObject, or model objects built from its
 * data. UserApi.loadUserInfo writes the static token fields in ApiCallbacks before it queues its
 * request.
 */
package com.quareto.sociax.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.homieztech.www.R;
import com.quareto.sociax.net.RequestSigner;
import com.quareto.sociax.t4.model.ModelBackMessage;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelFeedBack;
import com.quareto.sociax.t4.exception.UpdateException;
import com.quareto.sociax.t4.model.ModelSearchUser;
import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.exception.VerifyErrorException;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.ExceptionIllegalParameter;
import com.quareto.sociax.thinksnsbase.exception.ListAreEmptyException;
import com.quareto.sociax.thinksnsbase.utils.FormFile;
import com.quareto.sociax.unit.FormPost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server's API: requests named by a mod/act pair, signed with the logged-in user's tokens.
 * GETs carry their parameters in the query; POSTs as a form (multipart when there are files).
 */
public class Api {
    /**
     * A cached pool makes a new thread whenever every worker is busy and reuses idle ones, so
     * nothing caps how many requests run at once.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback passed to async runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * For mod "User" and act "show" this gives host + appPath +
     * "/index.php?app=api&mod=User&act=show". The caller's own parameters are appended after these
     * three, and Uri.Builder percent-encodes each value.
     */
    public static Uri.Builder createUriBuilder(String mod, String act) {
        return Uri.parse(ApiCallbacks.host + ApiCallbacks.appPath + "/index.php").buildUpon()
                .appendQueryParameter("app", "api")
                .appendQueryParameter("mod", mod)
                .appendQueryParameter("act", act);
    }

    /** GET mod/act with the given query parameters (name, value, name, value...); returns the reply text. */
    public static String get(String mod, String act, Object... params) throws ApiException {
        Uri.Builder builder = createUriBuilder(mod, act);
        // params alternate name and value. The bound i + 1 < length drops a trailing name that has
        // no value. A null value leaves out its name too, so ("uid", 5, "uname", null) sends only
        // uid=5.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) builder.appendQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        try {
            // sign receives the builder after every query parameter is already in place.
            HttpURLConnection conn = (HttpURLConnection) new URL(new RequestSigner().sign(builder).toString()).openConnection();
            // The connection may take up to 15 s to open and then 30 s for each read before an
            // IOException ends the call.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            return FormPost.read(conn);
        } catch (IOException e) {
            // Every I/O failure becomes an ApiException with the message "net_worng". The
            // IOException is kept as its cause, and async reports that cause.
            throw new ApiException("net_worng", e);
        }
    }

    /** POST mod/act with the given form fields (name, value, name, value...); returns the reply text. */
    public static String post(String mod, String act, Object... params) throws ApiException {
        // The Uri.Builder is used only for its query encoding. It turns ("phone", "123", "code",
        // "9 9") into "phone=123&code=9%209", which becomes the form body.
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) form.appendQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        String body = form.build().getEncodedQuery();
        try {
            // The signed URL carries only app, mod and act. The form fields travel in the body.
            HttpURLConnection conn = (HttpURLConnection) new URL(new RequestSigner().sign(createUriBuilder(mod, act)).toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body has to be written and the stream closed before FormPost.read reads the
            // reply.
            OutputStream out = conn.getOutputStream();
            out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            out.close();
            return FormPost.read(conn);
        } catch (IOException e) {
            throw new ApiException("net_worng", e);
        }
    }

    /** A multipart POST of form fields and files to mod/act; returns the reply text. */
    public static String upload(String mod, String act, Map<String, String> params, FormFile... files) throws ApiException {
        try {
            // Only the URL is signed here. The fields and files are handed to FormPost.post as
            // they are.
            return FormPost.post(new RequestSigner().sign(createUriBuilder(mod, act)).toString(), params, files);
        } catch (IOException e) {
            throw new ApiException("net_worng", e);
        }
    }

    /** The reply as a JSONObject; a status other than 1 becomes an ApiException with the server's msg. */
    public static JSONObject ok(String reply) throws ApiException {
        // Replies that are not JSON also end up as "net_worng", so a broken reply looks like a
        // network failure to the caller.
        try {
            JSONObject json = new JSONObject(reply);
            // optInt gives 0 when status is missing or not a number, so such a reply fails too.
            // For example, {"status":0,"msg":"x"} throws ApiException("x"), and a missing msg
            // gives an empty message.
            if (json.optInt("status") != 1) throw new ApiException(json.optString("msg"));
            return json;
        } catch (JSONException e) {
            throw new ApiException("net_worng", e);
        }
    }

    /**
     * Runs a call on a worker thread and hands its result, or the failure's message, to the callback on the main thread.
     * A network failure is handed on as the text of its cause, in which callers look for a failed host lookup.
     */
    public static void async(final Callable<Object> call, final ApiCallbacks.ResultCallback callback) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                // These values are set once in the try or the catch and then copied into finals so
                // the main-thread Runnable can read them.
                Object result;
                boolean succeeded;
                try {
                    result = call.call();
                    succeeded = true;
                } catch (Exception e) {
                    // When the cause is an IOException, as with the wrappers from get, post and
                    // upload, the cause's toString is passed on. That text starts with its class
                    // name, such as java.net.UnknownHostException. Any other failure passes only
                    // its message, for example the server's msg from ok.
                    result = e.getCause() instanceof IOException ? e.getCause().toString() : e.getMessage();
                    succeeded = false;
                }
                final Object answer = result;
                final boolean success = succeeded;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still lets the request run; only its outcome is dropped.
                        if (callback == null) return;
                        if (success) callback.onSuccess(answer);
                        else callback.onError(answer);
                    }
                });
            }
        });
    }

    /** Asks the server to send a login code by SMS: its reply (status, message), also when the network fails. */
    public String sendSmsCode(String phone) {
        try {
            return post("Oauth", "sendSmsCode", "phone", phone);
        } catch (ApiException e) {
            return "{\"status\":0,\"message\":" + JSONObject.quote(BaseApplication.getContext().getString(R.string.net_work_error2)) + "}";
        }
    }

    /** Logs in with a phone number and its SMS code: the user (uid, name, tokens), or the server's reason ("未注册"...). */
    public void login(final String phone, final String code, ApiCallbacks.ResultListener listener) {
        async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    // The login code is sent as a form field next to the phone number. The user
                    // model is built only after ok has accepted the reply.
                    return new ModelUser(ok(post("Oauth", "login", "phone", phone, "code", code)).getJSONObject("data"));
                } catch (ApiException e) {
                    throw new ApiException(e.getMessage()); // its caller looks for net_worng itself
                }
            }
        }, listen(listener));
    }

    /** Hands async's result to a ResultListener. */
    static ApiCallbacks.ResultCallback listen(final ApiCallbacks.ResultListener listener) {
        // Needs a non-null listener, because both methods call it without a check on the main
        // thread.
        return new ApiCallbacks.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                listener.onSuccess(data);
            }

            @Override
            public void onError(Object error) {
                listener.onFailure(error);
            }
        };
    }

    /** Follows the user uid (or, with follow false, stops following): the reply (status, msg) as a JSONObject. */
    public static void follow(final int uid, final boolean follow, ApiCallbacks.ResultCallback callback) {
        async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The flag picks the act, follow or unfollow. A status other than 1 goes to
                // onError through ok.
                return ok(post("User", follow ? "follow" : "unfollow", "uid", uid));
            }
        }, callback);
    }

    /** Adds the weibo feedId to the user's favourites (or, with favorite false, takes it out): the reply (status, msg). */
    public static void favoriteWeibo(final int feedId, final boolean favorite, ApiCallbacks.ResultCallback callback) {
        async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Like follow, this is checked by ok, so onSuccess receives only replies with
                // status 1.
                return ok(post("Weibo", favorite ? "favorite" : "unfavorite", "feed_id", feedId));
            }
        }, callback);
    }

    /** Deletes the user's own weibo feedId: the reply (status, msg). */
    public static void deleteWeibo(final int feedId, ApiCallbacks.ResultCallback callback) {
        async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return ok(post("Weibo", "delete", "feed_id", feedId));
            }
        }, callback);
    }

    /** A page of the users whose name contains the keyword, after the user maxId: ModelSearchUser items. */
    public ListData<SociaxItem> searchUser(String keyword, int maxId) throws ApiException {
        try {
            // max_id is always sent, since an int is never null. Each item of data becomes one
            // ModelSearchUser, in the server's order.
            JSONArray data = ok(get("User", "searchUser", "key", keyword, "max_id", maxId)).getJSONArray("data");
            ListData<SociaxItem> users = new ListData<>();
            for (int i = 0; i < data.length(); i++) users.add(new ModelSearchUser(data.getJSONObject(i)));
            return users;
        } catch (JSONException e) {
            // Reached when data is missing or is not an array of objects.
            throw new ApiException("net_worng", e);
        }
    }

    /** The organiser's changes to an event: its detail, or taking it down. */
    public static class EditEventApi {

        /** Replaces the event's text, its picture ids ("12,15") and video id: the reply (status, msg) as a JSONObject. */
        public void editEvent(final String eid, final String content, final String attach, final String video,
                              ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // This reply is not passed through ok, so a refusal with status 0 still
                    // arrives at onSuccess. The callback must read status itself.
                    return new JSONObject(post("Event", "edit", "eid", eid, "content", content, "attach", attach, "video", video));
                }
            }, callback);
        }

        /** Takes the event down (it no longer shows in discover): the reply (status, msg) as a JSONObject. */
        public void delete(final String eid, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Unchecked like edit, so onSuccess has to test status.
                    return new JSONObject(post("Event", "remove", "eid", eid));
                }
            }, callback);
        }
    }

    /** Posts: the home feed's circles, one post, likes, comments, the user's favourites. */
    public static class WeiboApi {

        /**
         * One page (count posts) of a circle of the home feed (typeTag: 6 follows, 1 school, 4 class,
         * 5 home town, 2 year, 3 major), newest (cateType 0) or hottest (1) first, as userId sees it:
         * a ListData of ModelWeibo, empty past the last page.
         */
        public void getFreshList(final int count, final int page, final int cateType, final int typeTag, final int userId,
                                 ApiCallbacks.ResultCallback callback) throws ApiException, ListAreEmptyException,
                DataInvalidException, VerifyErrorException, ExceptionIllegalParameter {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // All five parameters go in the query. weibos applies ok, so a refusal goes to
                    // onError and an empty data array gives an empty list.
                    return weibos(get("Weibo", "getFreshList", "count", count, "page", page, "cate_type", cateType, "type", typeTag, "uid", userId));
                }
            }, callback);
        }

        /** The post feedId with all its comments and likes, a ModelWeibo. */
        public void getWeibo(final int feedId, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The data object is built into a single ModelWeibo. A reply without data goes
                    // to onError through the JSONException.
                    return new ModelWeibo(ok(get("Weibo", "getWeibo", "feed_id", feedId)).getJSONObject("data"));
                }
            }, callback);
        }

        /** One page of the posts the user keeps as favourites, the last kept first: a ListData of ModelWeibo. */
        public void getFavoriteList(final int count, final int page, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return weibos(get("Weibo", "getFavoriteList", "count", count, "page", page));
                }
            }, callback);
        }

        /** Likes the post: the reply (status, msg) as a JSONObject. */
        public void digg(final int feedId, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Returns the parsed reply without ok, so a failed like still arrives at
                    // onSuccess with its status.
                    return new JSONObject(post("Weibo", "digg", "feed_id", feedId));
                }
            }, callback);
        }

        /** Takes back the like: the reply (status, msg) as a JSONObject. */
        public void cancelDigg(final int feedId, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Same as digg: onSuccess sees every parsed reply, whatever its status.
                    return new JSONObject(post("Weibo", "cancelDigg", "feed_id", feedId));
                }
            }, callback);
        }

        /** Comments on the post (a reply to replyCommentId when not 0); blocking: the reply text (status, msg, cid). */
        public Object commentWeibo(String content, int feedId, int replyCommentId) throws ApiException {
            // to_comment_id is always sent, as 0 for a plain comment, because an int is never
            // null.
            return post("Weibo", "comment", "feed_id", feedId, "content", content, "to_comment_id", replyCommentId);
        }
    }

    /** A ListData of the posts in a reply's data. */
    static ListData<ModelWeibo> weibos(String reply) throws Exception {
        // Any status other than 1, or a missing data array, throws. async passes that on to
        // onError.
        JSONArray data = ok(reply).getJSONArray("data");
        ListData<ModelWeibo> list = new ListData<>();
        for (int i = 0; i < data.length(); i++) list.add(new ModelWeibo(data.getJSONObject(i)));
        return list;
    }

    /** Comments of posts. */
    public static class CommentApi {

        /** Deletes the user's own comment; blocking: the reply text (status, msg). */
        public Object deleteComment(int commentId) throws ApiException {
            return post("Weibo", "deleteComment", "comment_id", commentId);
        }
    }

    /** The chat server's side of the API. */
    public static class SocketAddressApi {

        /** Whether the user may write to uid; blocking: the reply text (status 1 yes, 0 no, msg). */
        public Object checkChatPermission(int uid) throws ApiException, DataInvalidException, VerifyErrorException {
            // Blocking; it returns the unparsed reply, so the caller reads status.
            return get("Chat", "checkPermission", "uid", uid);
        }
    }

    /** The forum (weiba). */
    public static class WeibaApi {

        /** The post with its comments and likes, as a ModelWeibo (its weibo id is the post's id). */
        public void getPostDetail(final int postId, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The forum post is read into a ModelWeibo, the same model the home feed uses.
                    return new ModelWeibo(ok(get("Weiba", "getPostDetail", "post_id", postId)).getJSONObject("data"));
                }
            }, callback);
        }

        /** Likes the post (or, with digg false, takes the like back): the server's message. */
        public void digg(final int postId, final boolean digg, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // On success the callback receives only the msg string, or "" when there is
                    // none.
                    return ok(post("Weiba", digg ? "digg" : "unDigg", "post_id", postId)).optString("msg");
                }
            }, callback);
        }

        /** Comments on the post comment.getComment_id() (a reply to getReplyCommentId() when not 0); blocking. */
        public ModelBackMessage commentPost(ModelComment comment) throws ApiException, VerifyErrorException, UpdateException {
            // The post id is taken from getComment_id of the comment model. ModelBackMessage is
            // built from the raw reply text.
            return new ModelBackMessage(post("Weiba", "commentPost", "post_id", comment.getComment_id(),
                    "content", comment.getContent(), "to_comment_id", comment.getReplyCommentId()));
        }
    }

    /** A user's album, his data by field, his card, and the feedback. */
    public static class PhotoApi {

        /** One page (count photos) of the user's album, the newest first: the reply text {status, msg, data: [{attach_id, path, save_path, save_name}]}. */
        public void getUserPhotos(final int uid, final int count, final int page, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    String reply = get("Photo", "getUserPhotos", "uid", uid, "count", count, "page", page);
                    // ok is called only to turn a refusal into onError. The caller still receives
                    // the unparsed reply and has to parse it again.
                    ok(reply);
                    return reply;
                }
            }, callback);
        }

        /** Puts the picture (the file the bitmap shows) into the user's album; blocking: the reply text (status, msg, data: the photo), or the failure's message. */
        public String uploadPhoto(Bitmap bitmap, File file) {
            try {
                // No form fields are sent, only the file, under the part name Filedata and
                // labelled image/jpeg whatever its real format.
                return upload("Photo", "uploadPhoto", new HashMap<String, String>(),
                        new FormFile(new FileInputStream(file), file.getName(), "Filedata", "image/jpeg"));
            } catch (FileNotFoundException | ApiException e) {
                // Failures come back in the same return value as the reply: the file error's
                // message or "net_worng". The caller can tell them apart only by trying to parse
                // the text as JSON.
                return e.getMessage();
            }
        }

        /** Takes the photos attachIds out of the user's album: the reply (status, msg) as a JSONObject. */
        public void deletePhotos(final List<Integer> attachIds, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The ids are joined with commas, so [12, 15] sends "12,15" and an empty list
                    // sends "".
                    return ok(post("Photo", "deletePhotos", "attach_ids", TextUtils.join(",", attachIds)));
                }
            }, callback);
        }

        /**
         * Saves one field of the user's data: code 122 name, 123 home town (an area id), 124 intro,
         * 125 schools (a JSON array), 204 sex, 1241 emotion ("1"-"3"). The reply (status, msg) as a JSONObject.
         */
        public void saveUserInfo(final int code, final String value, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Not checked with ok: a refused field still reaches onSuccess with its
                    // status.
                    return new JSONObject(post("User", "saveUserInfo", "code", code, "value", value));
                }
            }, callback);
        }

        /** The user's card as the user logged in sees it: the reply text {status, data: {..., intersection}}. */
        public void getUserCard(final int uid, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    String reply = get("User", "getUserCard", "uid", uid);
                    // As in getUserPhotos, ok only sends refusals to onError, and the raw text is
                    // what the callback receives.
                    ok(reply);
                    return reply;
                }
            }, callback);
        }

        /** The kinds of feedback the user may send: a ListData of ModelFeedBack. */
        public void getFeedbackTypes(ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // getFeedbackTypes takes no parameters, so only mod and act are sent.
                    JSONArray data = ok(get("User", "getFeedbackTypes")).getJSONArray("data");
                    ListData<ModelFeedBack> types = new ListData<>();
                    for (int i = 0; i < data.length(); i++) types.add(new ModelFeedBack(data.getJSONObject(i)));
                    return types;
                }
            }, callback);
        }

        /** Sends feedback of the type typeId; blocking: the reply text (status, msg). */
        public String sendFeedback(String content, int typeId) throws ApiException {
            return post("User", "feedback", "content", content, "type_id", typeId);
        }

        /** Sends feedback of the type typeId with the pictures uploaded as attachIds ("12,15"); blocking: the reply text (status, msg). */
        public String sendFeedbackWithImages(String content, String attachIds, int typeId) throws ApiException {
            // Same act as sendFeedback, with an extra attach_ids field. A null attachIds is left
            // out by post.
            return post("User", "feedback", "content", content, "attach_ids", attachIds, "type_id", typeId);
        }
    }

    /** The users the user logged in blocks. */
    public static class BlackListApi {

        /** Blocks the user (neither follows the other any more); blocking: true once the server did. */
        public boolean addToBlackList(ModelUser user) throws ApiException, VerifyErrorException, DataInvalidException {
            // ok throws on any status other than 1, so the true that follows is returned only
            // after the server agreed.
            ok(post("User", "addBlackList", "uid", user.getUid()));
            return true;
        }

        /** Unblocks the user; blocking: true once the server did. */
        public boolean removeFromBlackList(ModelUser user) throws ApiException, VerifyErrorException, DataInvalidException {
            ok(post("User", "removeBlackList", "uid", user.getUid()));
            return true;
        }
    }

    /** The logged-in user's own record and data. */
    public static class UserApi {

        /**
         * Loads the record of a user who has just logged in or registered; from now on its tokens
         * sign the calls. Answers a ListData holding that one user.
         */
        public void loadUserInfo(ModelUser user, ApiCallbacks.ResultListener listener) {
            // The tokens are set on the caller's thread before the task is queued, so they are
            // already in place when the worker builds and signs the request.
            ApiCallbacks.oauthToken = user.getToken();
            ApiCallbacks.oauthTokenSecret = user.getSecretToken();
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    ListData<ModelUser> users = new ListData<>();
                    users.add(new ModelUser(ok(get("User", "loadUserInfo")).getJSONObject("data")));
                    return users;
                }
            }, listen(listener));
        }

        /**
         * A user as the user logged in sees him, by uid (or by name when uid is 0): a ListData
         * holding him. A refusal (no such user) comes to onError as the reply (status 0, msg).
         */
        public void loadUser(final ModelUser user, final ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // uid is sent even when it is 0. A null user name is left out by get.
                    JSONObject reply = new JSONObject(get("User", "show", "uid", user.getUid(), "uname", user.getUserName()));
                    // A refusal is returned as a value instead of being thrown, so the whole reply
                    // object, not just its message, reaches the wrapper below.
                    if (reply.optInt("status") != 1) return reply;
                    ListData<ModelUser> users = new ListData<>();
                    users.add(new ModelUser(reply.getJSONObject("data")));
                    return users;
                }
            }, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (data instanceof JSONObject) callback.onError(data);
                    else callback.onSuccess(data);
                }

                @Override
                public void onError(Object error) {
                    callback.onError(error);
                }
            });
        }

        /** The fans of user uid (type "follow") or the users he follows ("following"): a ListData of ModelUser. */
        public void getFollowUsers(final int uid, final String type, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // type is sent as given and may be "follow" or "following". A null type is
                    // left out of the query.
                    JSONArray data = ok(get("User", "getFollowUsers", "uid", uid, "type", type)).getJSONArray("data");
                    ListData<ModelUser> users = new ListData<>();
                    for (int i = 0; i < data.length(); i++) users.add(new ModelUser(data.getJSONObject(i)));
                    return users;
                }
            }, callback);
        }

        /** Gives user uid a remark that only the user logged in sees: the reply (status, msg) as a JSONObject. */
        public void setRemark(final int uid, final String remark, ApiCallbacks.ResultCallback callback) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Checked with ok, so a refused remark goes to onError with the server's msg.
                    return ok(post("User", "setRemark", "uid", uid, "remark", remark));
                }
            }, callback);
        }

        /** Saves the user's data, keys[i] = values[i]: the reply (status, msg) as a JSONObject. */
        public void saveUserData(ApiCallbacks.ResultCallback callback, final List<String> keys, final List<String> values) {
            async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    JSONObject data = new JSONObject();
                    // values needs at least as many entries as keys, or get throws and async
                    // reports the error. For example, keys [a, b] with values [1, 2] sends
                    // data={"a":"1","b":"2"}.
                    for (int i = 0; i < keys.size(); i++) data.put(keys.get(i), values.get(i));
                    // The reply is parsed but not checked, so onSuccess receives it whatever its
                    // status.
                    return new JSONObject(post("User", "saveUserData", "data", data.toString()));
                }
            }, callback);
        }

        /** Uploads an avatar (the image file the bitmap shows): the reply text (status, data {picurl, picwidth, picheight}). */
        public Object uploadFace(Bitmap bitmap, File file) throws ApiException {
            try {
                // Sent like uploadPhoto: no fields and one Filedata part labelled image/jpeg.
                return upload("User", "uploadFace", new HashMap<String, String>(),
                        new FormFile(new FileInputStream(file), file.getName(), "Filedata", "image/jpeg"));
            } catch (FileNotFoundException e) {
                // A missing file is rethrown as an ApiException carrying the file error's message.
                // Upload failures pass through from upload unchanged.
                throw new ApiException(e.getMessage(), e);
            }
        }

        /** Who liked the forum post sourceId, 20 older than the like lastId (0: the newest); blocking: a JSONArray. */
        public Object getDiggUsers(int sourceId, int lastId) throws ApiException, JSONException {
            // Blocking. The ids sourceId and lastId go in the query as post_id and max_id.
            return ok(get("Weiba", "getDiggUsers", "post_id", sourceId, "max_id", lastId)).getJSONArray("data");
        }
    }
}
