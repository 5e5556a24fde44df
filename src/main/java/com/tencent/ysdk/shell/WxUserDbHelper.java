/*
 * Lazily creates one SQLite helper for the "WXUser" database at schema version 4 and defines the
 * wx_user_info table. Any version change, up or down, drops the table and recreates it empty, so
 * stored rows do not survive a version change. Errors while creating or dropping are printed and
 * swallowed.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class WxUserDbHelper extends DatabaseHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed helper.
     */
    private static volatile WxUserDbHelper instance;

    private WxUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public static WxUserDbHelper getInstance() {
        // The outer check skips locking once the helper exists; the inner check stops two threads
        // that both saw null from building two helpers.
        if (instance == null) {
            synchronized (WxUserDbHelper.class) {
                if (instance == null) {
                    // Changing the version 4 makes the next open call onUpgrade or onDowngrade,
                    // and both discard every stored row.
                    instance = new WxUserDbHelper(YsdkCore.getInstance().getAppContext(), "WXUser", 4);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL, so a second insert with the same open_id fails under
            // SQLite's default conflict handling. update_at defaults to the insert time. IF NOT
            // EXISTS lets onCreate run even when the table already exists.
            String sql = "CREATE TABLE IF NOT EXISTS [wx_user_info] (" +
                    "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +
                    "[user_id] NVARCHAR(128)  NULL," +
                    "[access_token_expire] REAL  NULL," +
                    "[access_token] VARCHAR(256)  NULL," +
                    "[refresh_token] VARCHAR(256)  NULL," +
                    "[refresh_token_expire] REAL  NULL," +
                    "[pf] NVARCHAR(64)  NULL," +
                    "[pf_key] NVARCHAR(128)  NULL," +
                    "[regc] NVARCHAR(64)  NULL," +
                    "[nickname] NVARCHAR(64)  NULL," +
                    "[age] INTEGER  NULL," +
                    "[pictureUrl] VARCHAR(256)  NULL," +
                    "[gender] INTEGER DEFAULT '''-1''' NULL," +
                    "[country] NVARCHAR(64)  NULL," +
                    "[province] NVARCHAR(64)  NULL," +
                    "[city] NVARCHAR(64)  NULL," +
                    "[is_active] BOOLEAN  NULL," +
                    "[create_at] TIMESTAMP  NULL," +
                    "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL" +
                    ")";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            String dropTable = "DROP TABLE IF EXISTS wx_user_info";
            db.execSQL(dropTable);
            // Recreates the table with the current schema, so columns added in onCreate take
            // effect only through this drop.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            String dropTable = "DROP TABLE IF EXISTS wx_user_info";
            db.execSQL(dropTable);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
