/*
 * Copies a JSON array into a list once, at construction. optString never throws, so every element
 * adds exactly one entry whatever its type, and the list's size equals the array's.
 */
package com.quareto.sociax.t4.model;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The group icon URLs of a user (the user_group array).
 */
public class UserApprove implements Serializable {

    private List<String> approve = new ArrayList<String>();

    public UserApprove(JSONArray groups) {
        for (int i = 0; i < groups.length(); i++) {
            approve.add(groups.optString(i));
        }
    }

    public List<String> getApprove() {
        return approve;
    }
}
