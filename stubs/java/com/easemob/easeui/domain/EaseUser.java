package com.easemob.easeui.domain;

/** STAND-IN for EaseUI's user (the chat UI kit is not served): a chat user name and its nickname. */
public class EaseUser {

    private final String username;
    private String nick;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
