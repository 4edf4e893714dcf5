/*
 * Covers the home tab of MainActivity for a freshly registered, logged-in user: the ad pager and
 * dynamics feed, a like that must survive a refresh, the shortcut tiles, and the unread-chat
 * badge. setUp registers a new phone with the stub server before each test and logs it in. It
 * keeps the returned User so the badge test can log into chat with that user's credentials.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.CollectMoneyOneActivity;
import com.dorrezo.kuaidibang.activity.CustomerManageActivity;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.MyMessageActivity;
import com.dorrezo.kuaidibang.activity.OrderManageActivity;
import com.dorrezo.kuaidibang.activity.QueryExpressActivity;
import com.dorrezo.kuaidibang.activity.SendSMSActivity;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.stub.StubServer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StubServer.User user;

    @Before
    public void setUp() {
        // The phone is derived from the current user count so each setUp registers a new number:
        // with 3 users it is "1314" + "0000003" = "13140000003", 11 digits.
        String phone = "1314" + String.format("%07d", server().users.size());
        server().addUser(phone, "123456");
        user = login(phone);
    }

    private DynamicItem firstDynamic(ListView list) {
        return (DynamicItem) list.getAdapter().getItem(0);
    }

    @Test
    public void homeShowsAdsAndLatestDynamicsAndALikeStaysAfterRefresh() {
        MainActivity main = start(MainActivity.class, null);
        ListView list = (ListView) main.findViewById(R.id.yListView);
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
        // Both adapters are set asynchronously, so the test waits until both exist before reading
        // counts.
        waitFor(() -> list.getAdapter() != null && ads.getAdapter() != null);
        assertEquals(2, ads.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 0);
        DynamicItem first = firstDynamic(list);
        // A zan of 0 marks a dynamic the current user has not liked yet; after the click it must
        // become 1.
        assertEquals(0, first.getZan());

        // The row is built straight from the adapter, so the click and the count check act on that
        // row view and not on a laid-out list child.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_like).performClick();
        // The count is held as a string, so the expected value is parsed, incremented and turned
        // back into text: "5" becomes "6".
        String liked = String.valueOf(Integer.parseInt(first.getZancount()) + 1);
        waitFor(() -> liked.equals(((TextView) row.findViewById(R.id.tv_likeNum)).getText().toString()));
        assertEquals(1, first.getZan());
        assertEquals(liked, first.getZancount());

        // The refresh is detected by the adapter object changing, which is why the old one is kept
        // for an identity comparison.
        Object before = list.getAdapter();
        main.findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> list.getAdapter() != before);
        // The same first item must come back still marked as liked with the raised count, so the
        // like has to survive the reload and not just the old local objects.
        assertEquals(first.getId(), firstDynamic(list).getId());
        assertEquals(1, firstDynamic(list).getZan());
        assertEquals(liked, firstDynamic(list).getZancount());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, null);
        int[] ids = {R.id.ll_send_sms, R.id.ll_query_express, R.id.ll_collect_money, R.id.ll_order_manage,
                R.id.ll_customer_manage, R.id.iv_msgs};
        Class<?>[] screens = {SendSMSActivity.class, QueryExpressActivity.class, CollectMoneyOneActivity.class,
                OrderManageActivity.class, CustomerManageActivity.class, MyMessageActivity.class};
        // ids and screens are paired by index. getNextStartedActivity consumes the intent, so each
        // pass sees only the screen its own click started.
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void badgeShowsUnreadChatMessages() {
        // Logs into the chat service with the credentials the server stored for this user. onError
        // fails the test, and onSuccess has nothing to do.
        EMChatManager.getInstance().login(user.info.get("huanxin_uname"), user.info.get("huanxin_pwd"), new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
                fail(message);
            }
        });
        MainActivity main = start(MainActivity.class, null);
        ImageView badge = (ImageView) main.findViewById(R.id.iv_msgs);
        // With no unread messages the badge shows the plain icon.
        assertEquals(R.drawable.iv_home_msg, shadowOf(badge.getDrawable()).getCreatedFromResId());

        EMChatManager.getInstance().getConversation("kuaidi_kdyapp_user_13800000002")
                .addMessage(EMMessage.createTxtReceiveMessage("在吗", "kuaidi_kdyapp_user_13800000002"));
        // The badge is refreshed in the home fragment's onResume, so it is called directly after
        // the incoming message is added.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onResume();
        assertEquals(R.drawable.iv_home_msg_have, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
