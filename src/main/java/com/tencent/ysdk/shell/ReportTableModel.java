/*
 * Stores lists of serializable report objects as Java-serialized blobs in the report_cgi table of
 * ReportDatabase, keyed by a type string. saveReports replaces the rows for a type by deleting
 * them and then inserting up to 20 items in one transaction. loadReports reads the rows back and
 * deserializes each one. All three methods are static synchronized, so calls from this class never
 * interleave.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends BaseTableModel {
    /**
     * reports must be non-null, because size() is called before any check. Only the first 20
     * entries are stored: with 25 items, indexes 0 to 19 are inserted and 20 to 24 are dropped. An
     * empty list or an empty type leaves the existing rows untouched.
     */
    public static synchronized void saveReports(String type, List reports) {
        int count = reports.size();
        if (count == 0) {
            return;
        }
        if (count > 20) {
            count = 20;
        }

        if (StringUtil.isEmpty(type)) {
            return;
        }

        deleteReports(type);

        SQLiteDatabase db = ReportDatabase.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // One ContentValues object is reused for every row and cleared after each item, so a
            // null entry inserts nothing and leaves no stale values behind.
            ContentValues values = new ContentValues();
            for (int i = 0; i < count; i++) {
                Serializable report = (Serializable) reports.get(i);
                if (report != null) {
                    values.put("type", type);
                    int size = 512;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                    ObjectOutputStream oos = null;
                    try {
                        oos = new ObjectOutputStream(baos);
                        oos.writeObject(report);
                    } catch (IOException e) {
                    } finally {
                        StreamUtils.closeQuietly(oos);
                        StreamUtils.closeQuietly(baos);
                    }
                    byte[] bytes = baos.toByteArray();
                    values.put("blob", bytes);
                    db.insert("report_cgi", null, values);
                }
                values.clear();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.printException("YSDK_ReportTableModel", e);
        } finally {
            // Ending without setTransactionSuccessful, as happens after an exception, rolls back
            // every insert made by this call.
            db.endTransaction();
        }
    }

    public static synchronized void deleteReports(String type) {
        if (StringUtil.isEmpty(type)) {
            return;
        }

        try {
            ReportDatabase.getInstance().delete("report_cgi", "type = ?", new String[]{type});
        } catch (Exception e) {
            Logger2.printException("YSDK_ReportTableModel", e);
        }
    }

    /**
     * Returns a synchronized list. It is empty when the type is empty, when nothing matches or
     * when the query fails. Entries that fail to deserialize are skipped, and the remaining rows
     * are still read.
     */
    public static synchronized List loadReports(String type) {
        List result = Collections.synchronizedList(new ArrayList());
        if (StringUtil.isEmpty(type)) {
            return result;
        }

        Cursor cursor = null;
        try {
            QueryBuilder builder = new QueryBuilder();
            builder.setTable("report_cgi");
            builder.setSelection("type = ?");
            builder.setSelectionArgs(new String[]{type});
            cursor = ReportDatabase.getInstance().query(builder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("blob"));
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    ObjectInputStream ois = null;
                    Serializable report = null;
                    try {
                        ois = new ObjectInputStream(bais);
                        report = (Serializable) ois.readObject();
                    } catch (Exception e) {
                    } finally {
                        StreamUtils.closeQuietly(ois);
                    }
                    StreamUtils.closeQuietly(bais);

                    if (report != null) {
                        result.add(report);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger2.printException("YSDK_ReportTableModel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
