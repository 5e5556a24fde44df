package com.tencent.ysdk.shell;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of a TableDbHelper database: its name, how it is created and how it changes from one
 * database version to the next.
 */
public interface DatabaseTable {
    String tableName();

    String createTableSQL();

    /** Called once the table has been created. */
    void onCreate();

    /** The statements that take the table from oldVersion to newVersion, or null. */
    String[] getAlterSQL(int oldVersion, int newVersion);

    void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase database);

    void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase database);
}
