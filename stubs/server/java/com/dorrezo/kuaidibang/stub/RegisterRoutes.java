package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in routes of registering, resetting the password and completing the profile, with the
 * seeded provinces, cities, districts and branches (per company code) that the pickers list.
 */
class RegisterRoutes {

    /** Rows: id, the ids it is listed under, name. */
    private static final String[][] PROVINCES = {{"1", "广东"}, {"2", "浙江"}, {"3", "北京"}};
    private static final String[][] CITIES = {{"101", "1", "广州"}, {"102", "1", "深圳"},
            {"201", "2", "杭州"}, {"301", "3", "北京市"}};
    private static final String[][] DISTRICTS = {{"10101", "101", "天河区"}, {"10102", "101", "越秀区"},
            {"10201", "102", "南山区"}, {"20101", "201", "西湖区"}, {"30101", "301", "朝阳区"}};
    /** Rows: id, district id, company code, name. */
    private static final String[][] BRANCHES = {{"1", "10101", "shunfeng", "顺丰天河营业部"},
            {"2", "10101", "shunfeng", "顺丰体育西营业部"}, {"3", "10101", "zhongtong", "中通天河网点"},
            {"4", "10102", "yuantong", "圆通越秀网点"}, {"5", "10201", "shunfeng", "顺丰南山营业部"},
            {"6", "20101", "yunda", "韵达西湖网点"}, {"7", "30101", "ems", "EMS朝阳揽投部"},
            {"8", "30101", "shentong", "申通朝阳网点"}};
    /** Profile fields user/useredit changes, each only when sent. */
    private static final String[] EDITABLE = {"nickname", "pingpai", "wangdian", "phone", "shenri_year", "jiguan"};
    private static final Random RANDOM = new Random();

    static void register(final StubServer s) {
        s.route("user/yzm", req -> {
            SmsGateway.send(req.get("phone"), String.format("%06d", RANDOM.nextInt(1000000)));
            return StubServer.ok(null);
        });
        s.route("user/register", req -> {
            if (s.userByPhone(req.get("phone")) != null) {
                return code("2.0");
            }
            if (!codeOk(req)) {
                return code("6.1");
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("token", s.addUser(req.get("phone"), req.get("password")).token);
            return StubServer.ok(data);
        });
        s.route("user/lost", req -> {
            StubServer.User user = s.userByPhone(req.get("phone"));
            if (!codeOk(req)) {
                return code("6.1");
            }
            if (user == null) {
                return StubServer.fail("0", "用户不存在");
            }
            user.password = req.get("password");
            return StubServer.ok(null);
        });
        s.route("user/useredit", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请登录");
            }
            for (String key : EDITABLE) {
                if (req.get(key) != null) {
                    user.info.put(key, req.get(key));
                }
            }
            return StubServer.ok(null);
        });
        s.route("wangdian/sheng", req -> list(PROVINCES, "shengid"));
        s.route("wangdian/shi", req -> list(CITIES, "shiid", req.get("shengid")));
        s.route("wangdian/qu", req -> list(DISTRICTS, "quid", req.get("shiid")));
        s.route("wangdian/wangdian", req -> list(BRANCHES, "wangdianid", req.get("quid"), req.get("exname")));
    }

    /** The code the last SMS to the phone carried was sent as yzm. */
    private static boolean codeOk(StubServer.Req req) {
        String sent = SmsGateway.lastCode(req.get("phone"));
        return sent != null && sent.equals(req.get("yzm"));
    }

    /** A refusal with an empty data object. */
    private static Map<String, Object> code(String code) {
        Map<String, Object> reply = StubServer.ok(null);
        reply.put("code", code);
        return reply;
    }

    /** The rows listed under the given ids, as {idKey, name}. */
    private static Object list(String[][] table, String idKey, String... under) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String[] row : table) {
            if (Arrays.equals(Arrays.copyOfRange(row, 1, row.length - 1), under)) {
                Map<String, String> item = new LinkedHashMap<String, String>();
                item.put(idKey, row[0]);
                item.put("name", row[row.length - 1]);
                data.add(item);
            }
        }
        return StubServer.ok(data);
    }
}
