/*
 * Checked exception, message only, for a stored logged-in user that cannot be read.
 */
package com.quareto.sociax.thinksnsbase.exception;

/** The logged-in user kept on this device can't be read as a user. */
public class UserDataInvalidException extends Exception {
    public UserDataInvalidException(String message) {
        super(message);
    }
}
