/*
 * Stores and reads QQ users in the qq_user_info table, keyed by open id. Two kinds of record share
 * each row: login data (tokens, pf, regc) and profile data (name, gender, picture, place). Each
 * save first checks whether a row with that open id exists, then updates it or inserts a new one.
 * Reads return either the newest row by update_at or the row for a given open id, with empty
 * strings for absent values. clearLoginRet blanks the login columns in every row and keeps the
 * profile columns.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class QQUserTableModel extends BaseTableModel {
   /**
    * Only counts the matches; a null cursor or a failing getCount counts as absent, which sends a
    * save down the insert path.
    */
   private static boolean existsByOpenId(String openId) {
      boolean bRet = false;

      QueryBuilder queryBuilder = new QueryBuilder();
      queryBuilder.setTable("qq_user_info");
      queryBuilder.setSelection(" open_id = ? ");
      queryBuilder.setSelectionArgs(new String[]{openId});
      Cursor cursor = DbManager.getInstance().query(queryBuilder);
      if(cursor != null) {
         try {
            if(cursor.getCount() > 0) {
               bRet = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The close sits after the try, so it still runs when getCount throws.
      if(cursor != null) {
         cursor.close();
      }

      return bRet;
   }

   public static boolean saveLoginRet(QQUserLoginRet record) {
      // A null record or a null open id returns false without touching the table.
      if(record != null && record.open_id != null) {
         return existsByOpenId(record.open_id)?updateLoginRet(record):insertLoginRet(record);
      } else {
         return false;
      }
   }

   /**
    * Token, pf and pf_key are written only when non-empty, so an update with an empty value keeps
    * the stored column. open_id is written with putPlain and read with getPlainString, while the
    * other columns pair put with getString, and saves and reads must keep to these pairs.
    */
   private static ContentValues buildLoginValues(QQUserLoginRet record) {
      ContentValues cv = new ContentValues();
      putPlain(cv, "open_id", record.open_id);
      if(!StringUtils.isEmpty(record.accessToken)) {
         put(cv, "access_token", record.accessToken);
         // An expiry is written only together with its non-empty token.
         put(cv, "access_token_expire", record.accessTokenExpire);
      }

      if(!StringUtils.isEmpty(record.payToken)) {
         put(cv, "pay_token", record.payToken);
         put(cv, "pay_token_expire", record.payTokenExpire);
      }

      if(!StringUtils.isEmpty(record.pf)) {
         put(cv, "pf", record.pf);
      }

      if(!StringUtils.isEmpty(record.pf_key)) {
         put(cv, "pf_key", record.pf_key);
      }

      // regc is written only when the core does not report it as a feature; otherwise an update
      // keeps the stored value.
      if(!YsdkCore.getInstance().hasFeature(record.getRegChannel())) {
         put(cv, "regc", record.getRegChannel());
      }

      // A create_timestamp of 0 becomes the current time, and on update that overwrites create_at.
      // A record read back through queryLatestLoginRet carries its create_at, so saving it again
      // keeps the original time.
      long ts = record.create_timestamp == 0L?System.currentTimeMillis():record.create_timestamp;
      put(cv, "create_at", ts);
      put(cv, "update_at", System.currentTimeMillis());
      // Each login save marks the row active; clearLoginRet sets the flag back to 0.
      put(cv, "is_active", 1);
      return cv;
   }

   private static boolean insertLoginRet(QQUserLoginRet record) {
      ContentValues cv = buildLoginValues(record);
      long rowId = DbManager.getInstance().insert("qq_user_info", null, cv);
      // A row id of -1 is treated as a failed insert.
      return rowId != -1L;
   }

   private static boolean updateLoginRet(QQUserLoginRet record) {
      ContentValues cv = buildLoginValues(record);
      String where = " `open_id` = ? ";
      String[] whereArgs = new String[]{record.open_id};
      int ret = DbManager.getInstance().update("qq_user_info", cv, where, whereArgs);
      // Zero changed rows counts as failure, for example when the row vanished between the check
      // and the update.
      return ret != 0;
   }

   /**
    * After clearLoginRet, every row shares one update_at value, so this ordering no longer decides
    * which of them comes first.
    */
   public static QQUserLoginRet queryLatestLoginRet() {
      QueryBuilder queryBuilder = new QueryBuilder();
      queryBuilder.setTable("qq_user_info");
      queryBuilder.setOrderBy(" `update_at` DESC ");
      queryBuilder.setLimit("1");
      Cursor cursor = DbManager.getInstance().query(queryBuilder);
      QQUserLoginRet record = parseLoginRet(cursor);
      if(cursor != null) {
         cursor.close();
      }

      return record;
   }

   public static int clearLoginRet() {
      ContentValues cv = new ContentValues();
      cv.put("access_token", "");
      cv.put("access_token_expire", Integer.valueOf(0));
      cv.put("pay_token", "");
      cv.put("pay_token_expire", Integer.valueOf(0));
      cv.put("pf", "");
      cv.put("pf_key", "");
      cv.put("is_active", Integer.valueOf(0));
      cv.put("regc", "");
      cv.put("update_at", Long.valueOf(System.currentTimeMillis()));
      // A null where clause applies the update to every row; open_id and the profile columns stay
      // as they were.
      int rows = DbManager.getInstance().update("qq_user_info", cv, null, null);
      Logger2.debug("QQUserTableModel", "clearUserLoginRet rows:" + rows);
      return rows;
   }

   /**
    * Never returns null. With no cursor or no rows, it returns a new record with default fields,
    * so callers can tell the empty case only from the field values.
    */
   private static QQUserLoginRet parseLoginRet(Cursor cursor) {
      QQUserLoginRet record = new QQUserLoginRet();
      if(cursor == null) {
         return record;
      } else {
         try {
            if(cursor.getCount() <= 0) {
               return record;
            }

            cursor.moveToFirst();
            String ex = getPlainString(cursor, "open_id");
            record.open_id = ex == null?"":ex;
            ex = getString(cursor, "access_token");
            record.accessToken = ex == null?"":ex;
            record.accessTokenExpire = getLong(cursor, "access_token_expire");
            ex = getString(cursor, "pay_token");
            record.payToken = ex == null?"":ex;
            record.payTokenExpire = getLong(cursor, "pay_token_expire");
            ex = getString(cursor, "pf");
            record.pf = ex == null?"":ex;
            ex = getString(cursor, "pf_key");
            record.pf_key = ex == null?"":ex;
            ex = getString(cursor, "regc");
            // A missing or empty regc becomes "00000000".
            record.setRegChannel(TextUtils.isEmpty(ex)?"00000000":ex);
            record.create_timestamp = getLong(cursor, "create_at");
         } catch (Exception e) {
            e.printStackTrace();
         }

         return record;
      }
   }

   /**
    * Follows the same exists, then update or insert, flow as saveLoginRet, on the same rows.
    */
   public static boolean savePersonInfo(PersonAvatarInfo record) {
      Logger2.debug("QQUserTableModel", "savePersonInfo:");
      if(record != null && record.openId != null) {
         return existsByOpenId(record.openId)?updatePersonInfo(record):insertPersonInfo(record);
      } else {
         return false;
      }
   }

   /**
    * Only non-empty profile fields are written. Both timestamps are set to now, so a profile
    * update overwrites create_at and moves the row to the top for queryLatestLoginRet.
    */
   private static ContentValues buildPersonValues(PersonAvatarInfo record) {
      ContentValues cv = new ContentValues();
      putPlain(cv, "open_id", record.openId);
      if(!StringUtils.isEmpty(record.userId)) {
         put(cv, "user_id", record.userId);
      }

      if(!StringUtils.isEmpty(record.gender)) {
         put(cv, "gender", record.gender);
      }

      if(!StringUtils.isEmpty(record.nickName)) {
         put(cv, "nickname", record.nickName);
      }

      if(!StringUtils.isEmpty(record.pictureUrl)) {
         put(cv, "pictureUrl", record.pictureUrl);
      }

      if(!StringUtils.isEmpty(record.country)) {
         put(cv, "country", record.country);
      }

      if(!StringUtils.isEmpty(record.province)) {
         put(cv, "province", record.province);
      }

      if(!StringUtils.isEmpty(record.city)) {
         put(cv, "city", record.city);
      }

      put(cv, "create_at", System.currentTimeMillis());
      put(cv, "update_at", System.currentTimeMillis());
      return cv;
   }

   private static boolean updatePersonInfo(PersonAvatarInfo record) {
      Logger2.debug("QQUserTableModel", "updateUserPersonInfo:");
      ContentValues cv = buildPersonValues(record);
      String where = " `open_id` = ? ";
      String[] whereArgs = new String[]{record.openId};
      int ret = DbManager.getInstance().update("qq_user_info", cv, where, whereArgs);
      return ret != 0;
   }

   /**
    * A row created here gets no login columns and no is_active value.
    */
   private static boolean insertPersonInfo(PersonAvatarInfo record) {
      Logger2.debug("QQUserTableModel", "insertUserPersonInfo:");
      ContentValues cv = buildPersonValues(record);
      long rowId = DbManager.getInstance().insert("qq_user_info", null, cv);
      return rowId != -1L;
   }

   /**
    * A null or unknown open id yields a default PersonAvatarInfo, not null.
    */
   public static PersonAvatarInfo queryPersonInfo(String openId) {
      QueryBuilder queryBuilder = new QueryBuilder();
      queryBuilder.setTable("qq_user_info");
      queryBuilder.setSelection(" `open_id` = ? ");
      queryBuilder.setSelectionArgs(new String[]{openId});
      queryBuilder.setLimit("1");
      Cursor cursor = DbManager.getInstance().query(queryBuilder);
      PersonAvatarInfo personAvatarInfo = parsePersonInfo(cursor);
      if(cursor != null) {
         cursor.close();
      }

      return personAvatarInfo;
   }

   private static PersonAvatarInfo parsePersonInfo(Cursor cursor) {
      PersonAvatarInfo personAvatarInfo = new PersonAvatarInfo();
      if(cursor == null) {
         return personAvatarInfo;
      } else {
         if(cursor.getCount() != 0) {
            try {
               cursor.moveToFirst();
               String ex = getPlainString(cursor, "open_id");
               personAvatarInfo.openId = ex == null?"":ex;
               ex = getString(cursor, "user_id");
               personAvatarInfo.userId = ex == null?"":ex;
               ex = getString(cursor, "nickname");
               personAvatarInfo.nickName = ex == null?"":ex;
               ex = getString(cursor, "gender");
               personAvatarInfo.gender = ex == null?"":ex;
               ex = getString(cursor, "pictureUrl");
               // The picture is set through updatePicture with the QQ platform rather than by
               // assigning a field.
               personAvatarInfo.updatePicture(ePlatform.QQ, ex == null?"":ex);
               ex = getString(cursor, "country");
               personAvatarInfo.country = ex == null?"":ex;
               ex = getString(cursor, "province");
               personAvatarInfo.province = ex == null?"":ex;
               ex = getString(cursor, "city");
               personAvatarInfo.city = ex == null?"":ex;
            } catch (Exception e) {
               // The exception is logged and the partly filled object is still returned.
               Logger2.debug("QQUserTableModel", e);
            }
         }

         return personAvatarInfo;
      }
   }
}
