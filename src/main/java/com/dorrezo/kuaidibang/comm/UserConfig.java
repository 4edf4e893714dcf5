/*
 * Lazily created singleton that keeps the login state in memory and holds the section list. The
 * section list is read from shared preferences on first use, falling back to Constant.DEF_SECTION,
 * and is written back only when saveSections is called. Login state comes from three fields: the
 * cookie string, the session object and the pending login parameters. loginStatus derives its
 * answer from all three.
 */
package com.dorrezo.kuaidibang.comm;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.model.LoginInfo;
import com.dorrezo.kuaidibang.model.SectionInfo;
import com.dorrezo.kuaidibang.net.param.BaseParams;

import java.util.List;

public class UserConfig {
    private static UserConfig instance;
    private static final String TAG = UserConfig.class.getSimpleName();
    private String cooker;
    private LoginInfo session;
    private LoginParams params;
    /**
     * Starting coordinates used until other code changes them.
     */
    private double latitude = 39.904965;
    private double longitude = 116.327764;
    private String street;

    private final SectionList sections;

    /**
     * Runs on the first getInstance call, so BaseApplication must already be able to return its
     * preferences by then.
     */
    private UserConfig() {
        SharedPreferences shared = BaseApplication.getApp().getShared();
        sections = new Gson().fromJson(shared.getString(Constant.SharedKey.CONFIG_SECTION, Constant.DEF_SECTION), SectionList.class);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized UserConfig getInstance() {
        if (instance == null) {
            instance = new UserConfig();
        }
        return instance;
    }

    /**
     * Clears the cookie and session but not params, so loginStatus reports LOGINING if login
     * parameters are still held.
     */
    public void unlogin() {
        cooker = null;
        setSession(null);
        Log.e(TAG, "soucheng unlogin");
    }

    /**
     * Returns the live list, so callers' edits are kept only in memory until saveSections stores
     * them.
     */
    public List<SectionInfo> getSections() {
        return sections.sectionsList;
    }

    public void saveSections() {
        SharedPreferences.Editor editor = BaseApplication.getApp().getShared().edit();

        // commit writes the preferences synchronously on the calling thread.
        editor.putString(Constant.SharedKey.CONFIG_SECTION, new Gson().toJson(sections)).commit();
    }

    public String getCooker() {
        return cooker;
    }

    public void setCooker(String cooker) {
        this.cooker = cooker;
        // Logs only whether a cookie was set, never its value.
        Log.e("UserConfig", "cooker---" + (cooker == null ? "null" : "set"));
    }

    public LoginInfo getSession() {
        return session;
    }

    public void setSession(LoginInfo session) {
        this.session = session;
    }

    public enum LoginStatus {
        UNLOGIN,
        LOGIN,
        LOGINING
    }

    /**
     * LOGIN needs both a non-empty cookie and a session; without them, held login parameters mean
     * LOGINING, and otherwise the state is UNLOGIN.
     */
    public LoginStatus loginStatus() {
        return !TextUtils.isEmpty(cooker) && session != null ? LoginStatus.LOGIN :
                params != null ? LoginStatus.LOGINING : LoginStatus.UNLOGIN;
    }

    public LoginParams getParams() {
        return params;
    }

    /**
     * Replaces any earlier parameters, which puts the state in LOGINING until a cookie and session
     * arrive or clearLoginParams is called.
     */
    public LoginParams createLogin(String userno, String pwd) {
        this.params = new LoginParams(userno, pwd);
        return params;
    }

    public void clearLoginParams() {
        this.params = null;
    }

    /**
     * Gson fills this holder by field name, so the field must stay named sectionsList to match the
     * stored JSON key.
     */
    class SectionList {
        List<SectionInfo> sectionsList;
    }

    /**
     * An inner, non-static class: each instance is tied to the UserConfig that created it, which
     * is why createLogin builds it.
     */
    public class LoginParams extends BaseParams {
        private final String tel;
        private final String pwd;

        public LoginParams(String tel, String pwd) {
            this.tel = tel;
            this.pwd = pwd;
        }

        @Override
        public String getProNo() {
            return "user/login";
        }

        @Override
        public String getUrl() {
            return "/smartCity/login";
        }

        public String getTel() {
            return tel;
        }

        public String getPwd() {
            return pwd;
        }
    }

}
