/*
 * Receives one user at a time to add to or remove from a group chat.
 */
package com.quareto.tschat.listener;

import com.quareto.tschat.bean.ModelUser;

/**
 * Implemented by a screen that manages the members of a group chat.
 */
public interface ChatMembersInter {
    void addMember(ModelUser user);

    void deleteMember(ModelUser user);
}
