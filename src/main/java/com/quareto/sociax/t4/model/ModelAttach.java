/*
 * Both fields are read once in the constructor: a missing attach_id gives 0 and a missing url
 * gives null, and the class implements Serializable.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An uploaded file attached to verify details, read from the keys attach_id and url.
 */
public class ModelAttach implements Serializable {

    private int attach_id;
    private String url;

    public ModelAttach(JSONObject data) {
        attach_id = data.optInt("attach_id");
        url = data.optString("url", null);
    }
}
