package com.dorrezo.kuaidibang.stub;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes of the "me" tab: the own profile with its counts of follows, fans, dynamics and
 * likes, the avatar upload, the password change and feedback.
 */
class MeRoutes {

    static void register(final StubServer s) {
        s.route("user/info", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请登录");
            }
            Map<String, Object> data = ProfileRoutes.profile(user);
            data.putIfAbsent("jifen", "0");
            Set<String> follows = ProfileRoutes.FOLLOWS.get(user.id);
            data.put("guanzhucount", String.valueOf(follows == null ? 0 : follows.size()));
            int fans = 0;
            for (Set<String> followed : ProfileRoutes.FOLLOWS.values()) {
                fans += followed.contains(user.id) ? 1 : 0;
            }
            data.put("fanscount", String.valueOf(fans));
            int dynamics = 0;
            int likes = 0;
            for (DynamicRoutes.Dynamic d : DynamicRoutes.DYNAMICS) {
                if (d.user == user) {
                    dynamics++;
                    likes += d.likes.size();
                }
            }
            data.put("dongtaicount", String.valueOf(dynamics));
            data.put("zancount", String.valueOf(likes));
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
