// Stand-in for the RongCloud IM SDK: a delivered message, its sender and its body, kept in memory.
package io.rong.imlib.model;

public class Message {

    private String senderUserId;
    private MessageContent content;

    public Message(String senderUserId, MessageContent content) {
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }
}
