/*
 * Builds a "card" chat message that shares a user's profile (uid, name, avatar, intro) and uses a
 * fixed placeholder string as its text content.
 */
package com.quareto.tschat.chat;

import android.text.TextUtils;

import com.quareto.tschat.bean.ModelUser;

public class CardMessageBody extends MessageBody {

    public CardMessageBody(int chatRoomId, ModelUser user){
        super(chatRoomId, "card");
        content = "[名片]";
        chatMessage.setCard_uid(user.getUid());
        chatMessage.setCard_uname(user.getUserName());
        chatMessage.setCard_avatar(
            TextUtils.isEmpty(user.getUserface()) ? user.getPostUface() : user.getUserface()
        );
        chatMessage.setCard_intro(user.getIntro());
        chatMessage.setContent(content);
    }

}
