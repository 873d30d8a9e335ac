/*
 * Parses a server reply text once and answers whether it succeeded; every failure path keeps the
 * defaults, so isSuccess alone decides the outcome.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an action, {"status": 1 on success, "msg": text}. A null or unreadable
 * answer has status -1 and no message.
 */
public class ModelBackMessage {

    private int status = -1;
    private String msg;

    /**
     * A null text returns at once, and a parse failure is printed and swallowed, so the
     * constructor never throws and status stays -1 with msg null.
     */
    public ModelBackMessage(String result) {
        if (result == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(result);
            status = data.optInt("status", -1);
            msg = data.optString("msg", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Only an exact 1 counts: for {"status":0,"msg":"x"} this is false while getMsg still returns
     * "x".
     */
    public boolean isSuccess() {
        return status == 1;
    }
}
