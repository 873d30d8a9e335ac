/*
 * Three callbacks, one for each outcome: success, error or cancellation.
 */
package com.quareto.sociax.t4.android.Listener;

/**
 * Result of a background task such as a follow change.
 */
public interface ListenerSociax {
    void onTaskSuccess();

    void onTaskError();

    void onTaskCancle();
}
