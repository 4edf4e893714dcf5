package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in routes of contacts and labels: each user's contacts (registered users, kept by phone),
 * the users recommended among posted phone-book numbers (not yet contacts, not oneself), and each
 * user's labels (tags) with their member phones.
 */
class ContactRoutes {

    /** Each user's contacts: owner's user id to the contacts' phones, in the order added. */
    static final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
    /** Every label. */
    static final List<Tag> tags = new ArrayList<Tag>();
    private static int lastTagId;

    static class Tag {
        String id, owner, title;
        final Set<String> phones = new LinkedHashSet<String>();
    }

    static List<String> contactsOf(StubServer.User user) {
        return contacts.computeIfAbsent(user.id, k -> new ArrayList<String>());
    }

    /** A number as a phone book stores it, such as "+86 131-3000 0021", as the 11 digits. */
    static String phone(String raw) {
        String digits = raw.replaceAll("\\D", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    private static Tag tag(StubServer.User user, String id) {
        for (Tag t : tags) {
            if (t.owner.equals(user.id) && t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    static void register(final StubServer s) {
        s.route("contact/clist", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (String phone : contactsOf(user)) {
                StubServer.User c = s.userByPhone(phone);
                List<String> tagids = new ArrayList<String>();
                for (Tag t : tags) {
                    if (t.owner.equals(user.id) && t.phones.contains(phone)) {
                        tagids.add(t.id);
                    }
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("user_id", c.id);
                item.put("cname", c.info.get("nickname"));
                item.put("cphone", phone);
                item.put("tagids", tagids);
                item.put("userinfo", ProfileRoutes.profile(c));
                data.add(item);
            }
            return StubServer.ok(data);
        });
        s.route("contact/cdel", req -> {
            StubServer.User user = req.user();
            if (user == null || !contactsOf(user).remove(req.get("cphone"))) {
                return StubServer.fail("0", "删除失败");
            }
            for (Tag t : tags) {
                if (t.owner.equals(user.id)) {
                    t.phones.remove(req.get("cphone"));
                }
            }
            return StubServer.ok(null);
        });
        s.route("contact/ctuijian", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            List<Map<String, String>> tuijian = new ArrayList<Map<String, String>>();
            Set<String> seen = new LinkedHashSet<String>(contactsOf(user));
            seen.add(user.phone);
            for (String raw : req.get("checkphones") == null ? new String[0] : req.get("checkphones").split(",")) {
                StubServer.User c = s.userByPhone(phone(raw));
                if (c != null && seen.add(c.phone)) {
                    Map<String, String> item = new LinkedHashMap<String, String>();
                    item.put("nickname", c.info.get("nickname"));
                    item.put("phone", c.phone);
                    tuijian.add(item);
                }
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("tuijian", tuijian);
            return StubServer.ok(data);
        });
        s.route("contact/cadd", req -> {
            StubServer.User user = req.user();
            StubServer.User c = req.get("cphone") == null ? null : s.userByPhone(phone(req.get("cphone")));
            if (user == null || c == null || c == user || contactsOf(user).contains(c.phone)) {
                return StubServer.fail("0", "添加失败");
            }
            contactsOf(user).add(c.phone);
            return StubServer.ok(null);
        });
        s.route("tag/tlist", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            for (Tag t : tags) {
                if (t.owner.equals(user.id)) {
                    Map<String, String> item = new LinkedHashMap<String, String>();
                    item.put("tagid", t.id);
                    item.put("title", t.title);
                    item.put("number", String.valueOf(t.phones.size()));
                    data.add(item);
                }
            }
            return StubServer.ok(data);
        });
        s.route("tag/tdel", req -> {
            StubServer.User user = req.user();
            if (user == null || !tags.remove(tag(user, req.get("tagid")))) {
                return StubServer.fail("0", "删除失败");
            }
            return StubServer.ok(null);
        });
        s.route("tag/tadd", req -> {
            StubServer.User user = req.user();
            String title = req.get("title");
            if (user == null || title == null || title.isEmpty()) {
                return StubServer.fail("0", "添加失败");
            }
            Tag t = new Tag();
            t.id = String.valueOf(++lastTagId);
            t.owner = user.id;
            t.title = title;
            tags.add(t);
            Map<String, String> data = new HashMap<String, String>();
            data.put("tagid", t.id);
            return StubServer.ok(data);
        });
        // The posted phones ("p1,p2,") become the label's members, in place of the old ones.
        s.route("tag/settaguser", req -> {
            StubServer.User user = req.user();
            Tag t = user == null ? null : tag(user, req.get("tagid"));
            if (t == null) {
                return StubServer.fail("0", "添加失败");
            }
            t.phones.clear();
            for (String phone : req.get("userphones") == null ? new String[0] : req.get("userphones").split(",")) {
                if (contactsOf(user).contains(phone)) {
                    t.phones.add(phone);
                }
            }
            return StubServer.ok(null);
        });
    }
}
