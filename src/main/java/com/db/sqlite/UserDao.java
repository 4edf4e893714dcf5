/*
 * Table and column name constants that SQLiteUtils uses to build its insert and its query.
 */
package com.db.sqlite;

import android.content.Context;

public class UserDao {
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	/**环信id*/
	public static final String COLUMN_HUANXIN_ID = "hx_id";
    /**真实姓名*/
    public static final String COLUMN_NAME_EXPRESS = "express_name";

    /**头像链接*/
    public static final String COLUMN_HEAD_URL = "head_url";
    /**头像图片*/
    public static final String COLUMN_HEAD_ICON = "head_icon";

	/**
	 * The context argument is ignored, and since the constants are static, no instance is needed
	 * to use them.
	 */
	public UserDao(Context context){
	}
}
