/*
 * Two-way callback: onSuccess gets the parsed result and onFail the reason.
 */
package com.quareto.tschat.user;

/**
 * Answer of a chat-library request: the parsed result, or the server's message or the failure.
 */
public interface ResultCallback {

    void onSuccess(Object result);

    void onFail(Object error);
}
