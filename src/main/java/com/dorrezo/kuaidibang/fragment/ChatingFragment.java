/*
 * Sets the chat's displayed nickname from the "taname" argument, falling back to
 * "EXTRA_USER_NAME". If neither is set, the inherited value stays.
 */
package com.dorrezo.kuaidibang.fragment;

import com.easemob.easeui.ui.EaseChatFragment;

/**
 * 聊天页：与一个用户的消息，显示对方的昵称
 */
public class ChatingFragment extends EaseChatFragment {

	@Override
	protected void setUpView() {
		String name = getArguments().getString("taname");
		if (name == null || name.length() == 0) {
			name = getArguments().getString("EXTRA_USER_NAME");
		}
		if (name != null && name.length() > 0) {
			toChatNickname = name;
		}
	}
}
