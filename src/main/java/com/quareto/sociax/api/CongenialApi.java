/*
 * Fetches lists of users to discover from the Congenial endpoints, each call handed to Api.async
 * with the caller's callback. The two text lists share people, which checks the reply with Api.ok
 * and passes the reply text on unchanged. The reliability ranking instead parses the data array
 * into ModelUser objects before the callback sees it.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** People to discover: the like-minded, the possibly known, and the most reliable. */
public class CongenialApi {

    /** Users who share the user's tags: the reply text {data: [{uid, uname, remark, avatar, user_group}]}. */
    public void getInclinationList(int count, int page, ApiCallbacks.ResultCallback callback) {
        people("getInclinationList", count, page, callback);
    }

    /** Users the user may know (same school or hometown, friends of friends), in the same form. */
    public void getPossibleKnowList(int count, int page, ApiCallbacks.ResultCallback callback) {
        people("getPossibleKnowList", count, page, callback);
    }

    /**
     * Shared by both text lists: act picks the Congenial action, and count and page are sent
     * unchanged as parameters.
     */
    private void people(final String act, final int count, final int page, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                String reply = Api.get("Congenial", act, "count", count, "page", page);
                // Called only for its check; the parsed result is dropped, so the callback gets
                // the original text and parses it itself.
                Api.ok(reply);
                return reply;
            }
        }, callback);
    }

    /** A page of the users ranked by their reliability score (靠谱指数), highest first: a List of ModelUser. */
    public void getRelyTopList(final int count, final int page, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                JSONArray data = Api.ok(Api.get("Congenial", "getRelyTopList", "count", count, "page", page)).getJSONArray("data");
                List<ModelUser> users = new ArrayList<>();
                // Builds one ModelUser per element, in server order; an empty data array gives an
                // empty list, not null.
                for (int i = 0; i < data.length(); i++) users.add(new ModelUser(data.getJSONObject(i)));
                return users;
            }
        }, callback);
    }
}
