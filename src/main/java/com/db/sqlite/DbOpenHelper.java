/*
 * Creates the schema of the contacts cache the first time the file is opened: one table with text
 * columns plus a BLOB column for the head icon. SQLiteOpenHelper calls onCreate only when no
 * database file exists yet.
 */
package com.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the contact cache database and creates UserDao's table.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "contacts.db";
	private static final int DB_VERSION = 1;

	public DbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from UserDao's constants, so the DAO and the schema have to agree.
		db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_ID + " TEXT, "
				+ UserDao.COLUMN_NAME_NICK + " TEXT, " + UserDao.COLUMN_NAME_AVATAR + " TEXT, "
				+ UserDao.COLUMN_HUANXIN_ID + " TEXT, " + UserDao.COLUMN_NAME_EXPRESS + " TEXT, "
				+ UserDao.COLUMN_HEAD_URL + " TEXT, " + UserDao.COLUMN_HEAD_ICON + " BLOB)");
	}

	/**
	 * This does nothing, so raising DB_VERSION leaves an existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
