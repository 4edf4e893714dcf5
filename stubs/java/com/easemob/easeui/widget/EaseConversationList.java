package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the app's version of EaseUI's conversation list view (the chat UI kit is not
 * served). A row shows the user's name, the last message and the unread count; after
 * secondInitAdapter, the nickname and avatar the app found for that position.
 */
public class EaseConversationList extends ListView {

    private List<EMConversation> conversations;
    private Map<Integer, String> names = new HashMap<Integer, String>();
    private final Adapter adapter = new Adapter();

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<EMConversation> conversationList) {
        conversations = conversationList;
        setAdapter(adapter);
    }

    /** params: list position to "nickname&headUrl". */
    public void secondInitAdapter(Map<Integer, String> params) {
        names = new HashMap<Integer, String>(params);
        setAdapter(adapter);
    }

    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row shows only the avatar, name, unread count and last message text, and loads an
         * avatar only from a headUrl given to secondInitAdapter, where EaseUI's rows also show the
         * time of the last message.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(16, 16, 16, 16);
            ImageView avatar = new ImageView(getContext());
            row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
            TextView text = new TextView(getContext());
            text.setPadding(16, 0, 0, 0);
            row.addView(text);

            EMConversation conversation = conversations.get(position);
            String name = conversation.getUserName();
            String[] found = names.containsKey(position) ? names.get(position).split("&") : new String[0];
            if (found.length > 0) {
                name = found[0];
            }
            if (found.length > 1) {
                ImageLoader.getInstance().displayImage(found[1], avatar);
            }
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            text.setText(name + (unread > 0 ? " (" + unread + ")" : "") + "\n" + (last == null ? "" : last.getText()));
            return row;
        }
    }
}
