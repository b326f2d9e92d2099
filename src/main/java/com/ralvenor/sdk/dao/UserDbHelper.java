/*
 * Keeps locally remembered login accounts in one SQLite table keyed by user_id. A lazily created
 * singleton opens the database on the application context. Every public query and write is
 * synchronized on that one instance, so a read cannot run in the middle of a save. saveData
 * upserts by trying an update first and inserting only when no row matched, and readers rebuild
 * LoginInfo objects through one shared row mapper.
 */
package com.ralvenor.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralvenor.sdk.IxleRexApplication;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.dao.db.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地登录账号表，每个 user_id 一行
 */
public class UserDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "tz_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "login_info";

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built helper.
     */
    private static volatile UserDbHelper instance;

    public static UserDbHelper getInstance() {
        if (instance == null) {
            synchronized (UserDbHelper.class) {
                if (instance == null) {
                    // Prefers the application's static context and falls back to Global's; if both
                    // are null, the getApplicationContext call below throws NullPointerException.
                    Context context = IxleRexApplication.context;
                    if (context == null) {
                        context = Global.getInstance().getmContext();
                    }
                    // Holding only the application context keeps the singleton from keeping an
                    // Activity alive.
                    instance = new UserDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private UserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // login_time defaults to 0, so a row first inserted without a time reads back 0 and sorts
        // last in getList.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "user_id TEXT PRIMARY KEY, "
                + "token TEXT, "
                + "sdk TEXT, "
                + "username TEXT, "
                + "password TEXT, "
                + "nick TEXT, "
                + "login_time INTEGER DEFAULT 0, "
                + "isAccount INTEGER DEFAULT 0, "
                + "isFB INTEGER DEFAULT 0, "
                + "isGoogle INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version increase drops the table and every saved account, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 所有账号，最近登录的在前
     */
    public synchronized List<LoginInfo> getList() {
        List<LoginInfo> list = new ArrayList<>();
        // Rows with equal login_time, such as several at 0, come back in no defined order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " ORDER BY login_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                list.add(readRow(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized int getListCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // COUNT always yields one row, 0 for an empty table; the fallback only covers a cursor
            // with no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 按 user_id 取账号，没有时返回 null
     */
    public synchronized LoginInfo getAccountData(String user_id) {
        // Null returns early because binding a null argument to rawQuery throws
        // IllegalArgumentException.
        if (user_id == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE user_id = ?", new String[]{user_id});
        try {
            return cursor.moveToFirst() ? readRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 没有该 user_id 时插入；已有时更新，loginInfo 中为 null 的字段（及为 0 的 login_time）保留原值
     */
    public synchronized void saveData(LoginInfo loginInfo) {
        // A row needs a non-empty key, so null input or a null or empty user_id is dropped without
        // error.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getUser_id())) {
            return;
        }
        ContentValues values = new ContentValues();
        putIfNotNull(values, "token", loginInfo.getToken());
        putIfNotNull(values, "sdk", loginInfo.getSdk());
        putIfNotNull(values, "username", loginInfo.getUsername());
        putIfNotNull(values, "password", loginInfo.getPassword());
        putIfNotNull(values, "nick", loginInfo.getNick());
        // A time of 0 or less keeps the stored time on update; for example, saving a new token
        // with login_time 0 leaves the row's place in getList unchanged.
        if (loginInfo.getLogin_time() > 0) {
            values.put("login_time", loginInfo.getLogin_time());
        }
        // The three flags are written on every save, so an update resets to 0 any flag the caller
        // left at 0.
        values.put("isAccount", loginInfo.getIsAccount());
        values.put("isFB", loginInfo.getIsFB());
        values.put("isGoogle", loginInfo.getIsGoogle());

        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = new String[]{loginInfo.getUser_id()};
        // update returns the number of matched rows; for a first login of user_id u1 it matches
        // nothing, and the branch below inserts u1.
        int rows = db.update(TABLE, values, "user_id = ?", whereArgs);
        if (rows == 0) {
            // user_id is added only for the insert, because the update already matches it through
            // the where clause.
            values.put("user_id", loginInfo.getUser_id());
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Leaving a key out of ContentValues keeps that column's old value on update, whereas putting
     * null would clear it.
     */
    private static void putIfNotNull(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * Columns are looked up by name, so the mapper does not depend on column order under SELECT *;
     * a missing column throws IllegalArgumentException.
     */
    private static LoginInfo readRow(Cursor cursor) {
        LoginInfo info = new LoginInfo();
        info.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
        info.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
        info.setSdk(cursor.getString(cursor.getColumnIndexOrThrow("sdk")));
        info.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        info.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
        info.setNick(cursor.getString(cursor.getColumnIndexOrThrow("nick")));
        info.setLogin_time(cursor.getLong(cursor.getColumnIndexOrThrow("login_time")));
        info.setIsAccount(cursor.getInt(cursor.getColumnIndexOrThrow("isAccount")));
        info.setIsFB(cursor.getInt(cursor.getColumnIndexOrThrow("isFB")));
        info.setIsGoogle(cursor.getInt(cursor.getColumnIndexOrThrow("isGoogle")));
        return info;
    }
}
