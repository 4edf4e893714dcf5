/*
 * Robolectric tests that drive the news screens against the stub server reached through server():
 * the article list's paging and refresh, an article with its page, comments and share, posting a
 * comment, the comment page's like and reply, and the find tab's two entries. Each test registers
 * and logs in a phone of its own before starting an activity. Activities started by a tap are not
 * launched by Robolectric, so each test takes the intent with waitForStarted and builds the next
 * activity from it with start. The private helpers unwrap adapters, fake a pull up and poll the
 * main looper until the awaited data is shown.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.FindDynamicActivityTwo;
import com.dorrezo.kuaidibang.activity.FindNewsActivity;
import com.dorrezo.kuaidibang.activity.FindNewsCommentActivity;
import com.dorrezo.kuaidibang.activity.FindNewsDetailActivity;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.adapter.FindNewsAdapter;
import com.dorrezo.kuaidibang.model.NewsCommentItem;
import com.dorrezo.kuaidibang.model.NewsItem;
import com.dorrezo.kuaidibang.net.URLS;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * A list with header or footer views wraps its adapter in a HeaderViewListAdapter; unwrapping
     * returns the data adapter, whose positions start at the first data row. Returns null while no
     * adapter is set.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** What a pull up from the end does once released: the refresh listener in that mode. */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView pull) throws Exception {
        // The listener is called directly rather than through a touch, so the private mode field
        // is set first; otherwise the listener would read whatever mode the view last had and
        // could reload the first page instead of appending the next one.
        Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        mode.setAccessible(true);
        mode.set(pull, PullToRefreshBase.Mode.PULL_FROM_END);
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
    }

    private static List<NewsItem> newsRows(FindNewsActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Null until the activity has set its first adapter; newsList and
        // findTabOpensDynamicsAndNews wait on that.
        return rows(list) == null ? null : ((FindNewsAdapter) rows(list)).getList();
    }

    private static FindNewsActivity newsList(String phone) {
        // The password is the same for every test user; login happens before the activity starts,
        // so its first request is made as this user.
        server().addUser(phone, "123456");
        login(phone);
        FindNewsActivity activity = start(FindNewsActivity.class, new Intent());
        // An adapter is set only once the first page has arrived, so on return the list holds its
        // rows.
        waitFor(() -> newsRows(activity) != null);
        return activity;
    }

    /** The article of the list's row, opened from the list, its page loaded and its comments shown. */
    private static FindNewsDetailActivity article(String phone, int row) {
        FindNewsActivity list = newsList(phone);
        ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView()
                .performItemClick(null, row + 1, row + 1);
        FindNewsDetailActivity activity = start(FindNewsDetailActivity.class, waitForStarted(list));
        WebView web = activity.findViewById(R.id.webViewDetail);
        // Robolectric's WebView loads nothing and never calls back, so the page-finished callback
        // is fired by hand with the URL the activity loaded; that runs the activity's after-load
        // work, whose progress dialog the next line waits out.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Searches only the child views currently laid out, not the whole adapter, after idling the
     * looper so new rows get views. Throws if no shown row's tv_content matches.
     */
    private static View row(ListView list, String content) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_content);
            if (text != null && content.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    /** The comment page reloads 2 s after a like or a reply; returns its rows once they hold text. */
    private static NewsCommentItem reloaded(FindNewsCommentActivity activity, String content) {
        ListView list = activity.findViewById(R.id.xListView);
        // A one-element array because the lambda can only capture effectively final locals.
        NewsCommentItem[] found = new NewsCommentItem[1];
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 500 ms, so the 2 s delayed reload runs
            // after four polls; a poll before it still finds the old rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ListAdapter rows = rows(list);
            // When several rows share the content, the last one wins.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                if (content.equals(((NewsCommentItem) rows.getItem(i)).getContent())) {
                    found[0] = (NewsCommentItem) rows.getItem(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void listPagesThroughTheArticlesAndRefreshes() throws Exception {
        FindNewsActivity activity = newsList("13120000001");
        PullToRefreshListView pull = activity.findViewById(R.id.pull_refresh_list);
        List<NewsItem> page = newsRows(activity);
        // The first page holds 10 articles; the pull up below appends a second page of 2, giving
        // 12.
        assertEquals(10, page.size());
        assertEquals("新版快递服务标准发布", page.get(0).getTitle());
        assertEquals(URLS.HEAD + "/files/zx12.png", page.get(0).getImgurl());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_data_null).getVisibility());

        pullUp(pull);
        waitFor(() -> newsRows(activity).size() == 12);
        assertEquals("快递业务量再创新高", newsRows(activity).get(11).getTitle());
        // Row 1 is still the first page's second article, showing the pull up appended rows rather
        // than replacing them.
        assertEquals("快递员安全驾驶提示", newsRows(activity).get(1).getTitle());

        // The refresh button reloads the first page, even after a pull up.
        activity.findViewById(R.id.bt_refresh).performClick();
        // Back to 10 after a refresh; the pull up that follows gives 12 again, so the page counter
        // went back to the first page rather than asking for a third.
        waitFor(() -> newsRows(activity).size() == 10);
        pullUp(pull);
        waitFor(() -> newsRows(activity).size() == 12);
    }

    @Test
    public void articleOpensWithItsPageAndComments() throws Exception {
        FindNewsDetailActivity activity = article("13120000002", 0);
        WebView web = activity.findViewById(R.id.webViewDetail);
        String url = URLS.HEAD + "/files/zx12.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A real HTTP request to the article URL, checking the stub server serves it as HTML and
        // not just that the WebView was pointed at it.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(page.getContentType().startsWith("text/html"));
        page.disconnect();

        // Newest first: the seeded reply comes before the comment it answers.
        ListAdapter comments = ((ListView) activity.findViewById(R.id.xListView)).getAdapter();
        int n = comments.getCount();
        // The adapter holds comments newest first, so index n - 1 is the oldest and n - 2 the
        // reply posted after it.
        NewsCommentItem oldest = (NewsCommentItem) comments.getItem(n - 1);
        assertEquals("新标准出来了，赔偿更清楚。", oldest.getContent());
        assertEquals("张三", oldest.getPlUserNickname());
        assertEquals(URLS.HEAD + "/files/avatar.png", oldest.getPlUserPhoto());
        assertEquals("支持！", ((NewsCommentItem) comments.getItem(n - 2)).getContent());

        activity.findViewById(R.id.iv_sharenews).performClick();
        // The share button starts a chooser; the send intent it wraps comes back as the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新版快递服务标准发布", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void postedCommentIsStoredAndShown() {
        FindNewsDetailActivity activity = article("13120000003", 1);
        EditText box = activity.findViewById(R.id.et_content);
        // Only spaces counts as empty, so the text is trimmed before the check.
        box.setText("  ");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        box.setText("写得好");
        activity.findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        // The input box is cleared once the post succeeds.
        assertEquals("", box.getText().toString());
        ListView list = activity.findViewById(R.id.xListView);
        // The new comment shows at index 0, newest first, once the list has reloaded.
        waitFor(() -> list.getAdapter() != null && "写得好".equals(((NewsCommentItem) list.getAdapter().getItem(0)).getContent()));
        // The user was registered without a nickname, and the phone shows in its place.
        assertEquals("13120000003", ((NewsCommentItem) list.getAdapter().getItem(0)).getPlUserNickname());

        // Opened again from the list, the article counts the comment.
        assertEquals("1", ((TextView) article("13120000003", 1).findViewById(R.id.tv_contents_count)).getText().toString());
    }

    @Test
    public void commentPageOpensFromTheArticleAndLikesAndReplies() {
        FindNewsDetailActivity detail = article("13120000004", 0);
        detail.findViewById(R.id.tv_contents_count).performClick();
        Intent intent = waitForStarted(detail);
        // Row 0's article has id 12, the same number as in its zx12 page and image.
        assertEquals("12", intent.getStringExtra("newsId"));
        FindNewsCommentActivity activity = start(FindNewsCommentActivity.class, intent);
        ListView list = activity.findViewById(R.id.xListView);
        String first = "新标准出来了，赔偿更清楚。";
        // Waits until the comment page has loaded and keeps the first comment's id to match the
        // reply's parent against.
        String firstId = reloaded(activity, first).getId();

        ImageView like = row(list, first).findViewById(R.id.iv_like);
        like.performClick();
        // Drawable instances differ per load, so the test compares their shared constant state to
        // see that the liked icon is shown.
        waitFor(() -> activity.getDrawable(R.drawable.iv_like_yet).getConstantState()
                .equals(like.getDrawable().getConstantState()));
        // The like count only changes in the reloaded rows, about 2 s after the tap.
        waitFor(() -> "1".equals(reloaded(activity, first).getZancount()));

        row(list, first).findViewById(R.id.iv_reply).performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_content).setText("同意");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        // The reply dialog closes once the post succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        NewsCommentItem reply = reloaded(activity, "同意");
        // The reply is stored as a child of the comment whose row was tapped.
        assertEquals(firstId, reply.getParentId());
        assertEquals("13120000004", reply.getPlUserNickname());
    }

    @Test
    public void findTabOpensDynamicsAndNews() {
        server().addUser("13120000005", "123456");
        login("13120000005");
        // MainActivity is started with no intent; the find tab is checked by id and the looper
        // idled so its page is attached before its rows are tapped.
        MainActivity main = start(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_find);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.ll_find_dynamic).performClick();
        Intent dynamics = waitForStarted(main);
        assertEquals(FindDynamicActivityTwo.class.getName(), dynamics.getComponent().getClassName());
        // The dynamics activity shows a view pager list.
        assertNotNull(start(FindDynamicActivityTwo.class, dynamics).findViewById(R.id.view_pager_list));

        main.findViewById(R.id.ll_find_news).performClick();
        FindNewsActivity news = start(FindNewsActivity.class, waitForStarted(main));
        waitFor(() -> newsRows(news) != null);
    }
}
