package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in routes of posting and deleting one's dynamics (the uploaded images are kept and
 * served) and of the lists of the users one follows and of one's fans.
 */
class PostFollowRoutes {

    /** The user as the follows and fans lists read them. */
    private static Map<String, Object> person(StubServer.User user) {
        Map<String, Object> profile = ProfileRoutes.profile(user);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"id", "nickname", "pingpai", "phone", "photo"}) {
            m.put(key, profile.get(key));
        }
        m.put("status", "1");
        return m;
    }

    static void register(final StubServer s) {
        s.route("dongtai/dtadd", req -> {
            String content = req.get("content");
            if (req.user() == null || (content == null || content.trim().isEmpty()) && req.files.isEmpty()) {
                return StubServer.fail("0", "发布失败");
            }
            DynamicRoutes.Dynamic d = DynamicRoutes.add(req.user(), content == null ? "" : content);
            // In the order the parts were named.
            for (Map.Entry<String, byte[]> file : new TreeMap<String, byte[]>(req.files).entrySet()) {
                String path = "/files/dt" + d.id + "_" + (d.images.size() + 1) + ".png";
                s.files.put(path, file.getValue());
                d.images.add(path);
            }
            return StubServer.ok(null);
        });
        s.route("dongtai/dtdel", req -> {
            DynamicRoutes.Dynamic d = DynamicRoutes.byId(req.get("dongtai_id"));
            if (d == null || d.user != req.user()) {
                return StubServer.fail("0", "删除失败");
            }
            DynamicRoutes.DYNAMICS.remove(d);
            return StubServer.ok(null);
        });
        s.route("contact/guanzhulist", req -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (StubServer.User user : s.users) {
                if (ProfileRoutes.follows(req.user(), user)) {
                    list.add(person(user));
                }
            }
            return StubServer.ok(list);
        });
        s.route("contact/fanslist", req -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (StubServer.User user : s.users) {
                if (req.user() != null && ProfileRoutes.follows(user, req.user())) {
                    Map<String, Object> fan = person(user);
                    fan.put("yiguanzhu", ProfileRoutes.follows(req.user(), user) ? "1" : "0");
                    list.add(fan);
                }
            }
            return StubServer.ok(list);
        });
    }
}
