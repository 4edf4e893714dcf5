package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.dorrezo.kuaidibang.activity.FindDynamicActivityTwo;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.MyAttentionActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicActivity;
import com.dorrezo.kuaidibang.activity.MyFansActivity;
import com.dorrezo.kuaidibang.activity.SendDynamicActivity;
import com.dorrezo.kuaidibang.adapter.FragmentViewPagerAdapter;
import com.dorrezo.kuaidibang.fragment.FindAllDynamicFragment;
import com.dorrezo.kuaidibang.fragment.FindFriendDynamicFragment;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.model.MyAttentionItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.dorrezo.kuaidibang.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsarix.volley.BDListener;
import com.obsarix.volley.BDVolleyHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class DynamicListTest {

    private static StubServer.User user(String phone) {
        if (server().userByPhone(phone) == null) {
            server().addUser(phone, "123456");
        }
        return login(phone);
    }

    /** The follower follows the user of phone, through the follow request. */
    private static void follow(StubServer.User follower, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", follower.token);
        params.put("phone", phone);
        params.put("guanzhu", "1");
        boolean[] done = {false};
        BDVolleyHttp.postString(URLS.ATTENTION, params, new BDListener<String>() {
            @Override
            public void onResponse(String response) {
                done[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Lets the main looper's clock run on, for the replies that come after a delay. */
    private static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    /** What the row of the me tab starts. */
    private static Intent fromMeTab(int row) {
        MainActivity main = start(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return waitForStarted(main);
    }

    /** The list of a tab (0 all, 1 friends), once loaded. */
    private static ListView tab(FindDynamicActivityTwo activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager_list);
        View root = ((FragmentViewPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static DynamicItem item(ListView list, int i) {
        return (DynamicItem) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Posts the text, with the image file when given, from the send screen. */
    private static SendDynamicActivity post(Intent intent, String text, File image) {
        SendDynamicActivity send = start(SendDynamicActivity.class, intent);
        if (image != null) {
            send.findViewById(R.id.bt_add_photo).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            assertEquals(1, ((LinearLayout) send.findViewById(R.id.ll_photos)).getChildCount());
        }
        ((EditText) send.findViewById(R.id.et_content)).setText(text);
        send.findViewById(R.id.tv_send).performClick();
        waitFor(send::isFinishing);
        return send;
    }

    @Test
    public void tabsListAllAndFriendsDynamics() {
        follow(user("13110000001"), "13800000002");
        // As a dynamic's detail screen leaves them: the first load still happens once.
        FindAllDynamicFragment.isRreshList = FindFriendDynamicFragment.isRreshList = true;
        FindDynamicActivityTwo activity = start(FindDynamicActivityTwo.class, new Intent());
        ListView all = tab(activity, 0);
        ListView friends = tab(activity, 1);
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        for (ListView list : new ListView[] { all, friends }) {
            assertEquals(count(list), IntStream.range(0, count(list)).mapToObj(i -> item(list, i).getId()).distinct().count());
        }
        assertEquals("新网点开业，欢迎来取件。", item(friends, 0).getContent());
        for (int i = 0; i < count(friends); i++) {
            assertEquals("13800000002", item(friends, i).getPhone());
        }
        boolean others = false;
        for (int i = 0; i < count(all); i++) {
            others |= !"13800000002".equals(item(all, i).getPhone());
        }
        assertTrue(others);

        activity.findViewById(R.id.rb_friend).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager_list)).getCurrentItem());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postedDynamicWithPhotoAppearsInBothTabs() throws Exception {
        StubServer.User follower = user("13110000003");
        StubServer.User me = user("13110000002");
        follow(follower, me.phone);
        FindDynamicActivityTwo activity = start(FindDynamicActivityTwo.class, new Intent());
        ListView all = tab(activity, 0);
        activity.findViewById(R.id.iv_release).performClick();
        Intent intent = waitForStarted(activity);

        SendDynamicActivity empty = start(SendDynamicActivity.class, intent);
        empty.findViewById(R.id.tv_send).performClick();
        assertEquals("动态内容不能为空", ShadowToast.getTextOfLatestToast());

        File image = File.createTempFile("album", ".png");
        byte[] png = StubServer.placeholder(Color.ORANGE);
        Files.write(image.toPath(), png);
        post(intent, "新到一批件，欢迎来取", image);
        waitFor(() -> "新到一批件，欢迎来取".equals(item(all, 0).getContent()));
        String path = item(all, 0).getHotImagesList().get(0).substring(URLS.HEAD.length());
        assertArrayEquals(png, server().files.get(path));

        login(follower.phone);
        ListView friends = tab(start(FindDynamicActivityTwo.class, new Intent()), 1);
        assertEquals("新到一批件，欢迎来取", item(friends, 0).getContent());
    }

    @Test
    public void myDynamicsShareAndDelete() {
        user("13110000004");
        post(new Intent(), "第一条", null);
        post(new Intent(), "第二条", null);
        MyDynamicActivity activity = start(MyDynamicActivity.class, fromMeTab(R.id.rl_my_dynamic));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, count(list));
        assertEquals("第二条", item(list, 0).getContent());

        int first = list.getHeaderViewsCount();
        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_comment_more1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content)).performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("第二条\nhttp://www.app.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_comment_more1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content)).performItemClick(null, 0, 0);
        waitFor(() -> count(list) == 1);
        assertEquals("第一条", item(list, 0).getContent());

        MyDynamicActivity again = start(MyDynamicActivity.class, new Intent());
        ListView reloaded = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> reloaded.getAdapter() != null);
        assertEquals(1, count(reloaded));
        assertEquals("第一条", item(reloaded, 0).getContent());
    }

    @Test
    public void followingBackMovesAFanIntoFollows() {
        StubServer.User fan = user("13110000006");
        StubServer.User me = user("13110000005");
        follow(fan, me.phone);
        MyFansActivity fans = start(MyFansActivity.class, fromMeTab(R.id.rl_fans));
        ListView list = fans.findViewById(R.id.xListView);
        waitFor(() -> list.getAdapter() != null);
        synchronized (server()) { // a pull, and the rows shown while the reply is on its way
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 200, 0));
            later();
            assertEquals(list.getAdapter().getCount(), list.getChildCount());
        }
        waitFor(() -> list.getAdapter().getCount() > 2);
        MyAttentionItem item = (MyAttentionItem) list.getAdapter().getItem(1);
        assertEquals("13110000006", item.getPhone());
        assertEquals("0", item.getAttention());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_has_attention).getVisibility());
        row.findViewById(R.id.tv_attention).performClick();
        waitForToast("关注成功");
        // The list reloads 100 ms after the follow.
        waitFor(() -> later() && list.getAdapter().getCount() > 2
                && "1".equals(((MyAttentionItem) list.getAdapter().getItem(1)).getAttention()));

        MyAttentionActivity follows = start(MyAttentionActivity.class, fromMeTab(R.id.rl_attention));
        ListView followed = follows.findViewById(R.id.xListView);
        waitFor(() -> followed.getAdapter() != null);
        assertEquals("13110000006", ((MyAttentionItem) followed.getAdapter().getItem(1)).getPhone());
    }
}
