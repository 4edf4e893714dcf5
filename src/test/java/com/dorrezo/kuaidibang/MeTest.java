/*
 * Exercises the Me tab and the screens it leads to: profile display and editing, level and rules,
 * password change, feedback, avatar upload through album and crop, the form with cascading region
 * pickers, the update check on the about screen, logout, and cache clearing. Most tests register
 * their own phone on the stub server and log in. Results are then checked on screen or in the
 * stub's User.info map, its files, or FeedbackBox. Screens are chained by starting the next
 * activity with the intent the previous one started. Picker and crop answers are injected with
 * receiveResult.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.AboutActivity;
import com.dorrezo.kuaidibang.activity.EditPasswordActivity;
import com.dorrezo.kuaidibang.activity.EditPersonMsgActivity;
import com.dorrezo.kuaidibang.activity.FeedbackActivity;
import com.dorrezo.kuaidibang.activity.FilloutFormActivity;
import com.dorrezo.kuaidibang.activity.LevelRulesActivity;
import com.dorrezo.kuaidibang.activity.LoginActivity;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.MyLevelActivity;
import com.dorrezo.kuaidibang.activity.MyWalletActivity;
import com.dorrezo.kuaidibang.activity.ShowCompanyListActivity;
import com.dorrezo.kuaidibang.activity.SetActivity;
import com.dorrezo.kuaidibang.activity.ShowWebActivity;
import com.dorrezo.kuaidibang.activity.WelcomeActivity;
import com.dorrezo.kuaidibang.comm.Preference;
import com.dorrezo.kuaidibang.model.VersionInfo;
import com.dorrezo.kuaidibang.stub.FeedbackBox;
import com.dorrezo.kuaidibang.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void meTabShowsUserOpensScreensAndReloadsAfterSave() {
        // The pingpai field is what the tab must show as the company.
        server().addUser("13040000001", "123456").info.put("pingpai", "顺丰速运");
        login("13040000001");
        MainActivity main = meTab();
        waitFor(() -> "13040000001".equals(text(main, R.id.tv_name)));
        assertEquals("顺丰速运", text(main, R.id.tv_company));
        // No dengji is set for this user, and the tab still shows the level-1 label.
        assertEquals("1级快递员", text(main, R.id.tv_level));

        main.findViewById(R.id.rl_wallet).performClick();
        assertEquals(MyWalletActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        main.findViewById(R.id.rl_fillout_form).performClick();
        // The form is started with the user name as extra; with no nickname set this is the phone
        // number shown as the name.
        assertEquals("13040000001", waitForStarted(main).getStringExtra("KEY_USER_NAME"));

        main.findViewById(R.id.rl_edit).performClick();
        Intent edit = waitForStarted(main);
        assertEquals("顺丰速运", edit.getStringExtra("company"));
        EditPersonMsgActivity profile = start(EditPersonMsgActivity.class, edit);
        type(profile, R.id.et_username, "赵六");
        profile.findViewById(R.id.tv_save).performClick();
        waitForToast("保存成功");
        // The Me tab is still open and must pick up the saved name without being restarted.
        waitFor(() -> "赵六".equals(text(main, R.id.tv_name)));
    }

    @Test
    public void levelShowsUserLevelAndRules() {
        StubServer.User user = server().addUser("13040000002", "123456");
        user.info.put("dengji", "2");
        user.info.put("jifen", "150");
        login("13040000002");
        MainActivity main = meTab();
        waitFor(() -> "2级快递员".equals(text(main, R.id.tv_level)));
        main.findViewById(R.id.rl_level).performClick();
        MyLevelActivity level = start(MyLevelActivity.class, waitForStarted(main));
        assertEquals("2级快递员", text(level, R.id.tv_dengji));
        assertEquals("4级", text(level, R.id.tv_right_level));
        level.findViewById(R.id.rl_level_rules).performClick();
        LevelRulesActivity rules = start(LevelRulesActivity.class, waitForStarted(level));
        assertEquals("积分：150", text(rules, R.id.tv_jifen));
        // With 150 points and 50 still missing, the next level starts at 200 points for this
        // level-2 user.
        assertEquals("距下一级还差50积分", text(rules, R.id.tv_next));
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        server().addUser("13040000003", "123456");
        login("13040000003");
        EditPasswordActivity activity = start(EditPasswordActivity.class, null);
        type(activity, R.id.et_old_password, "654321");
        type(activity, R.id.et_new_password, "abcdef");
        type(activity, R.id.et_confirm_password, "abcdeg");
        activity.findViewById(R.id.btn_ok).performClick();
        // The mismatch toast is read at once, without waiting, because it must be raised locally
        // before any request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_confirm_password, "abcdef");
        activity.findViewById(R.id.btn_ok).performClick();
        // The confirm now matches, but the old password is wrong, so the failure comes back from
        // the server and has to be waited for.
        waitForToast("修改密码失败");

        type(activity, R.id.et_old_password, "123456");
        activity.findViewById(R.id.btn_ok).performClick();
        waitForToast("修改密码成功");
        assertTrue(activity.isFinishing());
        // On success the new password is also written to the "express" preferences under
        // "password".
        assertEquals("abcdef", activity.getSharedPreferences("express", Context.MODE_PRIVATE).getString("password", null));

        // Logging in with the new password must reach MainActivity, which proves the server stored
        // the change.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_phone, "13040000003");
        type(login, R.id.et_password, "abcdef");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        server().addUser("13040000004", "123456");
        login("13040000004");
        FeedbackActivity activity = start(FeedbackActivity.class, null);
        // Whitespace only counts as empty content.
        type(activity, R.id.et_content, "   ");
        activity.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请填写反馈建议", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_content, " 派件提醒太少了 ");
        // The counter counts the raw text including the two spaces (7 characters + 2 = 9). The
        // stored feedback on the last line is the trimmed 7 characters.
        assertEquals("9", text(activity, R.id.tv_num));
        activity.findViewById(R.id.confirm_btn).performClick();
        waitForToast("提交成功！感谢您的宝贵建议");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("派件提醒太少了"), FeedbackBox.of("13040000004"));
    }

    @Test
    public void avatarFromAlbumIsStoredByServer() {
        StubServer.User user = server().addUser("13040000005", "123456");
        login("13040000005");
        EditPersonMsgActivity activity = start(EditPersonMsgActivity.class, new Intent());
        activity.findViewById(R.id.iv_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        // The album button's action is posted to the main looper, so it is idled before the pick
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album returns a content URI, which makes the screen ask for a crop; the crop then
        // returns a 250x250 bitmap in the "data" extra.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        waitForToast("图片上传成功");
        String photo = user.info.get("photo");
        // Both photo fields must name the same uploaded file, and the stub's files map must hold
        // non-empty bytes for it.
        assertEquals(photo, user.info.get("photo_small"));
        assertTrue(server().files.get(photo).length > 0);
    }

    @Test
    public void filloutFormSavesAndKeepsValues() {
        StubServer.User user = server().addUser("13040000006", "123456");
        login("13040000006");
        FilloutFormActivity form = start(FilloutFormActivity.class, new Intent().putExtra("KEY_USER_NAME", "孙七"));
        assertEquals("孙七", text(form, R.id.ed_realname));
        // Picking a booth before the province, city, district and company are filled is refused.
        form.selectBooth(null);
        assertEquals("请先将省市区公司信息填写", ShadowToast.getTextOfLatestToast());
        form.selectProvince(null);
        picked(form, new Intent().putExtra("KEY_PROVINCE_ID", "1").putExtra("KEY_PROVINCE", "广东"));
        form.selectCity(null);
        picked(form, new Intent().putExtra("KEY_CITY_ID", "101").putExtra("KEY_CITY", "广州"));
        form.selectDistrict(null);
        picked(form, new Intent().putExtra("KEY_DISTRICT_ID", "10101").putExtra("KEY_DISTRICT", "天河区"));
        // Choosing a different province must clear both the city and the district chosen for the
        // old one.
        form.selectProvince(null);
        picked(form, new Intent().putExtra("KEY_PROVINCE_ID", "2").putExtra("KEY_PROVINCE", "浙江"));
        assertEquals("", text(form, R.id.tv_city));
        assertEquals("", text(form, R.id.tv_district));
        form.findViewById(R.id.rl_company).performClick();
        IntentForResult company = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ShowCompanyListActivity.class.getName(), company.intent.getComponent().getClassName());
        // The company picker answers with result code 1000, not RESULT_OK.
        shadowOf(form).receiveResult(company.intent, 1000,
                new Intent().putExtra("KEY_COMPANY", "中通快递").putExtra("companytype", "zhongtong"));
        type(form, R.id.ed_booth, "中通天河网点");
        form.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous and the form finishes when it is done.
        waitFor(form::isFinishing);
        assertEquals("孙七", user.info.get("nickname"));
        assertEquals("中通快递", user.info.get("pingpai"));
        assertEquals("中通天河网点", user.info.get("wangdian"));
        // A new form opened without extras must reload the saved values. The district stays empty
        // because it was cleared when the province changed.
        FilloutFormActivity again = start(FilloutFormActivity.class, new Intent());
        assertEquals("中通快递", text(again, R.id.tv_my_company));
        assertEquals("中通天河网点", text(again, R.id.ed_booth));
        assertEquals("浙江", text(again, R.id.tv_province));
        assertEquals("", text(again, R.id.tv_district));
    }

    @Test
    public void aboutOffersUpdateOnlyForNewerServerVersion() {
        // destory drops the cached VersionInfo instance so the about screen runs a fresh check
        // against the stub.
        VersionInfo.instance(BaseApplication.getApp(), false).destory();
        AboutActivity about = start(AboutActivity.class, null);
        waitFor(() -> "检查更新".equals(text(about, R.id.tv_version)));
        // The server version is raised only inside try; finally puts it back to 1 so other tests
        // see no update even if the wait times out.
        server().versionCode = 2;
        try {
            about.findViewById(R.id.rl_about_us).performClick();
            waitFor(() -> "有新版本，点击更新".equals(text(about, R.id.tv_version)));
        } finally {
            server().versionCode = 1;
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.version_new_image).getVisibility());
        // Once an update is known, the same row opens the download instead of checking again.
        about.findViewById(R.id.rl_about_us).performClick();
        Intent download = waitForStarted(about);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // A relative download path is joined to the server URL.
        assertEquals(server().url() + "/files/app.apk", download.getDataString());
        // The cached update result is dropped so it does not carry into later tests.
        VersionInfo.instance(about, false).destory();

        about.findViewById(R.id.rl_view_homepage).performClick();
        ShowWebActivity web = start(ShowWebActivity.class, waitForStarted(about));
        assertEquals("访问官网", text(web, R.id.tv_title));
        assertEquals("http://www.courier-site.example",
                shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsAFailedCheckAsNoUpdateAndOpensAnHttpsLink() {
        VersionInfo.instance(BaseApplication.getApp(), false).destory();
        // A server version of 0 makes the check fail with a toast, and the label stays on the
        // plain check text.
        server().versionCode = 0;
        try {
            AboutActivity about = start(AboutActivity.class, null);
            waitForToast("检查更新失败");
            assertEquals("检查更新", text(about, R.id.tv_version));
            server().versionCode = 2;
            // An absolute apkPath must be opened unchanged, without being joined to the server
            // URL.
            server().apkPath = "https://dl.example/app.apk";
            about.findViewById(R.id.rl_about_us).performClick();
            waitFor(() -> "有新版本，点击更新".equals(text(about, R.id.tv_version)));
            about.findViewById(R.id.rl_about_us).performClick();
            assertEquals("https://dl.example/app.apk", waitForStarted(about).getDataString());
        } finally {
            server().versionCode = 1;
            server().apkPath = null;
            VersionInfo.instance(BaseApplication.getApp(), false).destory();
        }
    }

    @Test
    public void logOutThenRelaunchLandsOnLogin() {
        server().addUser("13040000007", "123456");
        login("13040000007");
        // isFirstLoad is set to false before the relaunch, and that relaunch is expected to reach
        // the login screen.
        Preference.putBoolean("isFirstLoad", false);
        MainActivity main = meTab();
        main.findViewById(R.id.rl_set).performClick();
        SetActivity set = start(SetActivity.class, waitForStarted(main));
        set.findViewById(R.id.btn_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent login = waitForStarted(set);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK means the login screen replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // The welcome screen moves on only after a delay, so the looper is advanced by 2 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void settingsShowAndClearCache() throws Exception {
        File cached = new File(BaseApplication.getApp().getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        // 2048 bytes are shown as "2.0KB" (2048 / 1024); after clearing, the file is gone and
        // "0.0KB" is shown.
        Files.write(cached.toPath(), new byte[2048]);
        SetActivity set = start(SetActivity.class, null);
        assertEquals("2.0KB", text(set, R.id.tv_cache_size));
        set.findViewById(R.id.rl_cache_clear).performClick();
        assertFalse(cached.exists());
        assertEquals("0.0KB", text(set, R.id.tv_cache_size));
    }

    /**
     * Checking the radio button alone does not switch the fragment until the main looper has run.
     */
    private static MainActivity meTab() {
        MainActivity main = start(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).check(R.id.rb_me);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Hands the picker the form started the given result. */
    private static void picked(FilloutFormActivity form, Intent data) {
        // Consumes the next pending startActivityForResult intent and answers it with RESULT_OK.
        // It must follow each select call, or it answers the wrong picker.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
