/*
 * Tests chat and notices around MyMessageActivity: login joins the chat service, a conversation
 * started from a profile is listed by the friend's name and opens ChatList, chatting with oneself
 * is refused, unread counts drop once a chat opens, a like shows up as a notice, and tabs stay in
 * step with the pager. Rows come from adapters and the chat screen is built from fragments, so
 * helpers walk view trees to find widgets and collect text. page() waits for a pager fragment
 * looked up by its tag.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.ChatList;
import com.dorrezo.kuaidibang.activity.LoginActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicDetailActivity;
import com.dorrezo.kuaidibang.activity.MyMessageActivity;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.stub.StubServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseConversationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * The chat id of the seeded user with phone 13800000002, built as prefix plus phone; the tests
     * expect this user to be shown as 李四.
     */
    private static final String LI = "kuaidi_kdyapp_user_13800000002";

    /** Logs a new user of phone in through the login screen. */
    private static void signIn(String phone) {
        server().addUser(phone, "123456");
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitForStarted(login);
    }

    /**
     * Depth-first search: returns the view itself if it matches, else the first match among its
     * children in order, or null when none match.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        // Joins the text of the view and of every descendant in tree order, with no separator, so
        // a contains check can match across fields.
        StringBuilder s = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /** The position of the first row showing the text, or -1. */
    private static int rowWith(ListView list, String wanted) {
        // A null adapter gives -1. Each row is built fresh with a null convertView.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && text(row).contains(wanted)) {
                return i;
            }
        }
        return -1;
    }

    /** The view of page i once the pager has made it. */
    private static View page(MyMessageActivity activity, int i) {
        // This is the tag FragmentPagerAdapter gives a page's fragment: "android:switcher:", the
        // pager id, a colon, then the position.
        String tag = "android:switcher:" + R.id.view_pager_list + ":" + i;
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static MyMessageActivity messages() {
        return start(MyMessageActivity.class, new Intent());
    }

    @Test
    public void loginJoinsTheChatAndAConversationFromAProfileIsListedByNameAndOpens() {
        signIn("13100000001");
        assertEquals("kuaidi_kdyapp_user_13100000001", EMChatManager.getInstance().getCurrentUser());
        StubServer.User li = server().userByPhone("13800000002");
        PersonalDetailActivity profile = start(PersonalDetailActivity.class,
                new Intent().putExtra("userId", li.id).putExtra("phone", li.phone));
        // The chat button may not act until the profile has loaded, so it is clicked again on each
        // poll until some activity has been started.
        waitFor(() -> {
            profile.findViewById(R.id.btn_withdrawal).performClick();
            return shadowOf(profile).peekNextStartedActivity() != null;
        });
        Activity chat = start(ChatList.class, shadowOf(profile).getNextStartedActivity());
        // The chat screen's first EditText and first Button inside the container serve as the
        // input box and the send button.
        find(chat.findViewById(R.id.container), EditText.class).setText("明天见");
        find(chat.findViewById(R.id.container), Button.class).performClick();

        MyMessageActivity messages = messages();
        ListView list = find(page(messages, 0), EaseConversationList.class);
        // The new conversation must be the top row and must be named 李四 rather than shown by its
        // chat id.
        waitFor(() -> rowWith(list, "李四") == 0);
        assertTrue(text(list.getAdapter().getView(0, null, list)).contains("明天见"));
        list.performItemClick(null, 0, 0);
        Intent again = waitForStarted(messages);
        assertEquals(ChatList.class.getName(), again.getComponent().getClassName());
        assertEquals(LI, again.getStringExtra("userId"));
        assertEquals("李四", again.getStringExtra("taname"));
    }

    @Test
    public void ownConversationIsRefused() {
        signIn("13100000002");
        // Sending to one's own id creates a self-conversation as the first row, which the list
        // must refuse to open.
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("备忘", "kuaidi_kdyapp_user_13100000002"));
        MyMessageActivity messages = messages();
        ListView list = find(page(messages, 0), EaseConversationList.class);
        list.performItemClick(null, 0, 0);
        waitForToast("不能和自己聊天");
        assertNull(shadowOf(messages).getNextStartedActivity());
    }

    @Test
    public void unreadCountCountsReceivedMessagesUntilTheChatIsOpened() {
        signIn("13100000003");
        assertEquals(0, HuanXinUtil.getInstance().getUnreadMsgCount());
        EMChatManager.getInstance().getConversation(LI).addMessage(EMMessage.createTxtReceiveMessage("在吗", LI));
        // One received message gives an unread count of 1; opening the chat must bring it back to
        // 0.
        assertEquals(1, HuanXinUtil.getInstance().getUnreadMsgCount());

        MyMessageActivity messages = messages();
        ListView list = find(page(messages, 0), EaseConversationList.class);
        list.performItemClick(null, 0, 0);
        start(ChatList.class, waitForStarted(messages));
        assertEquals(0, HuanXinUtil.getInstance().getUnreadMsgCount());
    }

    @Test
    public void friendIsNamedBesideAChatWithAnotherApp() {
        signIn("13100000006");
        // "kefu" follows no phone-based id pattern; it sits beside the friend's conversation, and
        // the friend must still be named. Any row position is accepted.
        EMChatManager.getInstance().getConversation("kefu").addMessage(EMMessage.createTxtReceiveMessage("您好", "kefu"));
        EMChatManager.getInstance().getConversation(LI).addMessage(EMMessage.createTxtReceiveMessage("在吗", LI));
        ListView list = find(page(messages(), 0), EaseConversationList.class);
        waitFor(() -> rowWith(list, "李四") >= 0);
    }

    @Test
    public void likeOnMyDynamicShowsInTheNoticesAndOpensIt() {
        // The liker's nickname is what the owner's notice must show.
        server().addUser("13100000004", "123456").info.put("nickname", "小明10");
        login("13100000004");
        MyDynamicDetailActivity detail = start(MyDynamicDetailActivity.class, new Intent().putExtra("dynamicId", "1"));
        TextView likes = detail.findViewById(R.id.tv_likeNum);
        waitFor(() -> likes.getText().length() > 0);
        String before = likes.getText().toString();
        detail.findViewById(R.id.rl_like).performClick();
        // The like is counted once the shown number changes from its earlier text.
        waitFor(() -> !before.contentEquals(likes.getText()));

        // Switches to the user who is expected to receive the like notice.
        login("13800000002");
        MyMessageActivity messages = messages();
        ListView notices = page(messages, 1).findViewById(R.id.xListView);
        waitFor(() -> rowWith(notices, "小明10赞了你的动态") > 0);
        int row = rowWith(notices, "小明10赞了你的动态");
        notices.performItemClick(null, row, row);
        Intent opened = waitForStarted(messages);
        assertEquals(MyDynamicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("dynamicId"));
    }

    @Test
    public void systemMessagesAreListedAndTabsFollowThePager() {
        server().addUser("13100000005", "123456");
        login("13100000005");
        MyMessageActivity messages = messages();
        RadioGroup tabs = messages.findViewById(R.id.rg_nav_content);
        ViewPager pager = messages.findViewById(R.id.view_pager_list);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The selected tab uses the blue color and unselected tabs use rgb(51, 51, 51).
        assertEquals(messages.getResources().getColor(R.color.blue), ((RadioButton) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.rgb(51, 51, 51), ((RadioButton) tabs.getChildAt(0)).getCurrentTextColor());

        View page = page(messages, 2);
        ListView list = page.findViewById(R.id.xListView);
        waitFor(() -> rowWith(list, "欢迎使用！") > 0);
        assertTrue(text(list.getAdapter().getView(rowWith(list, "欢迎使用！"), null, list)).contains("系统消息"));
        // With system messages present, the empty-list background is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.xListViewbackground).getVisibility());

        pager.setCurrentItem(1);
        // The checked id is compared with the page index, so the tab buttons are expected to carry
        // their position as id.
        assertEquals(1, tabs.getCheckedRadioButtonId());
    }
}
