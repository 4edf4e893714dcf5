/*
 * Robolectric tests of a dynamic's detail screen against dynamics "1" and "2" seeded on the stub
 * server: liking and commenting, sharing, and opening a tapped image in the pager. open() adds and
 * logs in a user, starts the screen with the dynamicId extra, and waits until the username text is
 * filled, which is taken as the sign that the detail has loaded.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.ImagePagerActivity;
import com.dorrezo.kuaidibang.activity.MyDynamicDetailActivity;
import com.dorrezo.kuaidibang.model.DynamicCommentItem;
import com.dorrezo.kuaidibang.view.NoScrollGridView;
import com.dorrezo.kuaidibang.view.ViewGroupListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailTest {

    /** The detail of a seeded dynamic, loaded, for a new user of this phone. */
    private MyDynamicDetailActivity open(String phone, String dynamicId) {
        server().addUser(phone, "123456");
        login(phone);
        MyDynamicDetailActivity activity = start(MyDynamicDetailActivity.class,
                new Intent().putExtra("dynamicId", dynamicId));
        TextView name = activity.findViewById(R.id.tv_username);
        // The name stays empty until the detail reply has been shown, so its text tells when
        // loading is done.
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    @Test
    public void likeAndCommentReachTheServerAndTheScreen() {
        MyDynamicDetailActivity activity = open("13090000001", "1");
        TextView likes = activity.findViewById(R.id.tv_likeNum);
        TextView comments = activity.findViewById(R.id.tv_msgNum);
        // The expected counts are the shown counts plus one, so the checks hold whatever the
        // seeded numbers are.
        String liked = String.valueOf(Integer.parseInt(likes.getText().toString()) + 1);
        String commented = String.valueOf(Integer.parseInt(comments.getText().toString()) + 1);

        activity.findViewById(R.id.rl_like).performClick();
        // contentEquals compares against the CharSequence from getText without converting it.
        waitFor(() -> liked.contentEquals(likes.getText()));
        // Drawables are separate objects, so the liked icon is recognised by its constant state.
        assertEquals(activity.getDrawable(R.drawable.iv_like_yet).getConstantState(),
                ((ImageView) activity.findViewById(R.id.iv_like)).getDrawable().getConstantState());

        EditText box = activity.findViewById(R.id.edit_text);
        // A comment of spaces only is refused at once, with a toast and no request.
        box.setText("  ");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("送得真快");
        activity.findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        waitFor(() -> commented.contentEquals(comments.getText()));
        ListAdapter list = ((ViewGroupListView) activity.findViewById(R.id.listView)).getAdapter();
        // The new comment is expected as the last item of the comment list.
        DynamicCommentItem last = (DynamicCommentItem) list.getItem(list.getCount() - 1);
        assertEquals("送得真快", last.getContent());
        // The commenter's nickname is expected to be the user's phone.
        assertEquals("13090000001", last.getPlUserNickname());

        // Opened again, the server's detail shows this user's like.
        MyDynamicDetailActivity again = open("13090000001", "1");
        // The like count comes back from the server, not from the first screen.
        assertEquals(liked, ((TextView) again.findViewById(R.id.tv_likeNum)).getText().toString());
        assertEquals(activity.getDrawable(R.drawable.iv_like_yet).getConstantState(),
                ((ImageView) again.findViewById(R.id.iv_like)).getDrawable().getConstantState());
    }

    @Test
    public void shareOpensTheChooserWithTheTextAndLink() {
        MyDynamicDetailActivity activity = open("13090000002", "1");
        activity.findViewById(R.id.iv_share10).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the dynamic's content, a newline, then the share link carrying
        // dongtaiid=1.
        assertEquals("今天的件都派完了，大家辛苦！\nhttp://share.example/index.php?r=dongtai/share&dongtaiid=1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappedImageOpensThePagerThere() {
        MyDynamicDetailActivity activity = open("13090000003", "2");
        NoScrollGridView grid = activity.findViewById(R.id.myGridView);
        // Dynamic "2" is seeded with four images.
        assertEquals(4, grid.getAdapter().getCount());
        // Position and id are both 2, so the pager must open at the third image, whose URL ends in
        // dt5.png.
        grid.performItemClick(null, 2, 2);
        Intent intent = waitForStarted(activity);
        assertEquals(2, intent.getIntExtra("image_index", -1));
        assertTrue(intent.getStringArrayExtra("images")[2].endsWith("/files/dt5.png"));

        ImagePagerActivity pager = start(ImagePagerActivity.class, intent);
        // The pager is read as the first child of the content view.
        ViewPager view = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, view.getAdapter().getCount());
        assertEquals(2, view.getCurrentItem());
    }
}
