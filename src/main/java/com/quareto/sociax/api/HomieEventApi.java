/*
 * Lists the sign-ups to an event and passes or refuses one, both as Event actions run through
 * Api.async. The list is checked with Api.ok and its whole parsed reply is returned. The audit
 * reply is parsed with new JSONObject and never checked, so a refused audit still reaches the
 * caller as a result whose status it reads.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** The organiser's review of the sign-ups to an event. */
public class HomieEventApi {

    /** The sign-ups to the organiser's event: the reply {data: [{uid, name, sex, phone, num, note, time, aduit, user}]}. */
    public void getEventCheckList(final String eid, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The whole parsed reply is returned, not just data, so callers take the data
                // array out themselves.
                return Api.ok(Api.get("Event", "getApplyList", "eid", eid));
            }
        }, callback);
    }

    /** Passes (status 1) or refuses (0) the sign-up of the user uid: the reply (status, msg) as a JSONObject. */
    public void auditEventApply(final String eid, final int status, final int uid, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return new JSONObject(Api.post("Event", "audit", "eid", eid, "status", status, "uid", uid));
            }
        }, callback);
    }
}
