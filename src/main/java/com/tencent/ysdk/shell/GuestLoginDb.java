package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The guest_user_info table of the "GuestUser" database: the last guest login is kept there so
 * the next guest login reuses its open id and reg channel.
 */
public class GuestLoginDb {
    private static final String TABLE = "guest_user_info";

    private GuestLoginDb() {
    }

    /**
     * The newest stored record with ret 0, or an empty record (ret 1) when none is stored; null
     * only when the database cannot be read.
     */
    public static ExtendedLoginRet readLastLoginRet() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GuestUserDbHelper.getInstance().getReadableDatabase();
            cursor = db.query(TABLE, null, "is_active = ?", new String[]{"1"}, null, null,
                    "update_at DESC", "1");
            ExtendedLoginRet ret = new ExtendedLoginRet();
            if (cursor.moveToFirst()) {
                ret.ret = 0;
                ret.flag = 0;
                ret.open_id = cursor.getString(cursor.getColumnIndexOrThrow("open_id"));
                ret.pf = cursor.getString(cursor.getColumnIndexOrThrow("pf"));
                ret.pf_key = cursor.getString(cursor.getColumnIndexOrThrow("pf_key"));
                ret.setRegChannel(cursor.getString(cursor.getColumnIndexOrThrow("regc")));
                ret.create_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("create_at"));
                ret.update_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("update_at"));
            }
            return ret;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_GUEST", "readLastLoginRet " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the record as the only active one; a record with an empty open id is not stored.
     */
    public static boolean saveLoginRet(ExtendedLoginRet ret) {
        if (ret == null || StringUtils.isEmpty(ret.open_id)) {
            return false;
        }
        try {
            SQLiteDatabase db = GuestUserDbHelper.getInstance().getWritableDatabase();
            ContentValues inactive = new ContentValues();
            inactive.put("is_active", 0);
            db.update(TABLE, inactive, null, null);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("open_id", ret.open_id);
            values.put("pf", ret.pf);
            values.put("pf_key", ret.pf_key);
            values.put("regc", ret.getRegChannel());
            values.put("is_active", 1);
            values.put("create_at", ret.create_timestamp > 0 ? ret.create_timestamp : now);
            values.put("update_at", now);
            return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_GUEST", "saveLoginRet " + e);
            return false;
        }
    }

    public static int deleteAll() {
        try {
            return GuestUserDbHelper.getInstance().getWritableDatabase().delete(TABLE, null, null);
        } catch (Exception e) {
            Logger2.error("YSDK_USER_GUEST", "deleteAll " + e);
            return 0;
        }
    }
}
