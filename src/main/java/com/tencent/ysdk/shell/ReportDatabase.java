/*
 * Opens the SQLite database YSDK_R at version 1 as a lazily created, process-wide singleton with a
 * single table, report_cgi, holding key, type and blob columns. Any schema version change, whether
 * up or down, drops the table and creates it again, so its stored rows are discarded.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class ReportDatabase extends DatabaseHelper {

    /**
     * volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile ReportDatabase instance;

    private ReportDatabase(Context context, String dataBase, int version) {
        super(context, dataBase, version);
    }

    public static ReportDatabase getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                // The second check inside the lock keeps two racing threads from each creating an
                // instance.
                if (instance == null) {

                    instance = new ReportDatabase(YsdkCore.getInstance().getApplication(), "YSDK_R", 1);
                }
            }
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Errors from execSQL are printed and swallowed, so a failed create leaves the database
        // without the table.
        try {
            sqLiteDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS [report_cgi] ([ _id ] INTEGER PRIMARY KEY,"
                            + "key TEXT,"
                            + "type TEXT,"
                            + "blob BLOB" + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS report_cgi");
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                          int newVersion) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS report_cgi");
            onCreate(sqLiteDatabase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
