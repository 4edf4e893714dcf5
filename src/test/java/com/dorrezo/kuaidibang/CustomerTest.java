/*
 * Robolectric tests of the customer management screen, run against the stub server: adding a
 * customer, listing it from the server on a new screen, deleting it, and refusing an empty name or
 * a blank phone. fill types both fields and presses add. rows counts adapter items minus header
 * and footer views, which gives the number of customers shown.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import com.dorrezo.kuaidibang.activity.CustomerManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    private static int rows(ListView list) {
        // For example, one customer with one header and one footer gives 3 - 1 - 1 = 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void fill(CustomerManageActivity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void customerAddedListedAndDeleted() {
        server().addUser("13080000001", "123456");
        login("13080000001");
        CustomerManageActivity activity = start(CustomerManageActivity.class, null);
        fill(activity, "王五", "13912345678");
        waitForToast("添加成功");
        ListView list = (ListView) activity.findViewById(R.id.xListView);
        waitFor(() -> rows(list) == 1);

        // a fresh screen lists it from the server
        CustomerManageActivity again = start(CustomerManageActivity.class, null);
        ListView list2 = (ListView) again.findViewById(R.id.xListView);
        waitFor(() -> rows(list2) == 1);
        // The first data row sits just after the headers and is read as a map with "name" and
        // "phone".
        Map<?, ?> row = (Map<?, ?>) list2.getItemAtPosition(list2.getHeaderViewsCount());
        assertEquals("王五", row.get("name"));
        assertEquals("13912345678", row.get("phone"));

        // A long click on the first data row opens the delete dialog, and OK confirms it.
        list2.getOnItemLongClickListener().onItemLongClick(list2, null, list2.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitForToast("删除成功");
        waitFor(() -> rows(list2) == 0);
    }

    @Test
    public void emptyNameOrPhoneRefused() {
        server().addUser("13080000002", "123456");
        login("13080000002");
        CustomerManageActivity activity = start(CustomerManageActivity.class, null);
        fill(activity, "", "13912345678");
        // The refusal is checked at once, without waiting, so it happens before any request.
        assertEquals("客户姓名不能为空", ShadowToast.getTextOfLatestToast());
        // A phone of a single space is refused like an empty one.
        fill(activity, "赵六", " ");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // the refused ones never reached the server: after a valid add only that one is listed
        fill(activity, "赵六", "13912340000");
        waitForToast("添加成功");
        ListView list = (ListView) activity.findViewById(R.id.xListView);
        waitFor(() -> rows(list) == 1);
    }
}
