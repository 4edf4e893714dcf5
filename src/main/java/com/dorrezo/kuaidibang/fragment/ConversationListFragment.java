/*
 * Extends the conversation list so that tapping a conversation opens ChatList with the peer's id
 * and nickname plus the local user's details, and a context-menu action deletes a conversation.
 * setUpView loads the user's details from the "express" preferences and calls getListMessage,
 * which requests a nickname and photo for each conversation whose user name carries the app's user
 * prefix. Each reply is stored in secondParam under the conversation's position as "name&url" and
 * pushed to the list through secondInitAdapter. onItemClick later splits that entry into the
 * taname and taimg extras.
 */
package com.dorrezo.kuaidibang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.util.NetUtils;
import com.dorrezo.kuaidibang.activity.ChatList;
import com.dorrezo.kuaidibang.net.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义聊天列表
 */
public class ConversationListFragment extends EaseConversationListFragment {

    public String token = "";
    public String headImgUrl = "";      //本地登录用户的头像url
    public String mHeadImgOriginalUrl = "";        //本地登录用户的原始头像url
    public String mMyNickname = "";        //本地登录用户自己的昵称
    /**
     * Holds the phones already requested in the current getListMessage pass, so each phone is
     * looked up once per pass.
     */
    public List<String> checkedPhones = new ArrayList<>();             //检查过的手机号

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        SharedPreferences sp = getActivity().getSharedPreferences("express", Context.MODE_PRIVATE);
        // token is null when none was saved. nickname and the original URL fall back to "", while
        // headImgUrl may be null.
        token = sp.getString("token", null);
        headImgUrl = sp.getString("headimgurl", null);
        mMyNickname = sp.getString("nickname", "");
        mHeadImgOriginalUrl = sp.getString("headimgurl_original", "");

        // Runs after the token is read, because every detail request sends it.
        getListMessage();
        registerForContextMenu(conversationListView);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EMConversation conversation = conversationListView.getItem(position);
                String username = conversation.getUserName();

                // A conversation with the signed-in chat user only shows a toast.
                if (username.equals(EMChatManager.getInstance().getCurrentUser())) {
                    Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();

                } else {
                    // start chat acitivity
                    Intent intent = new Intent(getActivity(), ChatList.class);

                    // Single chats send no chatType; chat rooms send 3 and other groups send 2.
                    if (conversation.isGroup()) {
                        if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                            intent.putExtra("chatType", 3);
                        } else {
                            intent.putExtra("chatType", 2);
                        }
                    }

                    EaseUser user = EaseUserUtils.getUserInfo(username);
                    String hisNickname = "";
                    if(user != null) {
                        hisNickname = user.getNick();
                    }
                    intent.putExtra("userId", username);
                    intent.putExtra("EXTRA_USER_NAME", hisNickname);
                    intent.putExtra("woimg", headImgUrl);
                    intent.putExtra("myNickname", mMyNickname);
                    intent.putExtra("hisHeadImgOriginalUrl", mHeadImgOriginalUrl);
                    // The stored entry is split on "&", so "Li&U" gives taname "Li" and taimg "U".
                    // Only positions whose detail request succeeded have an entry, so other
                    // conversations open without these extras.
                    if (secondParam.containsKey(position) && !secondParam.get(position).equals("")) {
                        String[] parts = secondParam.get(position).split("&");
                        intent.putExtra("taname", parts[0]);
                        intent.putExtra("taimg", parts[1]);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void getListMessage() {
        // Both are reset, so every call re-requests details for each distinct app user.
        secondParam.clear();
        checkedPhones.clear();
        for (int i=0; i<conversationList.size(); i++) {
            EMConversation item = conversationList.get(i);
            String username = item.getUserName();

            //如果是本应用的用户，就获取其名称和头像
            if(username.indexOf("kuaidi_kdyapp_user_") > -1) {
                // The prefix length is cut from the start of the name, so "kuaidi_kdyapp_user_123"
                // yields the phone "123".
                String friendPhone = username.substring("kuaidi_kdyapp_user_".length());

                //如果之前检查过，就直接跳过
                if(checkedPhones.contains(friendPhone)) {
                    continue;
                }

                checkedPhones.add(friendPhone);

                //获取网络上的朋友详情信息
                getFriendDetail(friendPhone, i);

            } else {
                continue;
            }
        }
    }

    /**
     * 获取网络上的朋友详情信息
     */
    private void getFriendDetail(String phone, final int i) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("r", "contact/detail");
        params.put("cphone", phone);
        // Sends a GET to URLS.FINDNEWSCOMMENTLIST with r set to "contact/detail", the token and
        // cphone. Errors are ignored. i is captured, so each reply writes only the key of the
        // position its request was made for, whatever order the replies arrive in.
        BDVolleyHttp.getString(URLS.FINDNEWSCOMMENTLIST, params, new BDListener<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.optString("code");
                    // "data" is read before code is checked, so a reply without it throws a
                    // JSONException, which is printed, and nothing is stored.
                    JSONObject json = obj.getJSONObject("data");
                    if (code != null && "1".equals(code)) {

                        String friendName = json.getString("nickname");        //获取网络上朋友的名称
                        String headUrl = URLS.HEAD + json.getString("photo_small");      //获取网络上朋友的头像url

                        secondParam.put(i, friendName + "&" + headUrl);

                        // The adapter is re-initialised with each friend found, since other users,
                        // repeated phones and failed requests leave conversations without one.
                        conversationListView.secondInitAdapter(secondParam);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        if (NetUtils.hasNetwork(getActivity())) {
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean deleteMessage = true;
        boolean handled = true;
        // Deletes the conversation at the long-pressed position with deleteMessage set to true.
        // Because handled is always true, the method returns true and the superclass handler is
        // never reached.
        EMConversation tobeDeleteCons = conversationListView.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        // 删除此会话
        EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), deleteMessage);

        return handled ? true : super.onContextItemSelected(item);
    }
}
