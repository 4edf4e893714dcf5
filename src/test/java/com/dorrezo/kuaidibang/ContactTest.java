/*
 * Robolectric tests of the contacts tab, the add-contact screen and the contact label screens, run
 * against the stub server. Each test seeds users and contacts through server() and the contact
 * routes called straight over HTTP, logs in, starts activities by hand from the intents they
 * launch, then drives views and waits on list contents. Results are checked on screen through
 * names() and on the server through serverContacts or call. PhoneBook stands in for the device
 * contacts provider, so the add screen has phone numbers to match. The static main field holds the
 * MainActivity last started by contactTab, and tests read it afterwards.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.ContactAddActivity;
import com.dorrezo.kuaidibang.activity.ContactLabelAddEditActivity;
import com.dorrezo.kuaidibang.activity.ContactLabelGroupActivity;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.PersonalDetailActivity;
import com.dorrezo.kuaidibang.adapter.ContactLabelAddAdapter;
import com.dorrezo.kuaidibang.model.ContactLabelGroupBean;
import com.silent.model.PhoneModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** The phone book, as the device's contacts provider answers the phone numbers query. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returning true tells Android the provider loaded, so queries are routed to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are matched to the caller's columns by position, so the four values per row
            // only fit a four-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The numbers cover a formatted number, a plain one, the user's existing contact
            // (…01), the user's own number (…00) and an empty one;
            // phoneBookUserIsRecommendedAndAdded expects only …31 and …32, the server users not
            // yet contacts, to be listed.
            for (String number : new String[] { "+86 131-3300-0031", "13133000032", "13133000001", "13133000000", "" }) {
                cursor.addRow(new Object[] { "某人", number, 0, 1 });
            }
            return cursor;
        }

        /**
         * Only queries are answered; the other operations do nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A route of the server called straight, as the user of the token. */
    private static JSONObject call(String route, String token, String params) throws Exception {
        // Route, token and params go into the query string as given, so params must already be
        // query text, e.g. "cphone=13131000001"; an empty params leaves a trailing "&".
        URL url = new URL(server().url() + "/index.php?r=" + route + "&token=" + token + "&" + params);
        try (InputStream in = url.openStream()) {
            // The whole body is read and parsed as one JSON object; a reply that is not a JSON
            // object throws.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A new logged-in user whose contacts are new users of the given names (phones phone+1, +2, ...). */
    private static String userWithContacts(String phone, String... names) throws Exception {
        // The token is kept for direct server calls, while login below puts the app itself in this
        // user's session.
        String token = server().addUser(phone, "123456").token;
        login(phone);
        for (int i = 0; i < names.length; i++) {
            // Contact phones follow the user's phone: for "13131000000", i=0 gives 13131000001 and
            // i=5 gives 13131000006. Parsing as a long keeps the 11-digit number from overflowing
            // an int.
            String cphone = String.valueOf(Long.parseLong(phone) + 1 + i);
            // An empty name gives an empty nickname, which the tests use for rows without a name.
            server().addUser(cphone, "123456").info.put("nickname", names[i]);
            call("contact/cadd", token, "cphone=" + cphone);
        }
        return token;
    }

    private static List<String> serverContacts(String token) throws Exception {
        List<String> phones = new ArrayList<String>();
        // Phones come back in the order of the server's "data" array.
        JSONArray data = call("contact/clist", token, "").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            phones.add(data.getJSONObject(i).getString("cphone"));
        }
        return phones;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // The adapter is checked on each pass, so before the list has one the result is empty and
        // a waitFor can keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((PhoneModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Set by contactTab and read by tests afterwards, so tests must call contactTab before they
     * touch it.
     */
    private static MainActivity main;

    /** The contacts tab of a new MainActivity, once its list has the count of rows. */
    private static ListView contactTab(int count) {
        main = start(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_contact);
        // Runs the work posted by the tab switch before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.country_lvcountry);
        // Count is the number of contacts seeded, so a list that is still loading is never
        // returned.
        waitFor(() -> names(list).size() == count);
        return list;
    }

    @Test
    public void tabListsContactsByPinyinAndFilters() throws Exception {
        // Six contacts: four Chinese names, one name led by a digit and one empty name.
        userWithContacts("13131000000", "张伟", "李娜", "7号仓", "王芳", "阿强", "");
        ListView list = contactTab(6);
        // Pinyin order, A (阿) L (李) W (王) Z (张), with the digit-led and empty names after the
        // letters.
        assertEquals(List.of("阿强", "李娜", "王芳", "张伟", "7号仓", ""), names(list));
        View bar = main.findViewById(R.id.sidrbar);
        // The y coordinate is the middle of slot 22 of 27 equal slots (counting from 0) of the
        // side bar, which the next line expects to be W.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
        assertEquals("W", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        // Position 2 is 王芳, the first row under W.
        assertEquals(2, list.getSelectedItemPosition());

        EditText filter = (EditText) main.findViewById(R.id.cet_filter);
        // A pinyin prefix matches.
        filter.setText("li");
        assertEquals(List.of("李娜"), names(list));
        // A Chinese character matches too.
        filter.setText("张");
        assertEquals(List.of("张伟"), names(list));
        // A phone fragment matches: 王芳 is the fourth name (i=3), so its phone is 13131000000+1+3 =
        // 13131000004.
        filter.setText("0004");
        assertEquals(List.of("王芳"), names(list));
        filter.setText("");
        assertEquals(6, names(list).size());
    }

    @Test
    public void deleteUnderFilterRemovesTheShownContact() throws Exception {
        // Contacts: 张伟 at …001, 王芳 at …002, 阿强 at …003.
        String token = userWithContacts("13132000000", "张伟", "王芳", "阿强");
        ListView list = contactTab(3);
        ((EditText) main.findViewById(R.id.cet_filter)).setText("wang");
        assertEquals(List.of("王芳"), names(list));
        // Position 0 of the filtered list is 王芳, while position 0 of the full list would be 阿强;
        // the server check shows which one went.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitForToast("删除成功");
        // Only 王芳's …002 is gone.
        assertEquals(List.of("13132000001", "13132000003"), serverContacts(token));
        waitFor(() -> names(list).equals(List.of("阿强", "张伟")));
    }

    @Test
    public void phoneBookUserIsRecommendedAndAdded() throws Exception {
        // The user 13133000000 starts with one contact, 周三 at 13133000001.
        String token = userWithContacts("13133000000", "周三");
        server().addUser("13133000031", "123456").info.put("nickname", "赵敏");
        server().addUser("13133000032", "123456").info.put("nickname", "");
        ListView tab = contactTab(1);
        // Registered under ContactsContract.AUTHORITY so the add screen's phone query reaches
        // PhoneBook; this is done before that screen is opened.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        main.findViewById(R.id.ll_add_contact).performClick();
        // Only the started intent is recorded, so the add screen is started here from it.
        Intent intent = waitForStarted(main);
        ContactAddActivity add;
        EditText filter;
        synchronized (server()) { // the server answers once the user has typed
            add = start(ContactAddActivity.class, intent);
            filter = (EditText) add.findViewById(R.id.cet_filter);
            filter.setText("zh");
        }
        ListView list = (ListView) add.findViewById(R.id.country_lvcountry);
        // Under "zh", both recommended users are expected, the nameless …32 included.
        waitFor(() -> names(list).equals(List.of("赵敏", "")));
        // "zhao" narrows the list to 赵敏 alone.
        filter.setText("zhao");
        assertEquals(List.of("赵敏"), names(list));
        filter.setText("");

        // Clicking row 0 (赵敏) opens the personal detail with that user's phone.
        list.performItemClick(null, 0, 0);
        Intent detail = waitForStarted(add);
        assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13133000031", detail.getStringExtra("phone"));

        // getView builds row 0's view, and its add button adds 赵敏 as a contact.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
        waitForToast("添加成功");
        assertEquals(List.of("13133000001", "13133000031"), serverContacts(token));
        // The contacts tab gains 赵敏, and the add list keeps only the nameless user who is still
        // not a contact.
        waitFor(() -> names(tab).equals(List.of("周三", "赵敏")) && names(list).equals(List.of("")));
    }

    /**
     * Null until the adapter holds at least three items; item 1 is then taken as the label row the
     * tests check.
     */
    private static ContactLabelGroupBean label(ListView list) {
        return list.getAdapter() == null || list.getAdapter().getCount() < 3 ? null
                : (ContactLabelGroupBean) list.getAdapter().getItem(1);
    }

    /** The label screen opened from the group list's last started intent, once its contacts are in. */
    private static ContactLabelAddEditActivity labelScreen(ContactLabelGroupActivity groups) {
        Intent intent = waitForStarted(groups);
        ContactLabelAddEditActivity a;
        synchronized (server()) { // the server answers once the side bar is touched
            a = start(ContactLabelAddEditActivity.class, intent);
            // The touch is dispatched before the contacts reply can land.
            a.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
        // Three is the number of contacts seeded by labelCreatedEditedAndDeleted.
        waitFor(() -> names(list).size() == 3);
        return a;
    }

    /**
     * Each click flips a row's selection, so passing a row that is already chosen removes it.
     */
    private static void submit(ContactLabelAddEditActivity a, int... rows) {
        ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
        a.findViewById(R.id.btn_submit).performClick();
        // Submitting closes the screen once the save is done, and waitFor holds until then.
        waitFor(a::isFinishing);
        // Runs two seconds of main-looper time so work the group list posts with a delay happens
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void labelCreatedEditedAndDeleted() throws Exception {
        // Three contacts: 周三, 陈一 and one without a name.
        String token = userWithContacts("13134000000", "周三", "陈一", "");
        contactTab(3);
        main.findViewById(R.id.ll_label_group).performClick();
        ContactLabelGroupActivity groups = start(ContactLabelGroupActivity.class, waitForStarted(main));
        ListView list = (ListView) groups.findViewById(R.id.xListView);

        groups.findViewById(R.id.btn_add).performClick();
        ContactLabelAddEditActivity a = labelScreen(groups);
        // Without a label name nothing is saved, and only the missing-name toast appears.
        a.findViewById(R.id.btn_submit).performClick();
        waitForToast("请填写标签名");
        ((EditText) a.findViewById(R.id.et_label)).setText("老客户");
        submit(a, 0, 1);
        // Num "2" shows that both chosen contacts joined the label.
        waitFor(() -> label(list) != null && "2".equals(label(list).getNum()));
        assertEquals("老客户", label(list).getName());

        ListAdapter rows = list.getAdapter();
        rows.getView(1, null, list).findViewById(R.id.tv_edit).performClick();
        a = labelScreen(groups);
        assertEquals("老客户", ((EditText) a.findViewById(R.id.et_label)).getText().toString());
        // The edit screen is expected to restore the two members chosen at creation, rows 0 and 1.
        assertEquals(List.of(true, true, false), new ArrayList<Boolean>(ContactLabelAddAdapter.isSelected.values()));
        // With the rows in the order 陈一, 周三, nameless, flipping rows 0 and 2 drops 陈一 and adds the
        // nameless contact; the loop below checks this.
        submit(a, 0, 2);
        waitFor(() -> label(list) != null);
        String tagid = label(list).getLabelId();
        JSONArray contacts = call("contact/clist", token, "").getJSONArray("data");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            // The tag ids are matched as quoted strings inside the array's JSON text, so every
            // contact but 陈一 must carry the label.
            assertEquals(!c.getString("cname").equals("陈一"), c.getJSONArray("tagids").toString().contains("\"" + tagid + "\""));
        }

        // A long click on row 1 starts the label's delete, which the dialog's OK confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitForToast("删除成功");
        assertEquals(0, call("tag/tlist", token, "").getJSONArray("data").length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After the delete only header and footer views remain.
        waitFor(() -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
    }
}
