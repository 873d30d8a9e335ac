/*
 * Parses one feedback type in its constructor and only exposes it afterwards; a missing type_id
 * reads as 0 and a missing type_name as null.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A feedback type, read from the keys type_id and type_name.
 */
public class ModelFeedBack implements Serializable {

    private int type_id;
    private String type_name;

    public ModelFeedBack(JSONObject data) {
        type_id = data.optInt("type_id");
        type_name = data.optString("type_name", null);
    }

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }
}
