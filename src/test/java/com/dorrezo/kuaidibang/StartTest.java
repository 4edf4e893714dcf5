/*
 * Checks what happens on launch. After its delay, the welcome screen leads to the guide on a fresh
 * install, or straight to the main screen when a login is stored. A newer server version brings up
 * a dialog whose button opens the download link. The login screen refuses a wrong password but
 * stores the phone, token and chat user name on success. Each test drives activities through
 * Robolectric and reads the next started intent rather than following it.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dorrezo.kuaidibang.activity.LoginActivity;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.SplashActivity;
import com.dorrezo.kuaidibang.activity.WelcomeActivity;
import com.dorrezo.kuaidibang.model.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        server();
    }

    /**
     * No login is stored, so the guide opens after the welcome delay. Three taps on its next
     * button pass its pages and open the login screen.
     */
    @Test
    public void firstLaunchShowsGuideThenLogin() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // Two seconds of looper time covers the welcome screen's delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, next);
        for (int i = 0; i < 3; i++) {
            splash.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(LoginActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void storedLoginGoesToMain() {
        // 13800000001 is a user the server holds from the start, since this test adds none.
        login("13800000001");
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogOpensAnHttpsDownloadLink() {
        // VersionInfo is reset through instance and destory both here and in the finally block, so
        // this test starts and leaves it the same way.
        VersionInfo.instance(BaseApplication.getApp(), false).destory();
        // A stored version of 1, below the server's 2, makes the update dialog appear.
        BaseApplication.getApp().getShared().edit().putInt("version", 1).commit();
        server().versionCode = 2;
        server().apkPath = "https://dl.example/app.apk";
        try {
            WelcomeActivity welcome = start(WelcomeActivity.class, null);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            // The ok button starts an intent whose data is the server's apk path.
            assertEquals("https://dl.example/app.apk", waitForStarted(welcome).getDataString());
        } finally {
            // Puts the server back to version 1 with no path, so later tests see no newer version.
            server().versionCode = 1;
            server().apkPath = null;
            VersionInfo.instance(BaseApplication.getApp(), false).destory();
        }
    }

    @Test
    public void loginRefusesWrongPasswordAndStoresTheRightOne() {
        // Relies on the server's preset user 13800000001 with password 123456.
        LoginActivity activity = start(LoginActivity.class, null);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        waitForToast("用户名或密码错误");
        // A refused login starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        // These are the same keys TestUtil.login writes.
        SharedPreferences prefs = activity.getSharedPreferences("express", Context.MODE_PRIVATE);
        assertEquals("13800000001", prefs.getString("username", null));
        assertEquals(server().userByPhone("13800000001").token, prefs.getString("token", null));
        // The chat user name is the phone number prefixed with kuaidi_kdyapp_user_.
        assertEquals("kuaidi_kdyapp_user_13800000001", prefs.getString("username_hx", null));
    }
}
