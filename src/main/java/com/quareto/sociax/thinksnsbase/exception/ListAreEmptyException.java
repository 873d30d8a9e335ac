/*
 * Checked exception, message only, for a list answer that holds nothing.
 */
package com.quareto.sociax.thinksnsbase.exception;

/** The server answered a list request with no items. */
public class ListAreEmptyException extends Exception {
    public ListAreEmptyException(String message) {
        super(message);
    }
}
