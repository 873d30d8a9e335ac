package com.quareto.sociax.thinksnsbase.base;

/**
 * Source of a list fragment's rows.
 */
public interface ListLoader<T> {

    /** Starts loading the list. */
    void requestData();
}
