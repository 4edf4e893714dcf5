/*
 * Robolectric tests of registering, completing the profile and resetting a password against the
 * stub server. The verification code is read back from SmsGateway after the send button is tapped
 * and then typed in as a user would. Profile completion opens pickers for company, area and
 * branch; the pick helper starts each picker from the intent the caller asked for, taps the named
 * row and hands the result back. Each screen reached by a tap is built from the intent
 * waitForStarted returns.
 */
package com.dorrezo.kuaidibang;

import static com.dorrezo.kuaidibang.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.activity.ForgetPwdActivity;
import com.dorrezo.kuaidibang.activity.LoginActivity;
import com.dorrezo.kuaidibang.activity.MainActivity;
import com.dorrezo.kuaidibang.activity.RegistActivity;
import com.dorrezo.kuaidibang.activity.RegistPerfectActivity;
import com.dorrezo.kuaidibang.activity.ShowCompanyListActivity;
import com.dorrezo.kuaidibang.stub.SmsGateway;
import com.dorrezo.kuaidibang.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        // Reaches server() before each test, ahead of the first activity start, including in tests
        // that make no other call to it before starting one.
        server();
    }

    @Test
    public void registerThenCompleteProfileWithPickedCompanyAreaAndBranch() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_register).performClick();
        RegistActivity regist = start(RegistActivity.class, waitForStarted(login));
        String phone = "13030000001";
        type(regist, R.id.et_phone, phone);
        regist.findViewById(R.id.tv_send).performClick();
        waitForToast("短信验证码将发送至您的手机，请注意查收");
        // The code the stub sent to this phone, read back instead of received by SMS.
        type(regist, R.id.et_code, SmsGateway.lastCode(phone));
        type(regist, R.id.et_password, "abc123");
        regist.findViewById(R.id.btn_register).performClick();
        ActivityController<RegistPerfectActivity> controller =
                Robolectric.buildActivity(RegistPerfectActivity.class, waitForStarted(regist)).setup();
        StubServer.User user = server().userByPhone(phone);
        // Registering stores the server's token for the new user in the "express" preferences.
        assertEquals(user.token, regist.getSharedPreferences("express", Context.MODE_PRIVATE).getString("token", null));

        RegistPerfectActivity perfect = controller.get();
        type(perfect, R.id.et_username, "王五");
        perfect.findViewById(R.id.et_company).performClick();
        pick(perfect, "顺丰速运");
        // Pausing and resuming checks that the picked company stays in its field.
        controller.pause().resume();
        assertEquals("顺丰速运", text(perfect, R.id.et_company));

        perfect.findViewById(R.id.et_area).performClick();
        pick(perfect, "广东");
        pick(perfect, "广州");
        pick(perfect, "天河区");
        // Three picks in turn, province, city and district, and the field joins them with no
        // separators.
        assertEquals("广东广州天河区", text(perfect, R.id.et_area));

        perfect.findViewById(R.id.et_branch).performClick();
        IntentForResult branch = pick(perfect, "顺丰体育西营业部");
        // The branch picker is asked for the branches of the district picked above.
        assertEquals("10101", branch.intent.getStringExtra("KEY_DISTRICT_ID"));
        assertEquals("顺丰体育西营业部", text(perfect, R.id.et_branch));

        perfect.findViewById(R.id.btn_submit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(perfect).getComponent().getClassName());
        // Submitting stores the nickname, company and branch with the user on the server.
        assertEquals("王五", user.info.get("nickname"));
        assertEquals("顺丰速运", user.info.get("pingpai"));
        assertEquals("顺丰体育西营业部", user.info.get("wangdian"));
    }

    @Test
    public void registerRefusesWrongCodeAndKnownPhone() {
        RegistActivity regist = start(RegistActivity.class, null);
        type(regist, R.id.et_phone, "13030000002");
        type(regist, R.id.et_code, "wrong");
        type(regist, R.id.et_password, "abc123");
        regist.findViewById(R.id.btn_register).performClick();
        waitForToast("验证码错误");
        // The refused registration creates no user.
        assertNull(server().userByPhone("13030000002"));

        server().addUser("13030000003", "123456");
        type(regist, R.id.et_phone, "13030000003");
        // The code field still holds "wrong", yet the toast names the known phone.
        regist.findViewById(R.id.btn_register).performClick();
        waitForToast("该用户已注册");
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String phone = "13030000004";
        server().addUser(phone, "old123");
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, waitForStarted(login));
        type(forget, R.id.et_phone, phone);
        forget.findViewById(R.id.tv_send).performClick();
        waitForToast("短信验证码将发送至您的手机，请注意查收");
        type(forget, R.id.et_password, "new123");
        type(forget, R.id.et_code, "wrong");
        forget.findViewById(R.id.btn_ok).performClick();
        waitForToast("验证码错误");
        // The refused reset leaves the old password in place.
        assertEquals("old123", server().userByPhone(phone).password);

        type(forget, R.id.et_code, SmsGateway.lastCode(phone));
        forget.findViewById(R.id.btn_ok).performClick();
        // A successful reset returns to the login screen, where the new password works.
        login = start(LoginActivity.class, waitForStarted(forget));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "new123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    /**
     * Opens the picker the caller started, checks its loading dialog came and went, picks the row
     * named name and hands the picker's result back to the caller.
     */
    @SuppressWarnings("unchecked")
    private static IntentForResult pick(Activity caller, String name) {
        IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        // Robolectric queues a start for a result as a plain start too; this takes it off that
        // queue so a later waitForStarted sees only later starts.
        shadowOf(caller).getNextStartedActivity();
        // Cleared so the latest dialog below can only be one the picker showed.
        ShadowDialog.reset();
        Activity picker;
        try {
            picker = start((Class<Activity>) Class.forName(asked.intent.getComponent().getClassName()), asked.intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // The company picker shows no loading dialog; the others must have shown one and dismissed
        // it by the time the rows are set.
        if (!(picker instanceof ShowCompanyListActivity)) {
            assertNotNull(loading);
            assertFalse(loading.isShowing());
        }
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's view is a plain TextView; if names repeat, the last matching row is
            // taken.
            if (name.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                row = i;
            }
        }
        assertTrue(name, row >= 0);
        list.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        // A plain startActivity records a request code of -1, and such a caller gets no result
        // back.
        if (asked.requestCode >= 0) {
            shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        return asked;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
