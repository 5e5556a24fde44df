/*
 * Lazily created singleton helper for the "GuestUser" database at version 1, built from the app
 * context held by YsdkCore. onCreate defines guest_user_info, whose open_id is unique and
 * required. Both onUpgrade and onDowngrade drop that table and call onCreate, so any version
 * change throws away stored guest rows. SQL errors in these callbacks are printed and not passed
 * to the caller.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class GuestUserDbHelper extends DatabaseHelper {

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built helper.
     */
    private static volatile GuestUserDbHelper instance;

    private GuestUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public static GuestUserDbHelper getInstance() {
        if (null == instance) {
            synchronized (GuestUserDbHelper.class) {
                if (null == instance) {
                    // The app context is read only on this first call; later calls return the same
                    // helper.
                    instance = new GuestUserDbHelper(YsdkCore.getInstance().getAppContext(), "GuestUser", 1);
                }
            }
        }

        return instance;
    }

    /**
     * GuestUser数据库
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // IF NOT EXISTS keeps this call harmless when the table is already there, and lets the
            // drop-and-recreate paths reuse it.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS [guest_user_info] ("
                    + "[open_id] NVARCHAR(128)  UNIQUE NOT NULL,"
                    + "[pf] NVARCHAR(64)  NULL,"
                    + "[pf_key] NVARCHAR(128)  NULL,"
                    + "[regc] NVARCHAR(64)  NULL,"
                    + "[is_active] BOOLEAN  NULL,"
                    + "[create_at] TIMESTAMP  NULL,"
                    + "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL"
                    + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 降级操作，仅仅用于version 降级,如果版本数值一样或者升级，则不执行onDowngrade逻辑，
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping before onCreate means the table comes back empty.
            db.execSQL("DROP TABLE IF EXISTS guest_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 升级操作，删除旧表后重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS guest_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
