package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the Easemob chat SDK's manager (the SDK and its service are not served). It keeps
 * the logged-in chat user and that user's conversations in memory; a message sent is kept in the
 * conversation with its receiver. No service carries it further.
 */
public class EMChatManager {

    private static final EMChatManager sInstance = new EMChatManager();

    private String currentUser;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return sInstance;
    }

    /** Logs the chat user in and calls back at once; another user than the last starts with no conversations. */
    public synchronized void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(1, "username or password is empty");
            return;
        }
        if (!username.equals(currentUser)) {
            conversations.clear();
        }
        currentUser = username;
        callback.onSuccess();
    }

    public synchronized void logout() {
        currentUser = null;
        conversations.clear();
    }

    /** The logged-in chat user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The conversation with username, made when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized void sendMessage(EMMessage message) {
        getConversation(message.getTo()).addMessage(message);
    }

    /** Removes the conversation, and with it its messages, which live only there. */
    public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }
}
