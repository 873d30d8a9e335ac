/*
 * Holds a category id and name, fixed once built. The constructor lets categories be made in code
 * as well as by Gson.
 */
package com.quareto.sociax.t4.model;

/**
 * An event category, filled by Gson from the keys cid and name.
 */
public class EventCiModel {

    private int cid;
    private String name;

    public EventCiModel(int cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }
}
