/*
 * Every method opens the writable database through WxUserDbHelper, catches any exception, logs it
 * and returns null, false or 0. Rows are matched by open_id with an update-then-insert pattern.
 * Login columns (tokens, pf, is_active) and profile columns (user_id, gender, picture, location)
 * are written by separate methods, and each keeps the other's columns. update_at is in
 * milliseconds from System.currentTimeMillis, and it orders the rows when the last login is
 * chosen.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;

/**
 * The wx_user_info table of the "WXUser" database: one row per WeChat open id with its tokens
 * (expiries in epoch seconds) and the profile from /relation/wx_userinfo.
 */
public class UserInfoManager {
    private static final String TABLE = "wx_user_info";

    private UserInfoManager() {
    }

    private static SQLiteDatabase db() {
        return WxUserDbHelper.getInstance().getWritableDatabase();
    }

    /**
     * A NULL column comes back as "", so string fields read here are never null. A missing column
     * throws, and the caller's catch turns that into a null result.
     */
    private static String str(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    /**
     * The active record updated last, or null when none is stored.
     */
    public static WxUserLoginRet loadLastLoginRet() {
        Cursor cursor = null;
        try {
            // Active rows are sorted newest first with a limit of 1, so if several rows were
            // marked active, the most recently updated one wins.
            cursor = db().query(TABLE, null, "is_active = ?", new String[]{"1"}, null, null,
                    "update_at DESC", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            WxUserLoginRet ret = new WxUserLoginRet();
            ret.open_id = str(cursor, "open_id");
            ret.accessToken = str(cursor, "access_token");
            ret.accessTokenExpire = cursor.getLong(cursor.getColumnIndexOrThrow("access_token_expire"));
            ret.refreshToken = str(cursor, "refresh_token");
            ret.refreshTokenExpire = cursor.getLong(cursor.getColumnIndexOrThrow("refresh_token_expire"));
            ret.pf = str(cursor, "pf");
            ret.pf_key = str(cursor, "pf_key");
            ret.setRegChannel(str(cursor, "regc"));
            ret.nickName = str(cursor, "nickname");
            // Both name fields are filled so readers of either one get the nickname.
            ret.nick_name = ret.nickName;
            ret.create_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("create_at"));
            ret.update_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("update_at"));
            return ret;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_WX", "loadLastLoginRet " + e);
            return null;
        } finally {
            // The cursor is closed on every path, including the early null return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the record as the only active one, keeping the row's profile columns.
     */
    public static boolean saveLoginRecord(WxUserLoginRet ret) {
        // Without an open id there is no row to match, so nothing is written.
        if (ret == null || StringUtils.isEmpty(ret.open_id)) {
            return false;
        }
        try {
            SQLiteDatabase db = db();
            ContentValues inactive = new ContentValues();
            inactive.put("is_active", 0);
            // Every row is first marked inactive, so after the save only this record's row is
            // active.
            db.update(TABLE, inactive, null, null);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("access_token", ret.accessToken);
            values.put("access_token_expire", ret.accessTokenExpire);
            values.put("refresh_token", ret.refreshToken);
            values.put("refresh_token_expire", ret.refreshTokenExpire);
            values.put("pf", ret.pf);
            values.put("pf_key", ret.pf_key);
            values.put("regc", ret.getRegChannel());
            values.put("nickname", ret.nickName);
            values.put("is_active", 1);
            values.put("update_at", now);
            // An existing row is updated in place; its profile columns are not in values, so they
            // stay as they were.
            if (db.update(TABLE, values, "open_id = ?", new String[]{ret.open_id}) > 0) {
                return true;
            }
            // Only a new row gets open_id and create_at; a record with create_timestamp 0 takes
            // the current time.
            values.put("open_id", ret.open_id);
            values.put("create_at", ret.create_timestamp > 0 ? ret.create_timestamp : now);
            // insert returns -1 on failure, which maps to false.
            return db.insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_WX", "saveLoginRecord " + e);
            return false;
        }
    }

    /**
     * Logout: every row loses its tokens and its active mark; the profiles stay. Returns the rows
     * cleared.
     */
    public static int clearLoginRecords() {
        try {
            ContentValues values = new ContentValues();
            values.put("access_token", "");
            values.put("access_token_expire", 0);
            values.put("refresh_token", "");
            values.put("refresh_token_expire", 0);
            values.put("is_active", 0);
            values.put("update_at", System.currentTimeMillis());
            // With no where clause, this clears every row; with three stored users it returns 3,
            // even if only one was active.
            return db().update(TABLE, values, null, null);
        } catch (Exception e) {
            Logger2.error("YSDK_USER_WX", "clearLoginRecords " + e);
            return 0;
        }
    }

    public static PersonInfo getPersonInfo(String openId) {
        Cursor cursor = null;
        try {
            cursor = db().query(TABLE, null, "open_id = ?", new String[]{openId}, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The result is built as a PersonAvatarInfo, and its picture is set through
            // updatePicture for the WX platform rather than by a plain field.
            PersonAvatarInfo info = new PersonAvatarInfo();
            info.openId = str(cursor, "open_id");
            info.userId = str(cursor, "user_id");
            info.nickName = str(cursor, "nickname");
            info.gender = str(cursor, "gender");
            info.updatePicture(ePlatform.WX, str(cursor, "pictureUrl"));
            info.country = str(cursor, "country");
            info.province = str(cursor, "province");
            info.city = str(cursor, "city");
            return info;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_WX", "getPersonInfo " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the profile the server gave on the user's row, creating the row when it is missing.
     */
    public static boolean updateUserInfo(PersonAvatarInfo info) {
        if (info == null || StringUtils.isEmpty(info.openId)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", info.userId);
            values.put("nickname", info.nickName);
            values.put("gender", info.gender);
            values.put("pictureUrl", info.pictureUrl);
            values.put("country", info.country);
            values.put("province", info.province);
            values.put("city", info.city);
            // update_at also moves on a profile update, which can change which active row
            // loadLastLoginRet picks.
            values.put("update_at", System.currentTimeMillis());
            // Only profile columns are written here, so the tokens and the active mark of an
            // existing row are kept.
            if (db().update(TABLE, values, "open_id = ?", new String[]{info.openId}) > 0) {
                return true;
            }
            values.put("open_id", info.openId);
            // A row created only for a profile is inactive, so loadLastLoginRet never returns it
            // as a login.
            values.put("is_active", 0);
            return db().insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            Logger2.error("YSDK_USER_WX", "updateUserInfo " + e);
            return false;
        }
    }
}
