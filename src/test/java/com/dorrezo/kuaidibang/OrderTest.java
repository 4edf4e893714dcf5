/*
 * Robolectric tests of the order list and adding an order. The list shows five orders per load; a
 * tap on its footer appends the next five, a pull down reloads the first five, and a row opens a
 * detail page whose trace list is checked to be sized for all its rows. The add screen is started
 * for a result, and the test hands that result back to the list by hand, since Robolectric returns
 * no results by itself.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrezo.kuaidibang.activity.OrderAddActivity;
import com.dorrezo.kuaidibang.activity.OrderDetailActivity;
import com.dorrezo.kuaidibang.activity.OrderManageActivity;
import com.dorrezo.kuaidibang.model.OrderItem;
import com.dorrezo.kuaidibang.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** Order rows, without the list's header and footer. */
    private static int rows(ListView list) {
        // getCount of a list with header or footer views counts those views too, so both are taken
        // off.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String orderId(ListView list, int row) {
        // getItemAtPosition counts the header views, so the row is offset by their number; row 0
        // is the first order.
        return ((OrderItem) list.getItemAtPosition(row + list.getHeaderViewsCount())).getOrderId();
    }

    /** A pull down over the list, which refreshes it. */
    private static void pullDown(XListView list) {
        // A touch down at y 200 and up at y 400, 100 ms later, is a 200 pixel drag down, fed
        // straight to the list's touch handler. The 2 s idle then lets the delayed refresh finish.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void listLoadsMoreRefreshesAndOpensDetail() {
        OrderManageActivity activity = start(OrderManageActivity.class, null);
        XListView list = (XListView) activity.findViewById(R.id.xListView);
        assertEquals(5, rows(list));
        // The first row is the first of five orders.
        assertEquals("201511191706 ->1", orderId(list, 0));

        // a tap on the footer loads more
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The footer load appends five, so the list holds two loads of five and row 9 is the tenth
        // order.
        assertEquals(10, rows(list));
        assertEquals("201511191706 ->10", orderId(list, 9));

        pullDown(list);
        // A pull down drops the appended load and shows the first five again.
        assertEquals(5, rows(list));

        // Position headerCount is the first order, past the header view.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = waitForStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        OrderDetailActivity detailActivity = start(OrderDetailActivity.class, detail);
        ListView trace = (ListView) detailActivity.findViewById(R.id.listView);
        assertEquals(5, trace.getAdapter().getCount());
        // sized for all rows, as it sits in a ScrollView
        View row = trace.getAdapter().getView(0, null, trace);
        // A measure spec of 0 is UNSPECIFIED with size 0, so the row takes its natural height.
        row.measure(0, 0);
        assertTrue(row.getMeasuredHeight() > 0);
        // The list's height is at least five row heights, so no row would be cut off inside the
        // ScrollView.
        assertTrue(trace.getLayoutParams().height >= 5 * row.getMeasuredHeight());
    }

    @Test
    public void newOrderJoinsTheList() {
        OrderManageActivity activity = start(OrderManageActivity.class, null);
        activity.findViewById(R.id.btn_add_order).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OrderAddActivity.class.getName(), started.intent.getComponent().getClassName());

        OrderAddActivity add = start(OrderAddActivity.class, started.intent);
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting with an empty order id is refused and the add screen stays open.
        waitForToast("订单号不能为空");
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_order_id)).setText("NO20240001");
        add.findViewById(R.id.btn_submit).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric delivers no results, so the add screen's result is handed to the list here.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView list = (ListView) activity.findViewById(R.id.xListView);
        assertEquals(6, rows(list));
        // The new order is shown first, making six rows.
        assertEquals("NO20240001", orderId(list, 0));
    }
}
