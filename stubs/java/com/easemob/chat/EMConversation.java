package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Easemob chat SDK's conversation (the SDK is not served): the messages with one
 * user, kept in memory, and how many of those received are unread.
 */
public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String username;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unread;

    public EMConversation(String username) {
        this(username, false);
    }

    public EMConversation(String username, boolean isgroup) {
        this(username, null, isgroup ? EMConversationType.GroupChat : EMConversationType.Chat, null);
    }

    /** lastMessageTime: the time of the last message, which the messages themselves carry. */
    public EMConversation(String username, List<EMMessage> messagesList, EMConversationType type, Long lastMessageTime) {
        this.username = username;
        this.type = type;
        if (messagesList != null) {
            for (EMMessage message : messagesList) {
                addMessage(message);
            }
        }
    }

    public String getUserName() {
        return username;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    /** Adds the message; one that someone else sent stays unread until markAllMessagesAsRead. */
    public void addMessage(EMMessage message) {
        boolean received = message.getFrom() != null
                && !message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
        synchronized (this) {
            messages.add(message);
            if (received) {
                unread++;
            }
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }
}
