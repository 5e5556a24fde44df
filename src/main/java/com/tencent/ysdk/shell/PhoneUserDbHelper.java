/*
 * Lazily creates one SQLite helper for the "PhoneUser" database, version 1, which holds
 * phone_user_info rows keyed by a unique open_id with tokens, expiries and platform fields.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class PhoneUserDbHelper extends DatabaseHelper {

    private static volatile PhoneUserDbHelper instance;

    private PhoneUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Double-checked locking on the volatile field builds the helper once; it takes YsdkCore's app
     * context at that first call, so a later context change does not reach it.
     */
    public static PhoneUserDbHelper getInstance() {
        if (instance == null) {
            synchronized (PhoneUserDbHelper.class) {
                if (instance == null) {
                    instance = new PhoneUserDbHelper(YsdkCore.getInstance().getAppContext(),
                            "PhoneUser", 1);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this run without failing on a database that already has the
            // table.
            db.execSQL("CREATE TABLE IF NOT EXISTS [phone_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[user_id] NVARCHAR(128)  NULL,[access_token_expire] REAL  NULL,[access_token] VARCHAR(256)  NULL,[refresh_token] VARCHAR(256)  NULL,[refresh_token_expire] REAL  NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int i, int i1) {
        try {
            // Any version change in either direction drops the table and recreates it empty,
            // discarding all stored phone users; failures are only printed.
            db.execSQL("DROP TABLE IF EXISTS phone_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS phone_user_info");
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
