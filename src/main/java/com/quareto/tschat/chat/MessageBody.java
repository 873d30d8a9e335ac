/*
 * Starts a device-side ChatMessage with its room and type. setContent keeps the text both here and
 * on that message, and sendMessage reads both fields directly.
 */
package com.quareto.tschat.chat;

/**
 * A message to send to a room: its type and text (content), and chatMessage, the message as this
 * device shows it until the server has it (a card's user, a place, the voice file to upload).
 */
public class MessageBody {

    /**
     * Null until setContent is called; sendMessage then sends an empty text.
     */
    protected String content;
    protected ChatMessage chatMessage;

    public MessageBody(int chatRoomId, String type) {
        chatMessage = new ChatMessage();
        chatMessage.setRoom_id(chatRoomId);
        chatMessage.setType(type);
    }

    public void setContent(String content) {
        this.content = content;
        chatMessage.setContent(content);
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
