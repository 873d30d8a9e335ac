/*
 * Keeps one id string, set from JSON at construction or later through the setter; a missing key
 * leaves it null because null is the fallback.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The verify category of a user's verify details, read from its user_verified_category_id key.
 */
public class VerifyModel implements Serializable {

    private String user_verified_category_id;

    public VerifyModel(JSONObject data) {
        user_verified_category_id = data.optString("user_verified_category_id", null);
    }

    public void setVerify_id(String verifyId) {
        this.user_verified_category_id = verifyId;
    }
}
