/*
 * Extends the chat library's conversation with a nickname field. Each constructor passes its
 * arguments unchanged to the matching parent constructor.
 */
package com.easemob.easeui.model;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

public class ExpressConversation extends EMConversation {

    /**
     * Stays null until setNickName is called, because no constructor sets it.
     */
    private String nickName;

    public ExpressConversation(String username) {
        super(username);
    }

    public ExpressConversation(String username, boolean isgroup) {
        super(username, isgroup);
    }

    public ExpressConversation(String username, List<EMMessage> messagesList, EMConversationType type, Long lastMessageTime) {
        super(username, messagesList, type, lastMessageTime);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
