package com.dorrezo.kuaidibang;

import com.easemob.chat.EMChatManager;

/**
 * 环信聊天工具：当前登录的聊天用户的未读消息数（首页消息图标的红点）
 */
public class HuanXinUtil {

	private static final HuanXinUtil instance = new HuanXinUtil();

	public static HuanXinUtil getInstance() {
		return instance;
	}

	/** Unread messages over all of the chat user's conversations. */
	public int getUnreadMsgCount() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
}
