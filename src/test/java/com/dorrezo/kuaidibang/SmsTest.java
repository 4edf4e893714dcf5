/*
 * Drives the SMS screens end to end against the test server: typing and picking recipients,
 * sending, refusals, and adding, editing, deleting and picking templates. Each test logs a fresh
 * server user in, works the activities through their views, and waits on the main looper for
 * replies. It then checks both the screen and what the server recorded. The server's recorded
 * messages and per-user quota are reached by reflection through sms. That lets a test preset a
 * quota before sending and compare the sent list afterwards.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrezo.kuaidibang.activity.SelectContactsToSendActivity;
import com.dorrezo.kuaidibang.activity.SendSMSActivity;
import com.dorrezo.kuaidibang.activity.SendSMSTemplateActivity;
import com.dorrezo.kuaidibang.model.SMSItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** The phone book, as the device's contacts provider answers Phone.CONTENT_URI. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same three rows, whatever its selection. The first number
            // carries spaces, and the later check for 13060000011 shows the compose screen strips
            // them.
            MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME });
            cursor.addRow(new Object[] { "130 6000 0011", "王五" });
            cursor.addRow(new Object[] { "13060000012", "赵六" });
            cursor.addRow(new Object[] { "13060000013", "孙七" });
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Calls server() so the test server is up before any activity sends a request.
        server();
    }

    @SuppressWarnings("unchecked")
    private static <T> T sms(String field) throws Exception {
        java.lang.reflect.Field f = Class.forName("com.dorrezo.kuaidibang.stub.SmsRoutes").getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    /** "recipient:content" of every message the server recorded for the user. */
    private static List<String> sentBy(String userId) throws Exception {
        List<String> out = new ArrayList<String>();
        // Keeps the order of the server's list and only this user's entries.
        for (String[] m : SmsTest.<List<String[]>>sms("sent")) {
            if (m[0].equals(userId)) {
                out.add(m[1] + ":" + m[2]);
            }
        }
        return out;
    }

    /**
     * Registers the phone with password 123456, stores its login, and opens an empty compose
     * screen with no intent.
     */
    private static SendSMSActivity compose(String phone) {
        server().addUser(phone, "123456");
        login(phone);
        return start(SendSMSActivity.class, null);
    }

    private static void type(SendSMSActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Expected recipients: typed 13060000021 and 13060000022 (the repeated 21 is refused), then
     * rows 0 and 2 of PhoneBook. Removing grid position 1 drops 22, leaving 21, 11 and 13 in that
     * order, which is also the order the server records.
     */
    @Test
    public void sendsToTypedAndPickedRecipients() throws Exception {
        SendSMSActivity a = compose("13060000001");
        // Ten digits, one fewer than the numbers accepted below, so the screen answers with a
        // toast and adds nothing.
        type(a, R.id.edit_text, "1306000002");
        a.findViewById(R.id.ok_bt).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The third number repeats the first, so only two are added and the repeat is answered
        // with a toast.
        for (String number : new String[] { "13060000021", "13060000022", "13060000021" }) {
            type(a, R.id.edit_text, number);
            a.findViewById(R.id.ok_bt).performClick();
        }
        waitForToast("该号码已经添加");

        // Grants READ_CONTACTS and registers PhoneBook under the contacts authority, so the
        // picker's query on Phone.CONTENT_URI is answered by its three rows.
        shadowOf(BaseApplication.getApp()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        a.findViewById(R.id.add_btn).performClick();
        Intent pick = waitForStarted(a);
        SelectContactsToSendActivity picker = start(SelectContactsToSendActivity.class, pick);
        ListView list = (ListView) picker.findViewById(R.id.lv_contacts);
        // Picks rows 0 and 2, the numbers ending 0011 and 0013; row 1 stays unpicked.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        // The picker and compose screen were built separately, so the picker's result code and
        // intent are handed to the compose screen by hand, together with the intent that started
        // the picker.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        GridView grid = (GridView) a.findViewById(R.id.gride);
        // Two typed numbers plus two picked ones.
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping a recipient removes it; position 1 holds 13060000022.
        grid.performItemClick(null, 1, 1);
        assertEquals("13060000021", grid.getAdapter().getItem(0));
        // The picked number arrives without the spaces PhoneBook gave it.
        assertEquals("13060000011", grid.getAdapter().getItem(1));
        assertEquals(3, grid.getAdapter().getCount());

        type(a, R.id.et_content, "快递到了");
        a.findViewById(R.id.tv_send).performClick();
        waitForToast("发送成功");
        assertTrue(a.isFinishing());
        // Each recipient gets its own record with the same text, in grid order.
        assertEquals(List.of("13060000021:快递到了", "13060000011:快递到了", "13060000013:快递到了"),
                sentBy(server().userByPhone("13060000001").id));
    }

    /**
     * A valid recipient is added first, so the empty text is the only thing the first send lacks.
     */
    @Test
    public void refusesEmptyTextAndAnswersUsedUpQuota() throws Exception {
        SendSMSActivity a = compose("13060000002");
        String id = server().userByPhone("13060000002").id;
        type(a, R.id.edit_text, "13060000031");
        a.findViewById(R.id.ok_bt).performClick();
        a.findViewById(R.id.tv_send).performClick();
        waitForToast("发送短信内容不能为空");
        // A refused empty send keeps the screen open for another try.
        assertFalse(a.isFinishing());

        // With a quota of 1 and two recipients after the next step, the send needs more than the
        // server allows this user.
        SmsTest.<Map<String, Integer>>sms("quota").put(id, 1);
        type(a, R.id.edit_text, "13060000032");
        a.findViewById(R.id.ok_bt).performClick();
        type(a, R.id.et_content, "您好");
        a.findViewById(R.id.tv_send).performClick();
        waitForToast("短信剩余数量不足");
        // Unlike the empty-text case, the quota refusal closes the screen, and the server records
        // nothing.
        assertTrue(a.isFinishing());
        assertTrue(sentBy(id).isEmpty());
    }

    /**
     * Returns the first SMSItem in the adapter whose status equals status, skipping items of other
     * types. It returns null while the adapter is unset or when no row matches. Status "0" marks
     * the template the screen refuses to edit; status "1" marks the one this test adds.
     */
    private static SMSItem template(ListView list, String status) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SMSItem && status.equals(((SMSItem) item).getStatus())) {
                return (SMSItem) item;
            }
        }
        return null;
    }

    /** Taps the row's view of the template (edit or delete) and returns the dialog it opens. */
    private static Dialog tapRow(ListView list, SMSItem item, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, so item must come from this same adapter, as template returns
            // it. A fresh row view is built for that position and its child is clicked.
            if (list.getAdapter().getItem(i) == item) {
                list.getAdapter().getView(i, null, list).findViewById(id).performClick();
            }
        }
        // This is the newest dialog in the process, which is an earlier one when the click opened
        // none, as with the refused edit.
        return ShadowDialog.getLatestDialog();
    }

    private static void refreshed(ListView list, String status, String content) {
        // The server holds the list's reply while it is asked again; the list laid out anew
        // meanwhile (as when the keyboard moves it) must find its emptied data told to it.
        synchronized (server()) {
            // Runs the main looper for 200 ms so the refresh request is under way before the list
            // is laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Moving the top by one gives layout new bounds while the reply is still held.
            list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom());
        }
        // Once the lock is released the reply can arrive. The list counts as refreshed when the
        // status "0" template is back and the given status's template has the expected content, or
        // is gone when content is null.
        waitFor(() -> {
            SMSItem t = template(list, status);
            return template(list, "0") != null && (t == null ? content == null : t.getContent().equals(content));
        });
    }

    /**
     * The compose screen is built through an ActivityController so it can be paused and resumed at
     * the end, where the picked template appears in its text box.
     */
    @Test
    public void templatesAddEditDeleteAndPick() throws Exception {
        server().addUser("13060000003", "123456");
        login("13060000003");
        ActivityController<SendSMSActivity> sms = Robolectric.buildActivity(SendSMSActivity.class).setup();
        sms.get().findViewById(R.id.tv_sms_template).performClick();
        SendSMSTemplateActivity a = start(SendSMSTemplateActivity.class, waitForStarted(sms.get()));
        ListView list = (ListView) a.findViewById(R.id.xListView);
        // A fresh user's list holds a status "0" template but none with status "1".
        waitFor(() -> template(list, "0") != null);
        assertNull(template(list, "1"));

        a.findViewById(R.id.ll_add_sms_template).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.et_content)).setText("  明天上午派送  ");
        // The typed text has spaces around it; the list later shows it trimmed.
        dlg.findViewById(R.id.btn_ok).performClick();
        waitForToast("添加成功");
        assertFalse(dlg.isShowing());
        refreshed(list, "1", "明天上午派送");

        // The status "0" template answers an edit tap with a toast rather than a dialog.
        tapRow(list, template(list, "0"), R.id.tv_edit);
        assertEquals("此短信模板不能编辑修改", ShadowToast.getTextOfLatestToast());
        dlg = tapRow(list, template(list, "1"), R.id.tv_edit);
        // The edit dialog opens filled with the template's current text.
        assertEquals("明天上午派送", ((EditText) dlg.findViewById(R.id.et_content)).getText().toString());
        ((EditText) dlg.findViewById(R.id.et_content)).setText("下午派送");
        dlg.findViewById(R.id.btn_ok).performClick();
        waitForToast("编辑成功");
        refreshed(list, "1", "下午派送");

        // The delete tap opens a confirm dialog, and its ok button performs the delete.
        tapRow(list, template(list, "1"), R.id.tv_del).findViewById(R.id.btn_ok).performClick();
        waitForToast("删除成功");
        refreshed(list, "1", null);

        // A picked template longer than the SMS cap of 100 characters is cut to its first 100.
        String longText = "请到小区门口快递柜取件".repeat(12);
        // The eleven-character phrase repeated 12 times gives 132 characters, so the cut keeps 100
        // and drops 32.
        a.findViewById(R.id.ll_add_sms_template).performClick();
        dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.et_content)).setText(longText);
        dlg.findViewById(R.id.btn_ok).performClick();
        waitForToast("添加成功");
        refreshed(list, "1", longText);
        // Picking the row closes the template screen.
        list.performItemClick(null, 3, 3);
        assertTrue(a.isFinishing());
        // The compose screen is paused and resumed so the picked text is shown before its text box
        // is read.
        sms.pause().resume();
        assertEquals(longText.substring(0, 100), ((EditText) sms.get().findViewById(R.id.et_content)).getText().toString());
    }
}
