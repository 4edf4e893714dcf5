/*
 * Robolectric tests of the dynamic feeds, run against the stub server. They cover the all and
 * friends tabs, posting with a photo, the user's own dynamics with share and delete, paging and
 * refresh under a slow or failing server, and following a fan back. Helpers seed state through the
 * app's own Volley client (send, follow, posts), reach each list inside its PullToRefreshListView,
 * and count data rows without headers and footers. Replies that come after a delay are driven by
 * later(), which moves the main looper's clock forward inside waitFor conditions. server().delay
 * and server().down are set around one step and reset in finally.
 */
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.dorrezo.kuaidibang.activity.FindDynamicActivity;
import com.dorrezo.kuaidibang.activity.FindDynamicActivityTwo;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.MyAttentionActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicActivity;
import com.dorrezo.kuaidibang.activity.MyFansActivity;
import com.dorrezo.kuaidibang.activity.PersonalDynamicActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // A phone is added only once, so user() can be called again for an existing user; it
        // always ends logged in as that user.
        if (server().userByPhone(phone) == null) {
            server().addUser(phone, "123456");
        }
        return login(phone);
    }

    /** Sends the request of the url as the user, with the params named and valued in turn. */
    private static void send(StubServer.User user, String url, String... pairs) {
        // The token always goes with the request; the other params come in name, value pairs, e.g.
        // "phone", "13800000002", "guanzhu", "1", and an odd count throws at pairs[i + 1].
        Map<String, Object> params = new HashMap<>();
        params.put("token", user.token);
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        boolean[] done = {false};
        BDVolleyHttp.postString(url, params, new BDListener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a success sets the flag, so an error response never ends the wait.
                done[0] = true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        waitFor(() -> done[0]);
    }

    /** The follower follows the user of phone, through the follow request. */
    private static void follow(StubServer.User follower, String phone) {
        // "1" follows; a "0" sent the same way unfollows, as
        // refreshThatFailsOrComesEmptyLeavesTheShownListPaging does.
        send(follower, URLS.ATTENTION, "phone", phone, "guanzhu", "1");
    }

    /** The user posts n dynamics of text alone. */
    private static void posts(StubServer.User user, int n) {
        for (int i = 0; i < n; i++) {
            // The texts run 第0件, 第1件, …, so a later batch repeats the same texts from 第0件.
            send(user, URLS.FINDDYNAMICRELEASE, "content", "第" + i + "件");
        }
    }

    private static PullToRefreshListView pull(ListView list) {
        // The refreshable ListView sits two levels below its PullToRefreshListView, so this
        // depends on that nesting.
        return (PullToRefreshListView) list.getParent().getParent();
    }

    /** A pull down of the list and its reply, then the first page of the reply. */
    private static void refresh(ListView list) {
        pull(list).autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // later() comes first in the condition, so the clock moves forward on every poll until the
        // pull has finished.
        waitFor(() -> later() && !pull(list).isRefreshing());
    }

    /** Lets the main looper's clock run on, for the replies that come after a delay. */
    private static boolean later() {
        // Returns true so it can lead an && condition and move the clock on each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return true;
    }

    /** What the row of the me tab starts. */
    private static Intent fromMeTab(int row) {
        // The me tab is chosen and idled before the row is clicked, so the row is present.
        MainActivity main = start(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return waitForStarted(main);
    }

    /** The list of a tab (0 all, 1 friends), once loaded. */
    private static ListView tab(FindDynamicActivityTwo activity, int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager_list);
        // The fragment for the page comes from the pager adapter, and its view holds the pull
        // list.
        View root = ((FragmentViewPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static DynamicItem item(ListView list, int i) {
        // Data rows are counted after the headers, so i = 0 is the first dynamic.
        return (DynamicItem) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Posts the text, with the image file when given, from the send screen. */
    static SendDynamicActivity post(Intent intent, String text, File image) {
        SendDynamicActivity send = start(SendDynamicActivity.class, intent);
        if (image != null) {
            send.findViewById(R.id.bt_add_photo).performClick();
            // The photo button must start a pick for a result; the test answers it with the image
            // file's URI and expects one photo view.
            ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            assertEquals(1, ((LinearLayout) send.findViewById(R.id.ll_photos)).getChildCount());
        }
        ((EditText) send.findViewById(R.id.et_content)).setText(text);
        send.findViewById(R.id.tv_send).performClick();
        // The send screen closes after a successful post, so finishing marks the post as done.
        waitFor(send::isFinishing);
        return send;
    }

    @Test
    public void tabsListAllAndFriendsDynamics() {
        // The new user follows 13800000002, a user seeded on the server.
        follow(user("13110000001"), "13800000002");
        // As a dynamic's detail screen leaves them: the first load still happens once.
        FindAllDynamicFragment.isRefreshList = FindFriendDynamicFragment.isRefreshList = true;
        FindDynamicActivityTwo activity = start(FindDynamicActivityTwo.class, new Intent());
        ListView all = tab(activity, 0);
        ListView friends = tab(activity, 1);
        // A wall-clock second lets both tabs' loads settle before their rows are read.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        for (ListView list : new ListView[] { all, friends }) {
            // The distinct ids must equal the row count, so neither tab shows a dynamic twice.
            assertEquals(count(list), IntStream.range(0, count(list)).mapToObj(i -> item(list, i).getId()).distinct().count());
        }
        assertEquals("新网点开业，欢迎来取件。", item(friends, 0).getContent());
        // Every friends row must come from the one user followed.
        for (int i = 0; i < count(friends); i++) {
            assertEquals("13800000002", item(friends, i).getPhone());
        }
        boolean others = false;
        // The all tab must hold at least one dynamic from another user.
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
        // The follower is made first, so the second user() leaves the app logged in as me, who
        // then posts.
        StubServer.User follower = user("13110000003");
        StubServer.User me = user("13110000002");
        follow(follower, me.phone);
        FindDynamicActivityTwo activity = start(FindDynamicActivityTwo.class, new Intent());
        ListView all = tab(activity, 0);
        activity.findViewById(R.id.iv_release).performClick();
        Intent intent = waitForStarted(activity);

        SendDynamicActivity empty = start(SendDynamicActivity.class, intent);
        empty.findViewById(R.id.tv_send).performClick();
        // An empty post is refused at once with a toast.
        assertEquals("动态内容不能为空", ShadowToast.getTextOfLatestToast());

        File image = File.createTempFile("album", ".png");
        // A PNG placeholder in one colour; its bytes are later compared with what the server
        // stored.
        byte[] png = StubServer.placeholder(Color.ORANGE);
        Files.write(image.toPath(), png);
        post(intent, "新到一批件，欢迎来取", image);
        waitFor(() -> "新到一批件，欢迎来取".equals(item(all, 0).getContent()));
        // Removing URLS.HEAD from the image URL gives the key of the server's stored file.
        String path = item(all, 0).getHotImagesList().get(0).substring(URLS.HEAD.length());
        assertArrayEquals(png, server().files.get(path));

        login(follower.phone);
        // As the follower, the friends tab shows the new post first.
        ListView friends = tab(start(FindDynamicActivityTwo.class, new Intent()), 1);
        assertEquals("新到一批件，欢迎来取", item(friends, 0).getContent());
    }

    @Test
    public void myDynamicsShareAndDelete() {
        user("13110000004");
        post(new Intent(), "第一条", null);
        post(new Intent(), "第二条", null);
        // The controller is kept so the screen can be paused and resumed below.
        ActivityController<MyDynamicActivity> controller = Robolectric.buildActivity(MyDynamicActivity.class,
                fromMeTab(R.id.rl_my_dynamic)).setup();
        MyDynamicActivity activity = controller.get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, count(list));
        // The newest post comes first.
        assertEquals("第二条", item(list, 0).getContent());

        int first = list.getHeaderViewsCount();
        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_comment_more1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content)).performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("第二条\nhttp://www.app.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Back from sharing, the result and the resume each reload the first page.
        controller.pause();
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
        controller.resume();
        long settled = System.currentTimeMillis() + 1000;
        // After a second the count is still 2, so the two reloads do not duplicate rows.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, count(list));

        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_comment_more1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content)).performItemClick(null, 0, 0);
        waitFor(() -> count(list) == 1);
        assertEquals("第一条", item(list, 0).getContent());

        // A new screen loads from the server, which shows the delete reached it.
        MyDynamicActivity again = start(MyDynamicActivity.class, new Intent());
        ListView reloaded = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> reloaded.getAdapter() != null);
        assertEquals(1, count(reloaded));
        assertEquals("第一条", item(reloaded, 0).getContent());

        // Once the last one is gone, a refresh shows none.
        list.getAdapter().getView(first, null, list).findViewById(R.id.iv_comment_more1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content)).performItemClick(null, 0, 0);
        waitFor(() -> count(list) == 0);
        // The second screen still lists the deleted dynamic; this button is expected to reload it
        // and show the empty view.
        again.findViewById(R.id.bt_confirm_order).performClick();
        waitFor(() -> again.findViewById(R.id.ll_data_null).getVisibility() == View.VISIBLE);
        assertEquals(0, count(reloaded));
    }

    @Test
    public void findDynamicsShowASlowPageKeepTheirPlaceAndRefresh() throws Exception {
        StubServer.User me = user("13110000007");
        // Posts run oldest to newest: 第0件…第9件, the photo post, then 第0件 again, so the newest
        // text-only post is item 0 and the photo post is item 1.
        posts(me, 10);
        File image = File.createTempFile("album", ".png");
        Files.write(image.toPath(), StubServer.placeholder(Color.ORANGE));
        post(new Intent(), "带图的件", image);
        posts(me, 1);
        // The first page comes after more than 2 s.
        server().delay = 2500;
        FindDynamicActivity activity = start(FindDynamicActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        try {
            waitFor(() -> count(list) == 10);
        } finally {
            server().delay = 0;
        }

        // A reused row of a dynamic without images shows none of the row's images before.
        int first = list.getHeaderViewsCount();
        // Row 1 is the photo post, so its grid has one image.
        View row = list.getAdapter().getView(first + 1, null, list);
        GridView grid = row.findViewById(R.id.dynamicGrid);
        assertEquals(1, grid.getAdapter().getCount());
        // Row 0 has no images, and reusing the view for it must clear the grid's adapter.
        list.getAdapter().getView(first, row, list);
        assertNull(grid.getAdapter());

        // After scrolling, the pull up loads page two, and the first visible row must stay where
        // it was.
        list.setSelection(6);
        later();
        int shown = list.getFirstVisiblePosition();
        assertTrue(shown > 0);
        NewsTest.pullUp(pull(list));
        waitFor(() -> count(list) > 10);
        later();
        assertEquals(shown, list.getFirstVisiblePosition());

        // As after a new post: the list refreshes while it is shown.
        BaseApplication.getApp().sendBroadCast(activity, FindDynamicActivity.BROADCAST_ACTION_HOMEFRAGMENT_DYNAMIC_REFRESH);
        // A refresh goes back to the first page of 10, which again starts with the newest 第0件.
        waitFor(() -> later() && count(list) == 10 && !pull(list).isRefreshing());
        assertEquals("第0件", item(list, 0).getContent());
    }

    @Test
    public void refreshThatFailsOrComesEmptyLeavesTheShownListPaging() throws Exception {
        StubServer.User writer = user("13110000008");
        // Eleven posts fill a first page of 10 and leave one for the second page.
        posts(writer, 11);
        StubServer.User reader = user("13110000009");
        follow(reader, writer.phone);
        PersonalDynamicActivity personal = start(PersonalDynamicActivity.class,
                new Intent().putExtra("userId", writer.id).putExtra("phone", writer.phone));
        ListView own = ((PullToRefreshListView) personal.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> own.getAdapter() != null && count(own) == 10);
        FindDynamicActivityTwo activity = start(FindDynamicActivityTwo.class, new Intent());
        ListView all = tab(activity, 0);
        ListView friends = tab(activity, 1);
        waitFor(() -> count(all) == 10 && count(friends) == 10);

        // The server is down for the pull down; the pull up after it adds to the list shown.
        server().down = true;
        try {
            // With the server down, each pull down fails and the first page stays shown.
            refresh(own);
            refresh(all);
        } finally {
            server().down = false;
        }
        NewsTest.pullUp(pull(own));
        NewsTest.pullUp(pull(all));
        // The pull ups after the failed refresh still add rows: own gets the 11th, and all gets
        // more than 10.
        waitFor(() -> count(own) == 11 && count(all) > 10);

        // Once the writer is no longer followed, a pull down of friends shows none.
        send(reader, URLS.ATTENTION, "phone", writer.phone, "guanzhu", "0");
        refresh(friends);
        // After unfollowing, the friends list is empty and the empty view is shown.
        assertEquals(0, count(friends));
        // The empty view is looked up from the pull list's parent, next to the list.
        assertEquals(View.VISIBLE, ((View) pull(friends).getParent()).findViewById(R.id.ll_data_null).getVisibility());
    }

    @Test
    public void followingBackMovesAFanIntoFollows() {
        StubServer.User fan = user("13110000006");
        // The fan is made first, so me is the logged-in user.
        StubServer.User me = user("13110000005");
        follow(fan, me.phone);
        MyFansActivity fans = start(MyFansActivity.class, fromMeTab(R.id.rl_fans));
        ListView list = fans.findViewById(R.id.xListView);
        waitFor(() -> list.getAdapter() != null);
        synchronized (server()) { // a pull, and the rows shown while the reply is on its way
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 200, 0));
            later();
            // Every adapter item still has a child view, so the rows stay shown during the pull.
            assertEquals(list.getAdapter().getCount(), list.getChildCount());
        }
        // More than two items means the fan's row has arrived, and item 1 is expected to be the
        // fan.
        waitFor(() -> list.getAdapter().getCount() > 2);
        MyAttentionItem item = (MyAttentionItem) list.getAdapter().getItem(1);
        assertEquals("13110000006", item.getPhone());
        // Attention "0" is expected for a fan not yet followed back, and the followed mark is
        // hidden for it.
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
        // The follows list now has the fan at item 1.
        assertEquals("13110000006", ((MyAttentionItem) followed.getAdapter().getItem(1)).getPhone());
    }
}
