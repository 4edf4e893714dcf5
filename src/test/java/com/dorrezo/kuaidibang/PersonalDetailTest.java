/*
 * Robolectric tests of a user's profile as seen by another logged-in user: its details, following
 * and unfollowing, the call row, the photo grid that opens that user's dynamics, and the chat
 * started from the profile. The profile helper registers the viewer once, logs in and waits until
 * the name is shown, so it can be called again within a test to reopen the profile and see what
 * the server kept. Buttons that need the loaded profile are tapped repeatedly through tapUntil
 * until their effect shows.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.ChatList;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.activity.PersonalDynamicActivity;
import com.dorrezo.kuaidibang.model.DynamicItem;
import com.dorrezo.kuaidibang.stub.StubServer;
import com.dorrezo.kuaidibang.view.NoScrollGridView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailTest {

    /** The loaded profile of the user of phone, seen by a new user of me. */
    private PersonalDetailActivity profile(String me, String phone) {
        // Adds the viewer only if the server doesn't know it yet, so the helper can reopen a
        // profile for the same viewer within one test.
        if (server().userByPhone(me) == null) {
            server().addUser(me, "123456");
        }
        login(me);
        // The profile's owner must already be known to the server; the activity gets both the
        // owner's id and phone.
        StubServer.User user = server().userByPhone(phone);
        PersonalDetailActivity activity = start(PersonalDetailActivity.class,
                new Intent().putExtra("userId", user.id).putExtra("phone", phone));
        TextView name = activity.findViewById(R.id.tv_name);
        // The name is filled only once the profile has loaded.
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth first: the view itself, then each child in order; the first match found is
        // returned, or null if there is none.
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

    /** Taps the view until the reply it needs has come, that is until the check holds. */
    private static void tapUntil(View view, java.util.function.BooleanSupplier check) {
        waitFor(() -> {
            // A tap before the needed reply does nothing, so tapping again on each poll makes the
            // next tap after the reply take effect.
            view.performClick();
            return check.getAsBoolean();
        });
    }

    @Test
    public void profileShowsTheUserFollowsUnfollowsAndCalls() {
        PersonalDetailActivity activity = profile("13090000011", "13800000002");
        assertEquals("李四", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3级快递员", ((TextView) activity.findViewById(R.id.tv_express_level)).getText().toString());
        assertEquals("朝阳门网点", ((TextView) activity.findViewById(R.id.tv_express_branch)).getText().toString());
        Button follow = activity.findViewById(R.id.btn_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "取消关注".contentEquals(follow.getText()));

        // The reopened profile still shows the follow, so the server stored it.
        Button again = profile("13090000011", "13800000002").findViewById(R.id.btn_attention);
        assertEquals("取消关注", again.getText().toString());
        again.performClick();
        waitFor(() -> "关注".contentEquals(again.getText()));
        // After the unfollow, a third opening shows "关注" again.
        assertEquals("关注", ((Button) profile("13090000011", "13800000002")
                .findViewById(R.id.btn_attention)).getText().toString());

        activity.findViewById(R.id.contacts_layout).performClick();
        // The call row asks for confirmation in a dialog first; the call starts only after OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the profile owner's phone.
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void callRowTappedBeforeTheProfileIsInDoesNothing() {
        server().addUser("13090000014", "123456");
        login("13090000014");
        Intent intent = new Intent().putExtra("userId", server().userByPhone("13800000002").id).putExtra("phone", "13800000002");
        synchronized (server()) { // the server answers once the row is tapped
            PersonalDetailActivity activity = start(PersonalDetailActivity.class, intent);
            activity.findViewById(R.id.contacts_layout).performClick();
            // No call starts, since the tap came before the profile had arrived.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void photoOpensTheDynamicsWhichFollowLikeAndRefresh() {
        PersonalDetailActivity activity = profile("13090000012", "13800000002");
        NoScrollGridView grid = activity.findViewById(R.id.myGridView);
        waitFor(() -> grid.getAdapter() != null);
        // Item 0 of the photo grid opens the owner's dynamics.
        grid.performItemClick(null, 0, 0);
        PersonalDynamicActivity dynamics = start(PersonalDynamicActivity.class, waitForStarted(activity));
        PullToRefreshListView pull = dynamics.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The first post sits past the header views of the pull-to-refresh list.
        int first = list.getHeaderViewsCount();
        DynamicItem newest = (DynamicItem) list.getAdapter().getItem(first);
        assertEquals("新网点开业，欢迎来取件。", newest.getContent());
        assertEquals(View.GONE, dynamics.findViewById(R.id.ll_data_null).getVisibility());

        TextView follow = dynamics.findViewById(R.id.tv_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "取消关注".contentEquals(follow.getText()));
        follow.performClick();
        waitFor(() -> "关注".contentEquals(follow.getText()));

        // The expected count is worked out before the tap: a count of, say, "3" should become "4".
        String liked = String.valueOf(Integer.parseInt(newest.getZancount()) + 1);
        list.getAdapter().getView(first, null, list).findViewById(R.id.rl_like).performClick();
        waitForToast("成功点赞");
        // The shown item object itself is updated: marked as liked, with its count raised by one.
        assertEquals(1, newest.getZan());
        assertEquals(liked, newest.getZancount());

        // The current data adapter is kept so a refresh can be told apart by a new adapter
        // instance.
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        dynamics.findViewById(R.id.bt_confirm_order).performClick();
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != shown);
        // The like survives the refresh, so the server kept it, and the refresh indicator has
        // stopped.
        assertEquals(liked, ((DynamicItem) list.getAdapter().getItem(first)).getZancount());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void messageSentInTheChatIsKept() {
        PersonalDetailActivity self = profile("13090000013", "13090000013");
        // On the viewer's own profile the chat button only shows a toast.
        tapUntil(self.findViewById(R.id.btn_withdrawal), () -> "不能自己@自己".equals(ShadowToast.getTextOfLatestToast()));

        PersonalDetailActivity activity = profile("13090000013", "13800000002");
        tapUntil(activity.findViewById(R.id.btn_withdrawal), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The chat's user id is the owner's phone behind a fixed prefix.
        assertEquals("kuaidi_kdyapp_user_13800000002", intent.getStringExtra("userId"));
        Activity chat = start(ChatList.class, intent);
        View root = chat.findViewById(R.id.container);
        // The first EditText and Button under the chat container are the message box and its send
        // button.
        find(root, EditText.class).setText("明天见");
        find(root, Button.class).performClick();

        List<EMMessage> messages = EMChatManager.getInstance().getConversation("kuaidi_kdyapp_user_13800000002").getAllMessages();
        // The last message of the conversation held by the chat library is the one just sent.
        assertEquals("明天见", messages.get(messages.size() - 1).getText());
        // The first TextView under the container shows the owner's nickname.
        assertEquals("李四", find(root, TextView.class).getText().toString());
    }
}
