/*
 * Singleton SQLite helper for the apk patch database: it fixes the file name and version 6, and
 * exposes ProgressStore as its only table class through the getDbVersion and getTableClasses
 * overrides.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ApkPatchDatabase
        extends TableDbHelper
{
    //数据库版本
    private static final int DATABASE_VERSION = 6;
    //数据库名
    private static final String DATABASE_NAME = "tmapkpatch_sdk.db";

    private static ApkPatchDatabase instance;

    private ApkPatchDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    /**
     * A null context before the first creation returns null; once created, later contexts are
     * ignored and the first instance is kept.
     */
    public static ApkPatchDatabase getInstance(Context context)
    {
        if ((instance == null) && (context != null)) {
            instance = new ApkPatchDatabase(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        return instance;
    }

    @Override
    public int getDbVersion()
    {
        return DATABASE_VERSION;
    }

    @Override
    public Class[] getTableClasses()
    {
        return tableClasses;
    }

    private static final Class[] tableClasses = {ProgressStore.class};
}
