/*
 * Holds an int type, an int id and a string content, set only by the three-argument constructor
 * and read through getters. The no-argument constructor leaves 0, 0 and null.
 */
package com.quareto.sociax.t4.homie.event;

import java.io.Serializable;

public class HomieEditEvent implements Serializable {

    private int type;
    private int id;
    private String content;
    public HomieEditEvent(){}

    public HomieEditEvent(int type, int id, String content) {
        this.id = id;
        this.content = content;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
