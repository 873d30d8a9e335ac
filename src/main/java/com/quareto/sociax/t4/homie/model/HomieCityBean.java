/*
 * Rows carry only ids and a parent link, so a screen rebuilds the tree by matching pid to area_id.
 * There are no setters, so values stay as Gson read them.
 */
package com.quareto.sociax.t4.homie.model;

/**
 * One row of the area list, filled by Gson from the keys area_id, title and pid (the parent's
 * area_id; 0 for a province). The list comes in pre-order: each province followed by its cities,
 * each city by its areas.
 */
public class HomieCityBean {

    private int area_id;
    private String title;
    private int pid;

    public int getArea_id() {
        return area_id;
    }

    public String getTitle() {
        return title;
    }

    public int getPid() {
        return pid;
    }
}
