package com.easemob.easeui.utils;

import com.easemob.easeui.domain.EaseUser;

/**
 * STAND-IN for EaseUI's user lookup (the chat UI kit is not served). Users come from a profile
 * provider the app registers; this app registers none, so no user is known.
 */
public class EaseUserUtils {

    public static EaseUser getUserInfo(String username) {
        return null;
    }
}
