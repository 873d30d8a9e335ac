/*
 * Checked exception, carrying only a message, for a refused request parameter.
 */
package com.quareto.sociax.thinksnsbase.exception;

/** A request was asked for with a parameter it can't take. */
public class ExceptionIllegalParameter extends Exception {
    public ExceptionIllegalParameter(String message) {
        super(message);
    }
}
