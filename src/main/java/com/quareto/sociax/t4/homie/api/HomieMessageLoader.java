/*
 * Wraps one paged request in a Callable passed to Api.async with the callback. It turns the JSON
 * array under data into InteractMessageBean objects, in the order the server sent them.
 */
package com.quareto.sociax.t4.homie.api;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.model.InteractMessageBean;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Loads the user's interaction messages (comments, replies, likes, mentions and follows of others). */
public class HomieMessageLoader {

    /** The messages older than lastId (0: the newest), newest first: a List of InteractMessageBean. */
    public void getInteractionMessages(final int lastId, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // lastId travels as max_id. A missing or non-array data throws out of call()
                // instead of giving an empty list.
                JSONArray data = Api.ok(Api.get("Message", "getInteraction", "max_id", lastId)).getJSONArray("data");
                List<InteractMessageBean> messages = new ArrayList<>();
                // Each element must be a JSON object, or getJSONObject throws; an empty array
                // gives an empty list.
                for (int i = 0; i < data.length(); i++) messages.add(new InteractMessageBean(data.getJSONObject(i)));
                return messages;
            }
        }, callback);
    }
}
