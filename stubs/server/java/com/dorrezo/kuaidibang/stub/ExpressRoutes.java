package com.dorrezo.kuaidibang.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the courier-query site: company detection by waybill number
 * (/api-appajaxselectinfo-NO.html) and tracking (/api-appajaxselectcourierinfo-NO-CODE.html),
 * answered from seeded waybills.
 */
class ExpressRoutes {

    /** Waybill number → company code, name and tracking steps (time, text). */
    static final Map<String, String[]> WAYBILLS = new HashMap<String, String[]>();

    static {
        WAYBILLS.put("SF1001001001", new String[]{"shunfeng", "顺丰速运",
                "2026-12-15 09:12", "深圳宝安区已揽收", "2026-12-16 18:40", "到达北京转运中心", "2026-12-17 10:05", "已签收"});
        WAYBILLS.put("YT2002002002", new String[]{"yuantong", "圆通速递",
                "2026-12-16 08:00", "上海青浦区已揽收", "2026-12-17 07:30", "派送中"});
    }

    static void register(StubServer s) {
        s.page("/api-appajaxselectinfo-", req -> {
            String[] bill = WAYBILLS.get(number(req.path, "/api-appajaxselectinfo-"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("result", bill != null);
            if (bill != null) {
                Map<String, Object> company = new LinkedHashMap<String, Object>();
                company.put("name", bill[1]);
                company.put("exname", bill[0]);
                List<Object> data = new ArrayList<Object>();
                data.add(company);
                reply.put("data", data);
            }
            return reply;
        });
        s.page("/api-appajaxselectcourierinfo-", req -> {
            String[] parts = number(req.path, "/api-appajaxselectcourierinfo-").split("-");
            String[] bill = WAYBILLS.get(parts[0]);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            if (bill == null || parts.length < 2 || !bill[0].equals(parts[1])) {
                reply.put("success", false);
                reply.put("reason", "暂无物流信息");
                return reply;
            }
            reply.put("success", true);
            reply.put("nu", parts[0]);
            reply.put("exname", bill[0]);
            reply.put("company", bill[1]);
            List<Object> data = new ArrayList<Object>();
            for (int i = bill.length - 2; i >= 2; i -= 2) {
                Map<String, Object> step = new LinkedHashMap<String, Object>();
                step.put("time", bill[i]);
                step.put("context", bill[i + 1]);
                data.add(step);
            }
            reply.put("data", data);
            return reply;
        });
    }

    private static String number(String path, String prefix) {
        return path.substring(prefix.length(), path.length() - ".html".length());
    }
}
