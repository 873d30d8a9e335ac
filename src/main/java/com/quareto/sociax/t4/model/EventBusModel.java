/*
 * A generic envelope posted on the event bus. type tells receivers what bean holds and how to cast
 * it, and both stay fixed after construction.
 */
package com.quareto.sociax.t4.model;

/**
 * An EventBus message: a type code (2 = an event's details were edited) and the bean it carries.
 */
public class EventBusModel<T> {

    private int type;
    private T bean;

    public EventBusModel(int type, T bean) {
        this.type = type;
        this.bean = bean;
    }

    public int getType() {
        return type;
    }

    public T getBean() {
        return bean;
    }
}
