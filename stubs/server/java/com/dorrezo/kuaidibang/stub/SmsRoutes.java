package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes of SMS: the templates (fixed ones for everybody plus each user's own, extra "1")
 * and the SMS gateway, which records each message per recipient instead of sending it and counts
 * it against the sender's quota ("16.1" once that is used up).
 */
class SmsRoutes {

    /** Messages a user may send when no quota was set for him. */
    static final int QUOTA = 100;
    /** Messages each user may still send, by user id. */
    static final Map<String, Integer> quota = new HashMap<String, Integer>();
    /** Every message sent: {user id, recipient, content}. */
    static final List<String[]> sent = new ArrayList<String[]>();
    /** Templates: id, message, extra ("0" fixed, "1" own) and owner (user id, null if fixed). */
    private static final List<Map<String, String>> templates = new ArrayList<Map<String, String>>();
    private static int lastId;

    static void register(final StubServer s) {
        template("您的快递已到，请凭取件码尽快领取。", "0", null);
        template("您好，我是您的快递员，您的快递正在派送中，请保持电话畅通。", "0", null);
        s.route("template/sel", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : templates) {
                if (t.get("owner") == null || t.get("owner").equals(user.id)) {
                    Map<String, String> item = new LinkedHashMap<String, String>(t);
                    item.remove("owner");
                    data.add(item);
                }
            }
            return StubServer.ok(data);
        });
        s.route("template/create", req -> {
            StubServer.User user = req.user();
            if (user == null || empty(req.get("message"))) {
                return StubServer.fail("0", "添加失败");
            }
            template(req.get("message"), "1", user.id);
            return StubServer.ok(null);
        });
        // As the app sends it: the id alone names the template, no token.
        s.route("template/update", req -> {
            Map<String, String> t = find(req.get("id"));
            if (t == null || !"1".equals(t.get("extra")) || empty(req.get("message"))) {
                return StubServer.fail("0", "编辑失败");
            }
            t.put("message", req.get("message"));
            return StubServer.ok(null);
        });
        s.route("template/del", req -> {
            StubServer.User user = req.user();
            Map<String, String> t = find(req.get("id"));
            if (user == null || t == null || !user.id.equals(t.get("owner"))) {
                return StubServer.fail("0", "删除失败");
            }
            templates.remove(t);
            return StubServer.ok(null);
        });
        s.route("user/shortmessage", req -> {
            StubServer.User user = req.user();
            if (user == null || empty(req.get("content"))) {
                return StubServer.fail("0", "发送失败");
            }
            List<String> numbers = new ArrayList<String>();
            for (String n : req.params.getOrDefault("to_number", "").split(",")) {
                if (!empty(n)) {
                    numbers.add(n.trim());
                }
            }
            if (numbers.isEmpty()) {
                return StubServer.fail("0", "请填写收件人");
            }
            int left = quota.containsKey(user.id) ? quota.get(user.id) : QUOTA;
            if (numbers.size() > left) {
                return StubServer.fail("16.1", "短信剩余数量不足");
            }
            for (String n : numbers) {
                sent.add(new String[] { user.id, n, req.get("content") });
            }
            quota.put(user.id, left - numbers.size());
            return StubServer.ok(null);
        });
    }

    private static void template(String message, String extra, String owner) {
        Map<String, String> t = new LinkedHashMap<String, String>();
        t.put("id", String.valueOf(++lastId));
        t.put("message", message);
        t.put("extra", extra);
        t.put("owner", owner);
        templates.add(t);
    }

    private static Map<String, String> find(String id) {
        for (Map<String, String> t : templates) {
            if (t.get("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
