package com.tencent.ysdk.shell;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.YSDKInitProvider;

/**
 * The QQ users' database ("QQUser"): one row per open_id in qq_user_info, holding the login
 * tokens and the profile QQUserTableModel saves.
 */
public class DbManager extends DatabaseHelper {
    private static volatile DbManager instance;

    private DbManager() {
        super(YSDKInitProvider.getApplicationContext(), "QQUser", 1);
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [qq_user_info] ("
                + "[open_id] NVARCHAR(128) UNIQUE NOT NULL,"
                + "[access_token] VARCHAR(256) NULL,"
                + "[access_token_expire] REAL NULL,"
                + "[pay_token] VARCHAR(256) NULL,"
                + "[pay_token_expire] REAL NULL,"
                + "[pf] NVARCHAR(64) NULL,"
                + "[pf_key] NVARCHAR(128) NULL,"
                + "[regc] NVARCHAR(64) NULL,"
                + "[user_id] NVARCHAR(128) NULL,"
                + "[nickname] NVARCHAR(64) NULL,"
                + "[gender] NVARCHAR(16) NULL,"
                + "[pictureUrl] VARCHAR(256) NULL,"
                + "[country] NVARCHAR(64) NULL,"
                + "[province] NVARCHAR(64) NULL,"
                + "[city] NVARCHAR(64) NULL,"
                + "[is_active] BOOLEAN NULL,"
                + "[create_at] TIMESTAMP NULL,"
                + "[update_at] TIMESTAMP NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS qq_user_info");
        onCreate(db);
    }
}
