/*
 * Drives the waybill lookup end to end under Robolectric: typing a number, querying it, showing
 * the route steps, saving history, refusing bad input, reopening a history row, and turning a
 * camera frame into a scanned number. Each test chains screens by taking the intent one activity
 * started (waitForStarted) and starting the next activity with it. The tests then check state on
 * BaseApplication: the detected company code, the scan result and the QueryRecordBean table in its
 * database. The scan test builds a real Code 128 image in a YUV buffer so the capture screen's
 * preview callback has something to decode.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.ExpressRecord;
import com.dorrezo.kuaidibang.activity.MipcaActivityCapture;
import com.dorrezo.kuaidibang.activity.QueryExpressActivity;
import com.dorrezo.kuaidibang.activity.ShowResultActivity;
import com.dorrezo.kuaidibang.model.QueryRecordBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpressTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void numberDetectsCompanyAndQueryShowsStepsAndLandsInHistory() {
        QueryExpressActivity query = start(QueryExpressActivity.class, null);
        TextView company = (TextView) query.findViewById(R.id.tv_company);
        ((EditText) query.findViewById(R.id.et_number)).setText("SF1001001001");
        // The company label is filled in asynchronously after the text changes, so the test waits
        // for it. The same detection is expected to set the app-wide company code checked on the
        // next line.
        waitFor(() -> "顺丰速运".equals(company.getText().toString()));
        assertEquals("shunfeng", BaseApplication.getApp().getCom());

        query.findViewById(R.id.btn_express_query).performClick();
        // The query button's intent opens the result screen. Three list rows are expected for this
        // number, and the query is expected to be saved as exactly one history record.
        ShowResultActivity result = start(ShowResultActivity.class, waitForStarted(query));
        assertEquals(3, ((ListView) result.findViewById(R.id.listView)).getAdapter().getCount());
        // get(0) is enough here because the history screen below must show exactly one row for
        // this single query.
        QueryRecordBean saved = BaseApplication.getApp().getMyDb().findAll(QueryRecordBean.class).get(0);
        assertEquals("SF1001001001", saved.getNu());
        assertEquals("shunfeng", saved.getCompanytype());
        assertEquals(1, ((ListView) start(ExpressRecord.class, null).findViewById(R.id.lv_express_history))
                .getAdapter().getCount());
    }

    @Test
    public void emptyNumberOrNoCompanyRefusedAndScanFillsTheNumber() {
        QueryExpressActivity query = start(QueryExpressActivity.class, null);
        query.findViewById(R.id.btn_express_query).performClick();
        // The empty number is checked before the company, so clicking with nothing typed gives the
        // empty-number toast rather than the company one.
        assertEquals("运单号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) query.findViewById(R.id.et_number)).setText("X1");
        query.findViewById(R.id.btn_express_query).performClick();
        // "X1" matches no company, so a non-empty number still fails on the missing company.
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());

        query.findViewById(R.id.iv_scan).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), waitForStarted(query).getComponent().getClassName());
        // The scan result comes back through BaseApplication rather than an activity result, and
        // onResume is what copies it into the number field.
        BaseApplication.getApp().setResult("YT2002002002");
        query.onResume();
        assertEquals("YT2002002002", ((EditText) query.findViewById(R.id.et_number)).getText().toString());
        ((EditText) query.findViewById(R.id.et_number)).setText("X2");
        // The second onResume must leave the typed "X2" alone, so an earlier scan result is not
        // applied again over later typing.
        query.onResume();
        assertEquals("X2", ((EditText) query.findViewById(R.id.et_number)).getText().toString());
    }

    @Test
    public void historyRowQueriesAgainAndTheResultShowsItsSteps() {
        QueryRecordBean record = new QueryRecordBean();
        record.setCompany("圆通速递");
        record.setNu("YT2002002002");
        record.setCompanytype("yuantong");
        // The record is saved directly so that the history list starts with exactly one row, at
        // position 0.
        BaseApplication.getApp().getMyDb().save(record);

        ExpressRecord history = start(ExpressRecord.class, null);
        ListView list = (ListView) history.findViewById(R.id.lv_express_history);
        shadowOf(list).performItemClick(0);
        Intent shown = waitForStarted(history);
        assertEquals(ShowResultActivity.class.getName(), shown.getComponent().getClassName());

        ShowResultActivity result = start(ShowResultActivity.class, shown);
        // The title joins company name and number with one space.
        assertEquals("圆通速递 YT2002002002", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((ListView) result.findViewById(R.id.listView)).getAdapter().getCount());
        // shown again, it is not stored twice
        List<QueryRecordBean> all = BaseApplication.getApp().getMyDb().findAll(QueryRecordBean.class);
        // The single row is the one saved before the history screen opened.
        assertEquals(1, all.size());
    }

    @Test
    public void unknownWaybillShowsNoStepsAndIsNotStored() {
        // A reply with success false shows its reason as the title and leaves the history table
        // empty.
        ShowResultActivity result = start(ShowResultActivity.class,
                new Intent().putExtra("json", "{\"success\":false,\"reason\":\"暂无物流信息\"}"));
        assertEquals("暂无物流信息", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(BaseApplication.getApp().getMyDb().findAll(QueryRecordBean.class).isEmpty());
    }

    @Test
    public void scannedBarcodeBecomesTheResult() throws Exception {
        MipcaActivityCapture capture = start(MipcaActivityCapture.class, null);
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surface_view);
        // Robolectric's fake surface holder does not fire its callbacks by itself, so
        // surfaceCreated is called by hand; this is what makes the activity open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // mCamera is private, so it is read by reflection to reach the shadow camera and its
        // preview size.
        Field field = MipcaActivityCapture.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An all-zero buffer holds no barcode, so the screen must stay open. Size is width*height
        // luminance plus half that for chroma: 640x480 gives 307200 + 153600 = 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());

        // Once a decodable frame arrives, its text must land in BaseApplication and the capture
        // screen must finish.
        shadowOf(camera).invokePreviewCallback(frame("SF1001001001", size.width, size.height));
        assertEquals("SF1001001001", BaseApplication.getApp().getResult());
        assertTrue(capture.isFinishing());
    }

    /** A camera frame (YUV, luminance first) showing the text as a Code 128 barcode. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // The writer stretches the barcode to the whole frame; a true cell is a bar.
        BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luminance plane is written: bars become 0 (dark) and spaces 255, and
                // the chroma bytes stay 0. (byte)255 is -1 in Java but reads back as 255 unsigned.
                data[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }
}
