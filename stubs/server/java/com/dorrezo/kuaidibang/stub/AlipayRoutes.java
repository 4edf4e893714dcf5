package com.dorrezo.kuaidibang.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the server's wallet routes. Alipay is a payment service and is not rebuilt: the
 * server keeps a balance per user and its movements. alipay/createqrcode makes a track and a real
 * QR code PNG of the payer's link, alipay/payer plays the payer who scans it and pays (crediting
 * the collector and setting pay_date), and alipay/track, alipay/tixian, alipay/money and
 * alipay/moneylist answer from that state.
 */
class AlipayRoutes {

    private static class Track {
        StubServer.User user;
        BigDecimal fee;
        String payDate;
    }

    static void register(final StubServer s) {
        final Map<StubServer.User, BigDecimal> balances = new HashMap<StubServer.User, BigDecimal>();
        final Map<StubServer.User, List<Map<String, Object>>> moves = new HashMap<StubServer.User, List<Map<String, Object>>>();
        final Map<String, Track> tracks = new HashMap<String, Track>();

        s.route("alipay/money", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                // This refusal carries an empty data object.
                Map<String, Object> refused = StubServer.fail("0", "请先登录");
                refused.put("data", new HashMap<String, Object>());
                return refused;
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("balance", money(balances.getOrDefault(user, BigDecimal.ZERO)));
            return StubServer.ok(data);
        });
        s.route("alipay/moneylist", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            return StubServer.ok(moves.getOrDefault(user, new ArrayList<Map<String, Object>>()));
        });
        s.route("alipay/createqrcode", req -> {
            StubServer.User user = req.user();
            BigDecimal fee = amount(req.get("fee"));
            if (user == null || fee == null) {
                return StubServer.fail("0", "生成二维码失败");
            }
            Track track = new Track();
            track.user = user;
            track.fee = fee;
            String no = String.format("T%06d", tracks.size() + 1);
            tracks.put(no, track);
            String link = s.url() + "/index.php?r=alipay/payer&track_no=" + no;
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 256, 256), "PNG", png);
            String path = "/files/qr/" + no + ".png";
            s.files.put(path, png.toByteArray());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("track_no", no);
            data.put("qr_code_png", path);
            return StubServer.ok(data);
        });
        // The payer: opening the QR code's link pays the track once.
        s.route("alipay/payer", req -> {
            Track track = tracks.get(req.get("track_no"));
            if (track == null || track.payDate != null) {
                return StubServer.fail("0", "无法付款");
            }
            track.payDate = now();
            credit(balances, moves, track.user, track.fee, "快递费收款", track.payDate);
            return StubServer.ok(null);
        });
        s.route("alipay/track", req -> {
            Track track = tracks.get(req.get("track_no"));
            if (track == null || track.user != req.user()) {
                return StubServer.fail("0", "订单不存在");
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("track_status", track.payDate == null ? 0 : 1);
            data.put("pay_date", track.payDate == null ? "" : track.payDate);
            return StubServer.ok(data);
        });
        s.route("alipay/tixian", req -> {
            StubServer.User user = req.user();
            BigDecimal out = amount(req.get("output"));
            if (user == null || out == null || empty(req.get("alipayemail")) || empty(req.get("alipayname"))
                    || out.compareTo(balances.getOrDefault(user, BigDecimal.ZERO)) > 0) {
                return StubServer.fail("0", "提现失败");
            }
            credit(balances, moves, user, out.negate(), "提现到支付宝" + req.get("alipayemail"), now());
            return StubServer.ok(null);
        });
    }

    private static void credit(Map<StubServer.User, BigDecimal> balances, Map<StubServer.User, List<Map<String, Object>>> moves,
                               StubServer.User user, BigDecimal amount, String desc, String date) {
        balances.put(user, balances.getOrDefault(user, BigDecimal.ZERO).add(amount));
        Map<String, Object> move = new LinkedHashMap<String, Object>();
        move.put("money", (amount.signum() > 0 ? "+" : "") + money(amount));
        move.put("desc", desc);
        move.put("create_on", date);
        moves.computeIfAbsent(user, u -> new ArrayList<Map<String, Object>>()).add(0, move);
    }

    /** A positive amount of at most two decimals, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal value = new BigDecimal(text);
            return value.signum() > 0 && value.stripTrailingZeros().scale() <= 2 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2).toPlainString();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
