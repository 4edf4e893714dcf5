/*
 * Builds its views in code: a plain text title, one text line per message and a text box, so only
 * text is shown and sent, where EaseUI's chat screen also handles voice, images and other kinds of
 * message.
 */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

/**
 * STAND-IN for EaseUI's chat screen (the chat UI kit is not served): the messages with the user
 * named by the argument "userId", oldest first, and a box that sends a text to that user.
 */
public class EaseChatFragment extends Fragment {

    protected String toChatUsername;
    /** Shown before the other user's messages and as the title. */
    protected String toChatNickname;
    protected EMConversation conversation;
    protected TextView titleView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The chatType argument that EaseUI's chat screen reads is not read here.
        toChatUsername = getArguments().getString("userId");
        toChatNickname = toChatUsername;
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        conversation.markAllMessagesAsRead();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
                    input.setText("");
                    showMessages();
                }
            }
        });
        bar.addView(send);
        root.addView(bar);

        setUpView();
        titleView.setText(toChatNickname);
        showMessages();
        return root;
    }

    /** Where a subclass sets up names before the messages are shown. */
    protected void setUpView() {
    }

    private void showMessages() {
        adapter.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            boolean mine = message.getFrom() == null || message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
            adapter.add((mine ? "我" : toChatNickname) + "：" + message.getText());
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }
}
