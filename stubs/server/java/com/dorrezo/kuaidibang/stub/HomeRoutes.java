package com.dorrezo.kuaidibang.stub;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in routes of the home tab: the ad images and the latest dynamics.
 */
class HomeRoutes {

    static final List<String> ADS = new ArrayList<String>();

    static void register(final StubServer s) {
        int[] colors = {0xFB8C00, 0x43A047};
        for (int i = 0; i < colors.length; i++) {
            ADS.add("/files/ad" + (i + 1) + ".png");
            s.files.put(ADS.get(i), StubServer.placeholder(new Color(colors[i])));
        }
        s.route("homeads/list", req -> StubServer.ok(ADS));
        s.route("dongtai/hotdongtai", req -> {
            List<Object> data = new ArrayList<Object>();
            for (int i = DynamicRoutes.DYNAMICS.size() - 1; i >= 0 && data.size() < 10; i--) {
                data.add(DynamicRoutes.json(s, DynamicRoutes.DYNAMICS.get(i), req.user()));
            }
            return StubServer.ok(data);
        });
    }
}
