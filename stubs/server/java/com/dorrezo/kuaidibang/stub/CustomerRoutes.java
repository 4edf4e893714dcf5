package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in routes of the customer list: each user's customers (id, name, phone), listed, added
 * and deleted.
 */
class CustomerRoutes {

    static void register(final StubServer s) {
        final Map<String, List<Map<String, String>>> customers = new HashMap<String, List<Map<String, String>>>();
        final int[] nextId = {1};
        s.route("customer/clist", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            List<Map<String, String>> list = customers.get(user.id);
            return StubServer.ok(list == null ? new ArrayList<Object>() : list);
        });
        s.route("customer/cadd", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return StubServer.fail("0", "请先登录");
            }
            String name = req.get("name");
            String phone = req.get("phone");
            if (name == null || name.isEmpty() || phone == null || phone.isEmpty()) {
                return StubServer.fail("0", "姓名和手机号不能为空");
            }
            Map<String, String> customer = new LinkedHashMap<String, String>();
            customer.put("id", String.valueOf(nextId[0]++));
            customer.put("name", name);
            customer.put("phone", phone);
            customers.computeIfAbsent(user.id, k -> new ArrayList<Map<String, String>>()).add(customer);
            return StubServer.ok(customer);
        });
        s.route("customer/cdel", req -> {
            StubServer.User user = req.user();
            List<Map<String, String>> list = user == null ? null : customers.get(user.id);
            if (list == null || !list.removeIf(c -> c.get("id").equals(req.get("id")))) {
                return StubServer.fail("0", "删除失败");
            }
            return StubServer.ok(null);
        });
    }
}
