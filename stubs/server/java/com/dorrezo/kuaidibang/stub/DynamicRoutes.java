package com.dorrezo.kuaidibang.stub;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes of the dynamics (动态): one dynamic, like, comment, the lists and recent
 * photos. Seeds dynamics of the seeded users, with placeholder images.
 */
class DynamicRoutes {

    static class Dynamic {
        final String id;
        final StubServer.User user;
        final String createOn = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        final String content;
        /** Image paths, served from StubServer.files. */
        final List<String> images = new ArrayList<String>();
        /** Ids of the users who liked it. */
        final Set<String> likes = new LinkedHashSet<String>();
        /** Each {user id, text}. */
        final List<String[]> comments = new ArrayList<String[]>();

        Dynamic(String id, StubServer.User user, String content) {
            this.id = id;
            this.user = user;
            this.content = content;
        }
    }

    /** All dynamics, oldest first; ids count up from 1 and are not reused after a delete. */
    static final List<Dynamic> DYNAMICS = new ArrayList<Dynamic>();
    private static int lastId;

    static Dynamic add(StubServer.User user, String content, String... images) {
        Dynamic d = new Dynamic(String.valueOf(++lastId), user, content);
        for (String image : images) {
            d.images.add(image);
        }
        DYNAMICS.add(d);
        return d;
    }

    static Dynamic byId(String id) {
        for (Dynamic d : DYNAMICS) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** The dynamic as the lists and the detail read it; yizan is 1 once reader liked it. */
    static Map<String, Object> json(StubServer s, Dynamic d, StubServer.User reader) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", d.id);
        m.put("user_id", d.user.id);
        m.put("create_on", d.createOn);
        m.put("content", d.content);
        m.put("zancount", String.valueOf(d.likes.size()));
        m.put("plcount", String.valueOf(d.comments.size()));
        m.put("status", "1");
        m.put("yizan", reader != null && d.likes.contains(reader.id) ? 1 : 0);
        m.put("images", d.images);
        Map<String, Object> profile = ProfileRoutes.profile(d.user);
        Map<String, Object> userinfo = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"nickname", "dengji", "photo_small", "photo", "phone"}) {
            userinfo.put(key, profile.get(key));
        }
        m.put("userinfo", userinfo);
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (String[] c : d.comments) {
            StubServer.User author = s.userById(c[0]);
            Map<String, Object> comment = new LinkedHashMap<String, Object>();
            comment.put("pl_user_id", author.id);
            comment.put("pl_user_nickname", author.info.get("nickname"));
            comment.put("contant", c[1]);
            comment.put("pl_user_photo", author.info.get("photo_small"));
            comments.add(comment);
        }
        m.put("comments", comments);
        return m;
    }

    static void register(final StubServer s) {
        int[] colors = {0xE53935, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0x6D4C41};
        for (int i = 0; i < colors.length; i++) {
            s.files.put("/files/dt" + (i + 1) + ".png", StubServer.placeholder(new Color(colors[i])));
        }
        StubServer.User zhang = s.userByPhone("13800000001");
        StubServer.User li = s.userByPhone("13800000002");
        add(li, "今天的件都派完了，大家辛苦！", "/files/dt1.png", "/files/dt2.png");
        add(li, "新网点开业，欢迎来取件。", "/files/dt3.png", "/files/dt4.png", "/files/dt5.png", "/files/dt6.png");
        add(zhang, "早上好，开始揽件。").comments.add(new String[] {li.id, "早！"});

        s.route("dongtai/dtdetail", req -> {
            Dynamic d = byId(req.get("dongtai_id"));
            return d == null ? StubServer.fail("0", "动态不存在") : StubServer.ok(json(s, d, req.user()));
        });
        s.route("dongtai/zandongtai", req -> {
            Dynamic d = byId(req.get("dongtai_id"));
            if (req.user() == null || d == null) {
                return StubServer.fail("0", "动态不存在");
            }
            return d.likes.add(req.user().id) ? StubServer.ok(null) : StubServer.fail("2", "已赞过");
        });
        s.route("dongtai/pinglundongtai", req -> {
            Dynamic d = byId(req.get("dongtai_id"));
            String text = req.get("contant");
            if (req.user() == null || d == null || text == null || text.trim().isEmpty()) {
                return StubServer.fail("0", "评论失败");
            }
            d.comments.add(new String[] {req.user().id, text});
            return StubServer.ok(null);
        });
        s.route("dongtai/dtlist", req -> {
            // all: everyone's; friend: of the users this user follows; self: this user's; user: userid's.
            String type = req.get("type");
            if (!Arrays.asList("all", "friend", "self", "user").contains(type)) {
                return StubServer.fail("0", "未知类型");
            }
            String lastId = req.get("lastid");
            int limit = Integer.parseInt(req.get("limit"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = DYNAMICS.size() - 1; i >= 0 && list.size() < limit; i--) {
                Dynamic d = DYNAMICS.get(i);
                boolean after = lastId == null || lastId.isEmpty() || Integer.parseInt(d.id) < Integer.parseInt(lastId);
                boolean shown = "all".equals(type)
                        || "friend".equals(type) && ProfileRoutes.follows(req.user(), d.user)
                        || "self".equals(type) && d.user == req.user()
                        || "user".equals(type) && d.user.id.equals(req.get("userid"));
                if (after && shown) {
                    list.add(json(s, d, req.user()));
                }
            }
            if ("all".equals(type) || "friend".equals(type)) {
                return StubServer.ok(list);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("dongtais", list);
            return StubServer.ok(data);
        });
        s.route("dongtai/dtrecentphoto2", req -> {
            // The user's latest images, up to one row of the profile's grid.
            List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
            for (int i = DYNAMICS.size() - 1; i >= 0; i--) {
                Dynamic d = DYNAMICS.get(i);
                for (int j = 0; j < d.images.size() && photos.size() < 4 && d.user.id.equals(req.get("user_id")); j++) {
                    Map<String, Object> photo = new LinkedHashMap<String, Object>();
                    photo.put("image", d.images.get(j));
                    photos.add(photo);
                }
            }
            return StubServer.ok(photos);
        });
    }
}
