package com.quareto.sociax.t4.homie.comment;

/**
 * Holder of an integer value.
 */
public class ValueHolder {
    /**
     * Set only in the constructor; there is no setter, so the value is fixed once created.
     */
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
