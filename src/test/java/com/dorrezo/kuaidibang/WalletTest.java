/*
 * Runs the money screens against the test server. It covers collecting a payment through a QR code
 * until it shows as received and reaches the wallet, withdrawing to a saved account within and
 * beyond the balance, and retrying a refused balance query. Payments are made by fetching server
 * URLs directly, while the app learns of them by polling. Helpers read view text, fetch URLs and
 * decode the QR image's pixels. Native graphics mode gives bitmaps real pixels, which that
 * decoding needs.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.*;
import com.dorrezo.kuaidibang.stub.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

    /**
     * The amount typed as 05.50 is shown as typed on the collection screens, but as 5.50 and +5.50
     * once the wallet reports it.
     */
    @Test
    public void collectionShowsQrCodeTurnsReceivedWhenPaidAndReachesTheWallet() throws Exception {
        server().addUser("13070000001", "123456");
        login("13070000001");
        CollectMoneyOneActivity one = start(CollectMoneyOneActivity.class, null);
        one.findViewById(R.id.btn_next).performClick();
        // An empty amount is refused.
        waitForToast("请填写收款金额");
        ((EditText) one.findViewById(R.id.et_money)).setText("05.50");
        one.findViewById(R.id.btn_next).performClick();
        CollectMoneyTwoActivity two = start(CollectMoneyTwoActivity.class, waitForStarted(one));
        assertEquals("05.50", text(two, R.id.tv_money));
        two.findViewById(R.id.btn_scan).performClick();
        CollectMoneyThreeActivity three = start(CollectMoneyThreeActivity.class, waitForStarted(two));

        ImageView qr = (ImageView) three.findViewById(R.id.iv_money);
        final String[] link = new String[1];
        // The QR image may not be drawn yet; qr returns null until it decodes, so waitFor keeps
        // polling.
        waitFor(() -> (link[0] = qr(qr)) != null);
        assertEquals(View.VISIBLE, three.findViewById(R.id.status).getVisibility());
        // Before payment the screen starts nothing.
        assertNull(shadowOf(three).getNextStartedActivity());
        // Fetching the encoded link pays the collection; the reply must carry code "1".
        assertTrue(get(link[0]).contains("\"code\":\"1\""));

        final Intent[] next = new Intent[1];
        // The payment shows up only on the screen's next poll, up to 10 s away, so the longer wait
        // is used.
        waitLong(() -> (next[0] = shadowOf(three).getNextStartedActivity()) != null);
        CollectMoneyDetailActivity detail = start(CollectMoneyDetailActivity.class, next[0]);
        waitFor(() -> "已收到款".equals(text(detail, R.id.tv_received_money)));
        assertEquals("05.50", text(detail, R.id.tv_money));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.zhuanzhang_layout).getVisibility());
        // Only checks that the time starts with the first two digits of a four-digit year.
        assertTrue(text(detail, R.id.tv_collect_time).startsWith("20"));

        detail.findViewById(R.id.btn_look_wallet).performClick();
        MyWalletActivity wallet = start(MyWalletActivity.class, waitForStarted(detail));
        waitFor(() -> "5.50".equals(text(wallet, R.id.tv_money)));
        wallet.findViewById(R.id.btn_money_detail).performClick();
        MyWalletDetailActivity list = start(MyWalletDetailActivity.class, waitForStarted(wallet));
        ListView lv = (ListView) list.findViewById(R.id.listView);
        // The new user's detail list has exactly this one entry.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("+5.50", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("快递费收款", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
    }

    /**
     * Balance steps: 20.00 paid in, 25 refused, 7.509 withdrawn as 7.5, leaving 20.00 - 7.50 =
     * 12.50.
     */
    @Test
    public void withdrawalSavesAccountThenPaysWithinBalanceAndRefusesAbove() throws Exception {
        StubServer.User user = server().addUser("13070000002", "123456");
        login("13070000002");
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // A new user starts at 0.00, so withdrawal is refused with a toast.
        waitFor(() -> "0.00".equals(text(wallet, R.id.tv_money)));
        wallet.findViewById(R.id.btn_withdrawal).performClick();
        waitForToast("您目前没有可提现的余额");

        // Creates a collection of 20 for the user directly over HTTP. The regex keeps only the
        // track_no value, and would return the whole reply unchanged if there were none.
        String created = get(server().url() + "/index.php?r=alipay/createqrcode&fee=20&token=" + user.token);
        String track = created.replaceAll(".*\"track_no\":\"([^\"]+)\".*", "$1");
        get(server().url() + "/index.php?r=alipay/payer&track_no=" + track);
        // A new wallet screen queries the balance again after the payment.
        MyWalletActivity wallet2 = start(MyWalletActivity.class, null);
        waitFor(() -> "20.00".equals(text(wallet2, R.id.tv_money)));
        wallet2.findViewById(R.id.btn_withdrawal).performClick();
        // With no account saved yet, withdrawal first opens the account screen.
        ZhifubaoShouquanActivity auth = start(ZhifubaoShouquanActivity.class, waitForStarted(wallet2));
        ((EditText) auth.findViewById(R.id.name)).setText(" 张三 ");
        ((EditText) auth.findViewById(R.id.zhanghu)).setText("13012345678");
        auth.findViewById(R.id.shouquan).performClick();
        // Saving the account closes that screen.
        assertTrue(auth.isFinishing());

        // With the account saved, withdrawal now opens the withdrawal form.
        wallet2.findViewById(R.id.btn_withdrawal).performClick();
        WithdrawalActivity w = start(WithdrawalActivity.class, waitForStarted(wallet2));
        // The account keeps its first three and last four digits. The name, stored trimmed, shows
        // one star and its last character.
        assertEquals("130****5678", text(w, R.id.et_zhanghao));
        assertEquals("*三", text(w, R.id.et_name));
        EditText amount = (EditText) w.findViewById(R.id.et_code);
        assertEquals("零钱余额:20.00", amount.getHint().toString());
        amount.setText("25");
        w.findViewById(R.id.btn_recharge).performClick();
        waitForToast("提现金额超过余额");
        // The refused amount starts nothing.
        assertNull(shadowOf(w).getNextStartedActivity());

        amount.requestFocus();
        // A third decimal is dropped: the success text says 7.5, and the balance falls by 7.50.
        amount.setText("7.509");
        w.findViewById(R.id.btn_recharge).performClick();
        TiXianSuccessActivity ok = start(TiXianSuccessActivity.class, waitForStarted(w));
        assertEquals("成功提现7.5元到您账户，预计两小时到您账户", text(ok, R.id.desc));
        // The withdrawal sets the wallet's static refresh flag.
        assertTrue(MyWalletActivity.needRefresh);
        MyWalletActivity wallet3 = start(MyWalletActivity.class, null);
        waitFor(() -> "12.50".equals(text(wallet3, R.id.tv_money)));

        // A balance that went stale on the phone: the server refuses more than it holds.
        Intent stale = new Intent().putExtra("money", "100").putExtra("name", "张三").putExtra("zhanghao", "13012345678");
        // The extras claim a balance of 100, so the form's own check passes 50; the server,
        // holding 12.50, refuses it.
        WithdrawalActivity w2 = start(WithdrawalActivity.class, stale);
        ((EditText) w2.findViewById(R.id.et_code)).setText("50");
        w2.findViewById(R.id.btn_recharge).performClick();
        waitForToast("提现失败");
        assertNull(shadowOf(w2).getNextStartedActivity());
    }

    /**
     * A token matching no user makes the balance query fail. Exactly one toast is shown, and
     * tapping the purse icon queries again, producing a second toast.
     */
    @Test
    public void refusedBalanceQuerySaysSoAndThePurseAsksAgain() {
        server();
        BaseApplication.getApp().getShared().edit().putString("token", "expired").commit();
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        waitForToast("查询失败,请点击钱袋图标重新加载");
        assertEquals(1, ShadowToast.shownToastCount());
        wallet.findViewById(R.id.iv_money).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the whole reply as UTF-8; the stream is closed on every path.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of the QR code the view shows, or null. */
    private static String qr(ImageView view) {
        // Null until the view holds a bitmap.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The pixels are copied row by row into one ARGB array, width times height long, as
        // RGBLuminanceSource expects.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            // Any decode failure, such as on a still-blank image, counts as no code yet.
            return null;
        }
    }

    /** As waitFor, for the payment poll that runs every 10 s. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        // 30 s covers three polls of 10 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" once the time is up, as waitFor does.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
