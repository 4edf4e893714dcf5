/*
 * Lazily created singleton that writes and reads contact rows in the table named by UserDao
 * through a DbOpenHelper. Each public operation first calls initialize, which closes any open
 * database and helper and reopens a writable database from the given context, so every call starts
 * on a new connection. Insert stores two values from a PhoneModel and closes the database at once.
 * The query returns the matching display names wrapped in new PhoneModel objects. The database
 * handle is static while the helper belongs to the instance.
 */
package com.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.silent.model.PhoneModel;

import java.util.ArrayList;

/**
 * 数据库操作类
 */

public class SQLiteUtils {

    private static SQLiteUtils instance;

    private DbOpenHelper mDbHelper;
    private static SQLiteDatabase mDatabase;

    private static final String TAG = "SQLiteUtils";

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SQLiteUtils getInstance() {
        if (instance == null) {
            instance = new SQLiteUtils();
        }
        return instance;
    }

    /**
     * 初始化数据库,总是以可写方式打开
     */
    private void initialize(Context context, boolean isWritable) {

        // Closing the old handle and helper before reopening stops each call from leaving a
        // connection open; isWritable is not read.
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
            mDatabase = null;
        }

        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }

        mDbHelper = new DbOpenHelper(context);

        mDatabase = mDbHelper.getWritableDatabase();

    }

    /**
     * 插入联系列表
     */
    public boolean insertContacts(Context aContext, PhoneModel aPhoneModel) {
        if (aPhoneModel == null) {
            return false;
        }
        initialize(aContext, true);
        ContentValues values = new ContentValues();
        values.put(UserDao.COLUMN_HUANXIN_ID, aPhoneModel.getHuaxinName());
        values.put(UserDao.COLUMN_NAME_EXPRESS, aPhoneModel.getName());

        long row = mDatabase.insert(UserDao.TABLE_NAME, null, values);
        mDatabase.close();
        // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
        return row != -1;
    }

    /**
     * 根据环信id查询相应的用户信息
     */
    public ArrayList<PhoneModel> queryUserNickByHXid(Context context, String aHXid) {
        initialize(context, true);
        ArrayList<PhoneModel> phononList = new ArrayList<>();
        try {
            String mSelection = UserDao.COLUMN_HUANXIN_ID + " = ? ";
            String[] mSelectionArgs = {aHXid};
            Cursor c = mDatabase.query(UserDao.TABLE_NAME, null, mSelection, mSelectionArgs, null, null, null);
            String username;
            // moveToFirst returns false when there are no matches, and the list is then returned
            // empty.
            if (c.moveToFirst()) {
                // Rows are visited by index from 0 to getCount() - 1, for example positions 0, 1
                // and 2 for three matches.
                for (int position = 0; position < c.getCount(); position++) {
                    c.moveToPosition(position);
                    PhoneModel phoneModel = new PhoneModel();
                    username = c.getString(c.getColumnIndex(UserDao.COLUMN_NAME_EXPRESS));
                    Log.i(TAG, "username = " + username);
                    phoneModel.setName(username);
                    phononList.add(phoneModel);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phononList;
    }
}
