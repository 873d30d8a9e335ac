/*
 * Checked exception, carrying a message, raised when data cannot fill its model.
 */
package com.quareto.sociax.thinksnsbase.exception;

/** Data from the server or the store is missing or can't be read as the model it should fill. */
public class DataInvalidException extends Exception {
    public DataInvalidException(String message) {
        super(message);
    }
}
