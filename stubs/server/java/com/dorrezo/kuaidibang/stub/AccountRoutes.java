package com.dorrezo.kuaidibang.stub;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in routes of the account: log in and the version check.
 */
class AccountRoutes {

    static void register(final StubServer s) {
        s.route("user/login", req -> {
            StubServer.User user = s.userByPhone(req.get("phone"));
            if (user == null || !user.password.equals(req.get("password"))) {
                return StubServer.fail("3.1", "用户名或密码错误");
            }
            Map<String, Object> data = new HashMap<String, Object>(user.info);
            data.put("token", user.token);
            return StubServer.ok(data);
        });
        // The update link's file: a placeholder, as no build of the app is served here.
        s.files.put("/files/app.apk", "placeholder".getBytes(StandardCharsets.UTF_8));
        s.route("user/Android", req -> {
            if (s.versionCode == 0) {
                return StubServer.fail("0", "暂无版本");
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("versionCode", String.valueOf(s.versionCode));
            data.put("IsMandatory", s.isMandatory);
            data.put("loadApkPath", s.apkPath != null ? s.apkPath : s.url() + "/files/app.apk");
            return StubServer.ok(data);
        });
    }
}
