/*
 * Hosts a chat with one user in a ChatingFragment, which receives the whole intent extras as its
 * arguments. onCreate reads the peer's "userId", and onNewIntent closes the screen when a later
 * intent names a different user. The back key is passed to the fragment instead of the default
 * handling.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.fragment.ChatingFragment;

public class ChatList extends EaseBaseActivity implements EMEventListener {

	private static final String TAG = "ChatList";
	private EaseChatFragment chatFragment;
	private String toChatUsername;
	private String toChatUserNickname;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat);
    //chat fragment
    toChatUsername = getIntent().getExtras().getString("userId");
    toChatUserNickname = getIntent().getExtras().getString("EXTRA_USER_NAME");
    Log.i(TAG, "chat with " + toChatUserNickname);
    chatFragment = new ChatingFragment();
    chatFragment.setArguments(getIntent().getExtras());
    getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
  }

  @Override
  public void onEvent(EMNotifierEvent event) {
    // Events are only logged; nothing in the chat changes here.
    Log.i(TAG, "new event from Huaxin : " + event.getEvent().name());
  }
  /**
   * 新的聊天对象与当前聊天对象不同时，关闭当前页面
   */
  @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String username = intent.getStringExtra("userId");
		// If the same user comes in again the screen stays open; a different user ends this
		// screen.
		if (!toChatUsername.equals(username)){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
    	// super.onBackPressed is not called, so leaving the screen depends on the fragment.
    	chatFragment.onBackPressed();
	}
}
