/*
 * Stores phone login results in the "phone_user_info" table through PhoneUserDbHelper, one row per
 * open_id. saveUser updates the row when hasUser finds the open_id and inserts one otherwise,
 * using toContentValues to map a PhoneUserLoginRet to columns. queryLatestUser reads back the row
 * updated most recently, through fromCursor. clearUserLogin blanks the credentials in every row.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class PhoneLoginCache extends BaseTableModel {

    private static final String TABLE_NAME = "phone_user_info";

    /**
     * A null where clause updates every row. open_id and create_at are kept, while tokens are
     * emptied, is_active becomes 0 and update_at becomes now. Returns the number of rows changed.
     */
    public static int clearUserLogin() {
        ContentValues values = new ContentValues();
        values.put("access_token", "");
        values.put("access_token_expire", 0);
        values.put("refresh_token", "");
        values.put("refresh_token_expire", 0);
        values.put("pf", "");
        values.put("pf_key", "");
        values.put("is_active", 0);
        values.put("regc", "");
        values.put("update_at", System.currentTimeMillis());

        PhoneUserDbHelper dbHelper = PhoneUserDbHelper.getInstance();
        int result = dbHelper.update(TABLE_NAME, values, null, null);
        Logger2.log("QQUserTableModel", "clearUserLoginRet rows:" + result);
        return result;
    }

    private static boolean insertUser(PhoneUserLoginRet user) {
        ContentValues values = toContentValues(user);
        PhoneUserDbHelper dbHelper = PhoneUserDbHelper.getInstance();
        long rows = dbHelper.insert(TABLE_NAME, null, values);
        // Counts as success whenever the helper returns something other than -1.
        return rows != -1;
    }

    public static boolean saveUser(PhoneUserLoginRet user) {
        // open_id is the row key, so a null user or an empty open_id is rejected before any query
        // runs.
        if (user == null || TextUtils.isEmpty(user.open_id)) {
            return false;
        }

        if (hasUser(user.open_id)) {
            return updateUser(user);
        } else {
            return insertUser(user);
        }
    }

    /**
     * True when the query returns at least one row. An exception while counting leaves the result
     * false, and the cursor is closed either way.
     */
    private static boolean hasUser(String open_id) {
        QueryBuilder query = new QueryBuilder();
        query.setTable(TABLE_NAME);
        query.setWhere(" open_id = ? ");
        query.setArgs(new String[]{
                open_id
        });
        PhoneUserDbHelper dbHelper = PhoneUserDbHelper.getInstance();
        Cursor cursor = dbHelper.query(query);
        boolean hasOpenId = false;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                hasOpenId = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasOpenId;
    }

    private static boolean updateUser(PhoneUserLoginRet user) {
        ContentValues values = toContentValues(user);
        String whereClause = " `open_id` = ? ";
        String[] whereArgs = new String[]{user.open_id};
        PhoneUserDbHelper dbHelper = PhoneUserDbHelper.getInstance();
        int rows = dbHelper.update(TABLE_NAME, values, whereClause, whereArgs);
        // True when at least one row matched the open_id.
        return rows != 0;
    }

    private static ContentValues toContentValues(PhoneUserLoginRet user) {
        ContentValues values = new ContentValues();
        BaseTableModel.putRequiredString(values, "open_id", user.open_id);
        // Empty tokens and fields are left out, so an update keeps the stored values instead of
        // blanking them.
        if (!TextUtils.isEmpty(user.getAccessToken())) {
            BaseTableModel.putString(values, "access_token", user.getAccessToken());
            BaseTableModel.putLong(values, "access_token_expire", user.getAccessExpiration());
        }
        if (!TextUtils.isEmpty(user.getRefreshToken())) {
            BaseTableModel.putString(values, "refresh_token", user.getRefreshToken());
            BaseTableModel.putLong(values, "refresh_token_expire", user.getRefreshExpiration());
        }
        if (!TextUtils.isEmpty(user.pf)) {
            BaseTableModel.putString(values, "pf", user.pf);
        }
        if (!TextUtils.isEmpty(user.pf_key)) {
            BaseTableModel.putString(values, "pf_key", user.pf_key);
        }
        // regc is written only when hasFeature returns false for the user's registration channel.
        if (!YsdkCore.getInstance().hasFeature(user.getRegChannel())) {
            BaseTableModel.putString(values, "regc", user.getRegChannel());
        }
        long created = user.create_timestamp;
        // A create_timestamp of 0 is replaced by the current time. Because create_at is always
        // put, an update also rewrites it.
        if (created == 0) {
            created = System.currentTimeMillis();
        }
        BaseTableModel.putLong(values, "create_at", created);
        BaseTableModel.putLong(values, "update_at", System.currentTimeMillis());

        // Every save marks the row active; clearUserLogin sets it back to 0.
        BaseTableModel.putLong(values, "is_active", 1);
        return values;
    }

    public static PhoneUserLoginRet queryLatestUser() {
        QueryBuilder query = new QueryBuilder();
        query.setTable(TABLE_NAME);
        // Sorting by update_at descending with a limit of 1 picks the row saved most recently.
        query.setOrderBy(" `update_at` DESC ");
        query.setLimit("1");
        PhoneUserDbHelper dbHelper = PhoneUserDbHelper.getInstance();
        Cursor cursor = dbHelper.query(query);
        PhoneUserLoginRet tokenRet = fromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return tokenRet;
    }

    private static PhoneUserLoginRet fromCursor(Cursor cursor) {
        // Never returns null: with no row or a null cursor, the caller gets an empty
        // PhoneUserLoginRet, so an empty open_id means nothing was stored.
        PhoneUserLoginRet user = new PhoneUserLoginRet();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String openid = readColumnString(cursor, "open_id");
                user.open_id = openid == null ? "" : openid;

                UserToken tokenItem = new UserToken();
                // Type 7 holds the access token and type 8 the refresh token; a null column
                // becomes "".
                tokenItem.type = 7;
                String token = readString(cursor, "access_token");
                tokenItem.value = token == null ? "" : token;
                tokenItem.expiration = readLong(cursor, "access_token_expire");
                user.token.add(tokenItem);

                tokenItem = new UserToken();
                tokenItem.type = 8;
                token = readString(cursor, "refresh_token");
                tokenItem.value = token == null ? "" : token;
                tokenItem.expiration = readLong(cursor, "refresh_token_expire");
                user.token.add(tokenItem);

                String pf = readString(cursor, "pf");
                user.pf = pf == null ? "" : pf;
                String pf_key = readString(cursor, "pf_key");
                user.pf_key = pf_key == null ? "" : pf_key;

                String regChannel = readString(cursor, "regc");
                // An empty stored regc falls back to "00000000".
                user.setRegChannel(TextUtils.isEmpty(regChannel) ? "00000000" : regChannel);

                user.create_timestamp = readLong(cursor, "create_at");
            }
        } catch (Exception e) {
            // A read error part way through returns whatever fields were already filled.
            e.printStackTrace();
        }
        return user;
    }
}
