package com.quareto.sociax.thinksnsbase.exception;

/** The logged-in user's data is missing or can't be read. */
public class UserDataInvalidException extends Exception {
    public UserDataInvalidException(String message) {
        super(message);
    }
}
