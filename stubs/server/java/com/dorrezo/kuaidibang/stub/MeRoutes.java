package com.dorrezo.kuaidibang.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in routes of the "me" tab: the own profile, the avatar upload, the password change and
 * feedback.
 */
class MeRoutes {

    /** Profile fields that are "" while never set. */
    private static final String[] TEXTS = {"pingpai", "wangdian", "jiguan", "shenri_year", "status"};
    /** Counts that are "0" while nothing is counted. */
    private static final String[] COUNTS = {"guanzhucount", "fanscount", "dongtaicount", "zancount"};

    static void register(final StubServer s) {
        s.route("user/info", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请登录");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (String key : TEXTS) {
                data.put(key, "");
            }
            for (String key : COUNTS) {
                data.put(key, "0");
            }
            data.put("dengji", "1");
            data.put("jifen", "0");
            data.putAll(user.info);
            return StubServer.ok(data);
        });
        s.route("user/photo", req -> {
            StubServer.User user = req.user();
            byte[] photo = req.files.get("photo");
            if (user == null || photo == null) {
                return StubServer.fail("0", "上传失败");
            }
            // A new path each time, so no cached copy of the old avatar shows.
            String path = "/files/photo" + user.id + "_" + s.files.size() + ".jpg";
            s.files.put(path, photo);
            user.info.put("photo", path);
            user.info.put("photo_small", path);
            return StubServer.ok(null);
        });
        s.route("user/update", req -> {
            StubServer.User user = req.user();
            if (user == null || !user.password.equals(req.get("oldpassword"))) {
                return StubServer.fail("0", "原密码错误");
            }
            user.password = req.get("password");
            return StubServer.ok(null);
        });
        s.route("user/feedback", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请登录");
            }
            FeedbackBox.add(user.phone, req.get("content"));
            return StubServer.ok(null);
        });
    }
}
