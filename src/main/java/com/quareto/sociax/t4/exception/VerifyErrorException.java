/*
 * A checked exception with only a message, so callers must catch or declare it.
 */
package com.quareto.sociax.t4.exception;

/** The server refused the request's credentials (the user's tokens). */
public class VerifyErrorException extends Exception {
    public VerifyErrorException(String message) {
        super(message);
    }
}
