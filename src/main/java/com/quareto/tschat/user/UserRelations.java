/*
 * Wraps two user-relation server calls, a paged keyword search of followed users and a shield
 * toggle, around ApiHttpClient's asynchronous JSON handlers. Each method puts its arguments into
 * RequestParams and sends them to a two-part API route. It reports back only through the caller's
 * ResultCallback: onSuccess gets parsed users or the server message, and onFail gets a message,
 * the raw reply or an error string. A reply counts as success only when its status field equals 1,
 * and a JSON parse error also ends in onFail.
 */
package com.quareto.tschat.user;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quareto.sociax.thinksnsbase.net.ApiHttpClient;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.utils.LogFactory;
import com.quareto.tschat.R;
import com.quareto.tschat.bean.ModelUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRelations {
    /**
     * Sends uid, page and key_word as a GET to FindPeople/followsUser and hands the callback a
     * flat list of ModelUser built from the grouped reply.
     */
    public static void searchFriends(int uid, int page, final String keyWord,
      final ResultCallback callback) {

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("page", page);
        params.put("key_word", keyWord);

        ApiHttpClient.get(new String[]{"FindPeople", "followsUser"}, params, new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
            LogFactory.createLog("getUserFriendsByLetter").d("success //" + response.toString());
                try {
                    // On success, data is an object whose keys are group names, each mapping to an
                    // array of user objects.
                    if (response.has("status") && response.getInt("status") == 1) {
                        JSONObject groups = response.getJSONObject("data");
                        Iterator keys = groups.keys();

                        List<ModelUser> list = new ArrayList<ModelUser>();

                        // Groups are flattened in key-iteration order, so data
                        // {"A":[u1,u2],"B":[u3]} yields [u1 (sort name A), u2, u3 (sort name B)].
                        while (keys.hasNext()) {
                            String key = keys.next() + "";
                            JSONArray array = groups.getJSONArray(key);
                            for (int i = 0; i < array.length(); i++) {
                                ModelUser user = new ModelUser(array.getJSONObject(i));
                                // the first user of each group carries the group key as its sort name
                                if(i==0){
                                    user.setSortName(key);
                                }
                                list.add(user);
                            }
                        }
                        callback.onSuccess(list);
                    } else {
                        // The msg value goes to the callback as whatever JSON type it has; if msg
                        // is absent, get throws and the catch below reports the exception message
                        // instead.
                        callback.onFail(response.get("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                }

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            // Falls back to the throwable's text when no JSON body came back.
            callback.onFail(response == null ? throwable.toString() : response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Used when the body could not be parsed as JSON, so the raw text is passed on.
            callback.onFail(responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
			super.onFailure(statusCode, headers, throwable, response);
            LogFactory.createLog("getUserFriendsByLetter").e("error//" + response.toString());
            callback.onFail(response);
		}
		});

    }

    /**
     * A true isShield sends cancelShieldUser and a false one sends shieldUser, both as a POST to
     * the User route with only the uid.
     */
    public static void setShieldUser(int uid,boolean isShield,final ResultCallback callback){
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String action = "shieldUser";
        if(isShield){
            action = "cancelShieldUser";
        }
        ApiHttpClient.post(new String[]{"User", action}, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // msg is read before status is checked, so a reply without msg goes to onFail
                    // through the catch even when status is 1.
                    String msg = response.getString("msg");
                    if (response.has("status") && response.getInt("status") == 1) {
                        callback.onSuccess(msg);
                    }else {
                        callback.onFail(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The raw non-JSON body is passed as the failure value.
                callback.onFail(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // A hostname lookup failure passes a localized network error to the callback; any
                // other failure passes the reply, or the error when there is none.
                if (throwable.toString().contains("No address associated with hostname")) {
                    callback.onFail(BaseApplication.getContext().getResources().getString(R.string.net_work_error2));
                } else {
                    callback.onFail(response == null ? throwable.toString() : response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                super.onFailure(statusCode, headers, throwable, jsonArray);
                // A JSON array error body is passed to the callback unchanged.
                callback.onFail(jsonArray);
            }
        });
    }

}
