/*
 * The single hook a chat screen calls when an avatar view is tapped.
 */
package com.quareto.tschat.listener;

import android.view.View;

/**
 * Told when a member's avatar is tapped; the view's tag holds the member's uid.
 */
public interface OnChatItemClickListener {
    void onClickUserHead(View v);
}
