/*
 * Static helpers that put values into ContentValues and read columns back from a Cursor by name.
 * The put and read names are aliases of one another. Only putRequiredString changes its input.
 */
package com.tencent.ysdk.shell;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Column helpers of the table models (QQ users, phone users, reports). Values are stored as
 * given; a column the cursor lacks reads as null (strings) or 0 (numbers).
 */
public class BaseTableModel {

    /**
     * The overloads map to ContentValues.put, so an int column and a long column are stored as
     * Integer and Long.
     */
    public static void put(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    public static void put(ContentValues values, String key, int value) {
        values.put(key, value);
    }

    public static void put(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    public static void putString(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    public static void putLong(ContentValues values, String key, long value) {
        values.put(key, value);
    }

    public static void putPlain(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    /** For NOT NULL columns: null is stored as "". */
    public static void putRequiredString(ContentValues values, String key, String value) {
        // E.g. a null phone number is stored as "" and reads back as "", not null.
        values.put(key, value == null ? "" : value);
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for an unknown column name, which returns null here rather than
        // throwing.
        return index < 0 ? null : cursor.getString(index);
    }

    public static String getPlainString(Cursor cursor, String column) {
        return getString(cursor, column);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // An unknown column reads as 0, so it looks the same as a stored 0.
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Same as getString, including null for an unknown column.
     */
    public static String readString(Cursor cursor, String column) {
        return getString(cursor, column);
    }

    public static String readColumnString(Cursor cursor, String column) {
        return getString(cursor, column);
    }

    public static long readLong(Cursor cursor, String column) {
        return getLong(cursor, column);
    }
}
