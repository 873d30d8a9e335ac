/*
 * A read-only holder of a topic id and name; with no setters, both stay as Gson read them.
 */
package com.quareto.sociax.t4.homie.model;

/**
 * A hot topic, filled by Gson from the keys topic_id and topic_name.
 */
public class HomieHotTopicBean {

    private int topic_id;
    private String topic_name;

    public int getTopic_id() {
        return topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }
}
