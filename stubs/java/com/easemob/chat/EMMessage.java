package com.easemob.chat;

/** STAND-IN for the Easemob chat SDK's message (the SDK is not served): a text kept in memory. */
public class EMMessage {

    private final String from;
    private final String to;
    private final String text;
    private final long msgTime = System.currentTimeMillis();

    private EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    /** A text from the logged-in chat user to the user named to. */
    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text);
    }

    /** A text the user named from sent to the logged-in chat user. */
    public static EMMessage createTxtReceiveMessage(String text, String from) {
        return new EMMessage(from, EMChatManager.getInstance().getCurrentUser(), text);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
