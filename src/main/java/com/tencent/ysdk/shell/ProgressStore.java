/*
 * Keeps APK patch progress in a SQLite table, one row per task, identified by old APK path, patch
 * path, new APK path and algorithm. save writes a row by trying an update on that key and
 * inserting when nothing changed, load reads the row back into a ProgressInfo, clear deletes it,
 * and deleteExpiredTasks prunes finished or stale rows. taskToValues and cursorToTask must stay in
 * step, since several columns have names unlike their fields. The table lives in the
 * ApkPatchDatabase for the stored context.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class ProgressStore implements DatabaseTable {

    public Context context;

    public ProgressStore(Context context) {
        this.context = context;
    }

    public ProgressStore() {
    }

    /**
     * Returns the number of rows updated. It returns 0 when no row matches the four key columns,
     * -1 for a null task and -2 if the update throws; save inserts on any result of zero or below.
     */
    private int updateTask(ProgressInfo task, SQLiteDatabase dateBase) {
        if (null == task) {
            return -1;
        }
        try {
            int result = dateBase.update("apkpatchtask", taskToValues(task),
                    "oldApkPath = ? and patchPath = ? and newApkPath=? and alorithms=?",
                    new String[]{task.oldApkPath, task.patchPath, task.newApkPath, task.algorithm + ""});
            if (result > 0) {
                return result;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    private ProgressInfo cursorToTask(Cursor cursor) {
        ProgressInfo sdkTask = new ProgressInfo();

        // Several columns map to fields with other names: successFileIndex to successEntryCount,
        // updateTime to createTime, successInflateCount to oldDataCount, bspatchNewPointer to
        // bspatchProgress, bspatchReadedBytes to bspatchWritten, bspatchOldPointer to bspatchRead,
        // and process to stage.
        sdkTask.oldApkPath = cursor.getString(cursor.getColumnIndex("oldApkPath"));
        sdkTask.patchPath = cursor.getString(cursor.getColumnIndex("patchPath"));
        sdkTask.newApkPath = cursor.getString(cursor.getColumnIndex("newApkPath"));
        // The algorithm is stored as text and parsed back with Short.valueOf, which throws on a
        // null or non-numeric value; load catches that and returns null.
        sdkTask.algorithm = Short.valueOf(cursor.getString(cursor.getColumnIndex("alorithms")));
        sdkTask.successEntryCount = cursor.getLong(cursor.getColumnIndex("successFileIndex"));
        sdkTask.successFilePosition = cursor.getLong(cursor.getColumnIndex("successFilePosition"));
        sdkTask.status = cursor.getInt(cursor.getColumnIndex("status"));
        sdkTask.createTime = cursor.getLong(cursor.getColumnIndex("updateTime"));

        sdkTask.deflateCount = cursor.getInt(cursor.getColumnIndex("successDeflateCount"));

        sdkTask.oldDataCount = cursor.getInt(cursor.getColumnIndex("successInflateCount"));
        sdkTask.bspatchProgress = cursor.getInt(cursor.getColumnIndex("bspatchNewPointer"));
        sdkTask.bspatchWritten = cursor.getInt(cursor.getColumnIndex("bspatchReadedBytes"));
        sdkTask.bspatchRead = cursor.getInt(cursor.getColumnIndex("bspatchOldPointer"));
        sdkTask.stage = cursor.getInt(cursor.getColumnIndex("process"));
        return sdkTask;
    }

    private ContentValues taskToValues(ProgressInfo task) {
        ContentValues values = new ContentValues();

        // Must write the same column-to-field pairs that cursorToTask reads, or saved progress
        // comes back in the wrong fields.
        values.put("oldApkPath", task.oldApkPath);
        values.put("patchPath", task.patchPath);
        values.put("newApkPath", task.newApkPath);
        // The algorithm is saved as its decimal text, matching the string used in each key lookup.
        values.put("alorithms", task.algorithm + "");
        values.put("successFileIndex", task.successEntryCount);
        values.put("successFilePosition", task.successFilePosition);
        values.put("process", task.stage);
        values.put("successDeflateCount", task.deflateCount);
        values.put("successInflateCount", task.oldDataCount);
        values.put("bspatchNewPointer", task.bspatchProgress);
        values.put("bspatchOldPointer", task.bspatchRead);
        values.put("bspatchReadedBytes", task.bspatchWritten);
        values.put("status", task.status);
        values.put("updateTime", task.createTime);

        return values;
    }

    @Override
    public void onCreate() {

    }

    public boolean save(ProgressInfo task) {
        try {
            if (null != task) {
                SQLiteDatabase dateBase = getDatabase().getWritableDatabase();
                int result = updateTask(task, dateBase);
                // An update that changed no rows or failed is followed by an insert; an exception
                // from the insert is caught and reported as false.
                if (result <= 0) {
                    dateBase.insert("apkpatchtask", null, taskToValues(task));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean clear(ApkPatchTask2 task) {
        // Deletes only when all three paths are non-empty; otherwise nothing is removed and true
        // is still returned.
        if (!TextUtils.isEmpty(task.oldApkPath)
                && !TextUtils.isEmpty(task.getPatchPath())
                && !TextUtils.isEmpty(task.newApkPath)) {
            try {
                SQLiteDatabase dateBase = getDatabase().getWritableDatabase();
                dateBase.delete("apkpatchtask", "oldApkPath = ? and patchPath = ? and newApkPath = ? and alorithms = ?", new String[]{task.oldApkPath, task.getPatchPath(), task.newApkPath, task.patchAlgorithm + ""});
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase database) {

    }

    public ProgressInfo load(ApkPatchTask2 task) {
        Cursor cursor = null;
        // Returns null when a path is empty, when no row matches, or when reading fails; only the
        // first matching row is used.
        if (!TextUtils.isEmpty(task.oldApkPath)
                && !TextUtils.isEmpty(task.getPatchPath())
                && !TextUtils.isEmpty(task.newApkPath)) {
            try {
                SQLiteDatabase dateBase = getDatabase().getReadableDatabase();
                cursor = dateBase.rawQuery("select * from apkpatchtask where oldApkPath = ? and patchPath = ? and newApkPath = ? and alorithms = ?",
                        new String[]{task.oldApkPath, task.getPatchPath(), task.newApkPath, task.patchAlgorithm + ""});
                if (cursor != null && cursor.moveToFirst()) {
                    ProgressInfo sdkTask = cursorToTask(cursor);
                    return sdkTask;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    public boolean deleteExpiredTasks() {
        long result = -1;
        try {
            StringBuilder builder = new StringBuilder();
            // Removes rows whose status is above 4 or whose updateTime is older than 30 days.
            // 30*24*60*60*1000 is 2,592,000,000 ms, which exceeds the int range, so the L suffix
            // keeps the product a long.
            builder.append("status").append(">").append(4);
            builder.append(" or ");
            builder.append("updateTime").append("<").append(System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L));
            result = getDatabase().getWritableDatabase().delete("apkpatchtask", builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        // Returns true only if at least one row was deleted, so an empty table and a failure both
        // give false.
        return result > 0;
    }

    @Override
    public void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase database) {

    }

    public TableDbHelper getDatabase() {
        return ApkPatchDatabase.getInstance(context);
    }

    @Override
    public String createTableSQL() {
        return "CREATE TABLE if not exists " + tableName() + "( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, taskId INTEGER " +
                ", oldApkPath TEXT, patchPath TEXT, successFileIndex INTEGER, alorithms TEXT, successFilePosition INTEGER " +
                ", newApkPath TEXT, status INTEGER, updateTime INTEGER, process INTEGER" +
                ", bspatchNewPointer INTEGER" +
                ", bspatchOldPointer INTEGER" +
                ", bspatchReadedBytes INTEGER" +
                ", successInflateCount INTEGER" +
                ", successDeflateCount INTEGER);";
    }

    @Override
    public String[] getAlterSQL(int oldVersion, int newVersion) {
        String[] sqls = null;
        // Only the upgrade from version 5 to 6 has statements, adding the algorithm, stage and
        // patch-progress columns; any other version pair returns null.
        if (oldVersion == 5 && newVersion == 6) {
            sqls = new String[]{
                    "ALTER TABLE apkpatchtask ADD alorithms INTEGER;",
                    "ALTER TABLE apkpatchtask ADD process INTEGER;",
                    "ALTER TABLE apkpatchtask ADD successInflateCount INTEGER;",
                    "ALTER TABLE apkpatchtask ADD successDeflateCount INTEGER;",
                    "ALTER TABLE apkpatchtask ADD bspatchNewPointer INTEGER;",
                    "ALTER TABLE apkpatchtask ADD bspatchOldPointer INTEGER;",
                    "ALTER TABLE apkpatchtask ADD bspatchReadedBytes INTEGER;"
            };
        }
        return sqls;
    }

    @Override
    public String tableName() {
        return "apkpatchtask";
    }
}
