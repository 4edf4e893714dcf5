package com.dorrezo.kuaidibang;

import com.android.volley.RequestQueue;
import com.obsarix.volley.BDVolleyHttp;

import java.lang.reflect.Field;

/**
 * The app as the tests run it (robolectric.properties). Robolectric ends every test with
 * onTerminate; the requests still under way are cancelled there, so that their replies are
 * dropped instead of reaching the next test's main looper.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onTerminate() {
        try {
            Field queue = BDVolleyHttp.class.getDeclaredField("sQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
