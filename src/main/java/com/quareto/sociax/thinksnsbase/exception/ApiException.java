/*
 * Checked exception for a failed server call, optionally carrying the underlying cause such as an
 * I/O error.
 */
package com.quareto.sociax.thinksnsbase.exception;

/** A call to the server failed: no connection, or a reply that can't be read. */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
