package com.dorrezo.kuaidibang.stub;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes of the news (资讯): the list paged by lastid, an article's comments, commenting
 * and replying, and comment likes. Seeds articles, each with an HTML page and a placeholder image
 * served from StubServer.files, and a few comments.
 */
class NewsRoutes {

    static class Comment {
        String id;
        String newsId;
        StubServer.User user;
        String content;
        String parentId;
        final String createOn = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        /** Ids of the users who liked it. */
        final Set<String> likes = new LinkedHashSet<String>();
    }

    /** Articles, oldest first; ids count up from 1. Each {id, title, desc}. */
    static final List<String[]> NEWS = new ArrayList<String[]>();
    /** All comments, oldest first; ids count up from 1. */
    static final List<Comment> COMMENTS = new ArrayList<Comment>();

    static Comment comment(String newsId, StubServer.User user, String content, String parentId) {
        Comment c = new Comment();
        c.id = String.valueOf(COMMENTS.size() + 1);
        c.newsId = newsId;
        c.user = user;
        c.content = content;
        c.parentId = parentId;
        COMMENTS.add(c);
        return c;
    }

    static Comment commentById(String id) {
        for (Comment c : COMMENTS) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    static String[] newsById(String id) {
        for (String[] n : NEWS) {
            if (n[0].equals(id)) {
                return n;
            }
        }
        return null;
    }

    static List<Comment> commentsOf(String newsId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : COMMENTS) {
            if (c.newsId.equals(newsId)) {
                list.add(c);
            }
        }
        return list;
    }

    static void register(final StubServer s) {
        String[][] seeds = {
                {"快递业务量再创新高", "上月全国快递业务量同比增长两成。"},
                {"春节期间快递不打烊", "多家快递公司宣布春节照常收派。"},
                {"智能快递柜进社区", "小区新装快递柜，取件更方便。"},
                {"快递包装绿色化", "可循环快递箱开始在多个城市试用。"},
                {"农村快递网点覆盖提升", "乡镇快递网点覆盖率继续提高。"},
                {"快递员职业技能等级认定", "快递员可参加职业技能等级认定。"},
                {"电商大促物流保障", "大促期间各网点增派人手保障时效。"},
                {"冷链快递服务扩展", "生鲜冷链快递覆盖更多城市。"},
                {"快递实名收寄提醒", "寄件须出示有效身份证件。"},
                {"无人车配送试点", "部分园区试点无人车末端配送。"},
                {"快递员安全驾驶提示", "雨雪天气派件注意行车安全。"},
                {"新版快递服务标准发布", "新标准对投递和赔偿作出规定。"},
        };
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int i = 0; i < seeds.length; i++) {
            String id = String.valueOf(i + 1);
            NEWS.add(new String[] {id, seeds[i][0], seeds[i][1], date});
            s.files.put("/files/zx" + id + ".png", StubServer.placeholder(Color.getHSBColor(i / 12f, .6f, .85f)));
            String page = "<html><head><meta charset=\"utf-8\"><title>" + seeds[i][0] + "</title></head><body><h3>"
                    + seeds[i][0] + "</h3><p>" + seeds[i][1] + "</p></body></html>";
            s.files.put("/files/zx" + id + ".html", page.getBytes(StandardCharsets.UTF_8));
        }
        StubServer.User zhang = s.userByPhone("13800000001");
        StubServer.User li = s.userByPhone("13800000002");
        Comment first = comment("12", zhang, "新标准出来了，赔偿更清楚。", "0");
        comment("12", li, "支持！", first.id);

        s.route("zixun/zxlist", req -> {
            String lastId = req.get("lastid");
            int limit = Integer.parseInt(req.get("limit"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = NEWS.size() - 1; i >= 0 && list.size() < limit; i--) {
                String[] n = NEWS.get(i);
                if (lastId == null || lastId.isEmpty() || Integer.parseInt(n[0]) < Integer.parseInt(lastId)) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("id", n[0]);
                    m.put("title", n[1]);
                    m.put("desc", n[2]);
                    m.put("image", "/files/zx" + n[0] + ".png");
                    m.put("content", "/files/zx" + n[0] + ".html");
                    m.put("plcount", String.valueOf(commentsOf(n[0]).size()));
                    m.put("status", "1");
                    m.put("create_on", n[3]);
                    list.add(m);
                }
            }
            return StubServer.ok(list);
        });
        s.route("zixun/zxpllist", req -> {
            if (newsById(req.get("zxid")) == null) {
                return StubServer.fail("0", "资讯不存在");
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Comment c : commentsOf(req.get("zxid"))) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", c.id);
                m.put("zixun_id", c.newsId);
                m.put("user_id", c.user.id);
                m.put("content", c.content);
                m.put("create_on", c.createOn);
                m.put("parent_id", c.parentId);
                m.put("zancount", String.valueOf(c.likes.size()));
                m.put("pl_user_nickname", c.user.info.get("nickname"));
                m.put("pl_user_photo", c.user.info.get("photo_small"));
                m.put("pl_user_id", c.user.id);
                list.add(m);
            }
            return StubServer.ok(list);
        });
        s.route("zixun/plzx", req -> {
            String text = req.get("content");
            String parentId = req.get("parent_id");
            boolean reply = parentId != null && !parentId.isEmpty();
            if (req.user() == null || newsById(req.get("zx_id")) == null || text == null || text.trim().isEmpty()) {
                return StubServer.fail("0", "评论失败");
            }
            if (reply && (commentById(parentId) == null || !commentById(parentId).newsId.equals(req.get("zx_id")))) {
                return StubServer.fail("0", "回复的评论不存在");
            }
            comment(req.get("zx_id"), req.user(), text, reply ? parentId : "0");
            return StubServer.ok(null);
        });
        s.route("zixun/zxzan", req -> {
            Comment c = commentById(req.get("zxcommentsid"));
            if (req.user() == null || c == null) {
                return StubServer.fail("0", "评论不存在");
            }
            return c.likes.add(req.user().id) ? StubServer.ok(null) : StubServer.fail("2", "已赞过");
        });
    }
}
