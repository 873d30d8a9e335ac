/*
 * Only reflection reaches its private fields; it has no accessors.
 */
package com.quareto.sociax.t4.model;

/**
 * A topic as Gson fills it from the keys topic_id and topic_name.
 */
public class ModelTopic {

    private int topic_id;
    private String topic_name;
}
