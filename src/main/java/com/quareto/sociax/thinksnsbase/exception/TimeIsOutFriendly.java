/*
 * Checked exception with a message; TimeHelper.friendlyTime throws it for times later than now.
 */
package com.quareto.sociax.thinksnsbase.exception;

/** A time is too far back to be told in a friendly form ("3 minutes ago"). */
public class TimeIsOutFriendly extends Exception {
    public TimeIsOutFriendly(String message) {
        super(message);
    }
}
