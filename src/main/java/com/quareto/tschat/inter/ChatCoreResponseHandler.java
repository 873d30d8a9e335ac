/*
 * Callbacks for one chat server request; content carries each stage's result or error.
 */
package com.quareto.tschat.inter;

/**
 * Stages of a chat server request.
 */
public interface ChatCoreResponseHandler {
    void onStart(Object content);

    void onSuccess(Object content);

    void onFailure(Object content);
}
