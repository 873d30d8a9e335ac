/*
 * A checked exception holding only a message; callers must catch or declare it.
 */
package com.quareto.sociax.t4.exception;

/** The server refused to store a change (a post, a comment...). */
public class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
