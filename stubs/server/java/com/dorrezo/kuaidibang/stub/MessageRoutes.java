package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes of the messages: the notices of the likes and comments others left on this
 * user's dynamics (from DynamicRoutes' records), and the system messages, seeded here.
 */
class MessageRoutes {

    static Map<String, Object> row(String createOn, String content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("create_on", createOn);
        m.put("content", content);
        return m;
    }

    /** A notice on dynamic d from the user of id from; the stand-in keeps no time of its own for it. */
    static Map<String, Object> notice(StubServer s, DynamicRoutes.Dynamic d, String from, String content) {
        Map<String, Object> m = row(d.createOn, content);
        m.put("dongtai_id", d.id);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("nickname", s.userById(from).info.get("nickname"));
        m.put("from_user", user);
        return m;
    }

    static void register(final StubServer s) {
        final List<Map<String, Object>> system = new ArrayList<Map<String, Object>>();
        system.add(row("2016-06-01 10:00", "系统将于今晚23:00至24:00维护升级，届时暂停服务。"));
        system.add(row("2016-05-01 09:00", "欢迎使用！完善个人资料后即可发动态、收私信。"));
        s.route("notify/systemmsg", req -> StubServer.ok(system));

        s.route("dongtai/dttzlist", req -> {
            StubServer.User me = req.user();
            if (me == null) {
                return StubServer.fail("0", "请先登录");
            }
            // Newest dynamic first; on each, its comments and then its likes, latest first.
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = DynamicRoutes.DYNAMICS.size() - 1; i >= 0; i--) {
                DynamicRoutes.Dynamic d = DynamicRoutes.DYNAMICS.get(i);
                if (!d.user.id.equals(me.id)) {
                    continue;
                }
                for (int j = d.comments.size() - 1; j >= 0; j--) {
                    String[] c = d.comments.get(j);
                    if (!c[0].equals(me.id)) {
                        list.add(notice(s, d, c[0], "评论了你的动态：" + c[1]));
                    }
                }
                List<String> likes = new ArrayList<String>(d.likes);
                for (int j = likes.size() - 1; j >= 0; j--) {
                    if (!likes.get(j).equals(me.id)) {
                        list.add(notice(s, d, likes.get(j), "赞了你的动态"));
                    }
                }
            }
            return StubServer.ok(list);
        });
    }
}
