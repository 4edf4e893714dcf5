package com.dorrezo.kuaidibang.stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes of another user's profile: the profile with whether this user follows them, and
 * follow / unfollow. Seeds the profile of the seeded user 李四.
 */
class ProfileRoutes {

    /** Follower's user id to the ids of the users followed. */
    static final Map<String, Set<String>> FOLLOWS = new HashMap<String, Set<String>>();

    static boolean follows(StubServer.User follower, StubServer.User user) {
        return follower != null && FOLLOWS.containsKey(follower.id) && FOLLOWS.get(follower.id).contains(user.id);
    }

    /** The user's profile fields, each present ("" or level 1 when never set). */
    static Map<String, Object> profile(StubServer.User user) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"pingpai", "extra3", "extra4", "wangdian", "jiguan", "shenri_year"}) {
            data.put(key, "");
        }
        data.put("dengji", "1");
        data.putAll(user.info);
        return data;
    }

    static void register(final StubServer s) {
        Map<String, String> info = s.userByPhone("13800000002").info;
        info.put("pingpai", "顺丰速运");
        info.put("dengji", "3");
        info.put("extra3", "北京市朝阳区");
        info.put("extra4", "第5名");
        info.put("wangdian", "朝阳门网点");
        info.put("jiguan", "河北");
        info.put("shenri_year", "1990");

        s.route("contact/detail", req -> {
            StubServer.User user = s.userByPhone(req.get("cphone"));
            if (user == null) {
                return StubServer.fail("0", "没有这个用户");
            }
            Map<String, Object> data = profile(user);
            data.put("guanzhu", follows(req.user(), user) ? "1" : "0");
            return StubServer.ok(data);
        });
        s.route("contact/guanzhu", req -> {
            StubServer.User me = req.user();
            StubServer.User user = s.userByPhone(req.get("phone"));
            if (me == null || user == null) {
                return StubServer.fail("0", "没有这个用户");
            }
            Set<String> followed = FOLLOWS.computeIfAbsent(me.id, k -> new HashSet<String>());
            if ("1".equals(req.get("guanzhu"))) {
                followed.add(user.id);
            } else {
                followed.remove(user.id);
            }
            return StubServer.ok(null);
        });
    }
}
