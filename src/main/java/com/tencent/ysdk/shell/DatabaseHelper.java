package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's single-table databases: the subclass creates its table, this class writes
 * and reads rows. A failed write gives -1 (insert) or 0 (update, delete), a failed query null.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            Logger2.printException("YSDK_DB", e);
            return -1;
        }
    }

    public synchronized int update(String table, ContentValues values, String where, String[] whereArgs) {
        try {
            return getWritableDatabase().update(table, values, where, whereArgs);
        } catch (Exception e) {
            Logger2.printException("YSDK_DB", e);
            return 0;
        }
    }

    public synchronized int delete(String table, String where, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(table, where, whereArgs);
        } catch (Exception e) {
            Logger2.printException("YSDK_DB", e);
            return 0;
        }
    }

    public synchronized Cursor query(QueryBuilder q) {
        try {
            return getReadableDatabase().query(q.table, null, q.selection, q.selectionArgs, null, null,
                    q.orderBy, q.limit);
        } catch (Exception e) {
            Logger2.printException("YSDK_DB", e);
            return null;
        }
    }
}
