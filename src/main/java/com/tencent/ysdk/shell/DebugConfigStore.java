/*
 * Reads, writes and removes typed values in the private SharedPreferences file "sp_data" of the
 * application context taken from YsdkCore. The runtime type of the value, or of the default when
 * reading, selects the String, Integer, Boolean, Float or Long accessor. Every write goes through
 * EditorCompat, which uses apply when it can and commit otherwise. The get, getString, put,
 * putString, putInt, putLong and remove methods only delegate to getValue, putValue and
 * removeValue.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DebugConfigStore
{
    /**
     * A default of any other type, including null, returns null without reading the file; e.g. a
     * default of 5 reads an int and 5L reads a long. The default's type must match the stored
     * type, because SharedPreferences throws ClassCastException when a key holds a different type.
     */
    public static Object getValue(String key, Object defaulValue)
    {
        Context ctx = YsdkCore.getInstance().getAppContext();
        SharedPreferences config = ctx.getSharedPreferences("sp_data", 0);

        if ((defaulValue instanceof String))
        {
            String defalutStr = (String) defaulValue;
            return config.getString(key, defalutStr);
        }
        if ((defaulValue instanceof Integer))
        {
            Integer defalutInt = (Integer) defaulValue;
            return Integer.valueOf(config.getInt(key, defalutInt.intValue()));
        }
        if ((defaulValue instanceof Boolean))
        {
            Boolean defalutBol = (Boolean) defaulValue;
            return Boolean.valueOf(config.getBoolean(key, defalutBol.booleanValue()));
        }
        if ((defaulValue instanceof Float))
        {
            Float defalutFil = (Float) defaulValue;
            return Float.valueOf(config.getFloat(key, defalutFil.floatValue()));
        }
        if ((defaulValue instanceof Long))
        {
            Long defalutLong = (Long) defaulValue;
            return Long.valueOf(config.getLong(key, defalutLong.longValue()));
        }
        return null;
    }

    /**
     * Removing a key that is not stored leaves the file's contents as they were.
     */
    public static void removeValue(String key)
    {
        Context ctx = YsdkCore.getInstance().getAppContext();
        SharedPreferences config = ctx.getSharedPreferences("sp_data", 0);
        SharedPreferences.Editor editor = config.edit();
        editor.remove(key);
        EditorCompat.apply(editor);
    }

    /**
     * The if chain picks the typed putter; values of any other type are stored as their toString()
     * text, so they read back only with a String default.
     */
    public static void putValue(String key, Object value)
    {
        Context ctx = YsdkCore.getInstance().getAppContext();
        SharedPreferences config = ctx.getSharedPreferences("sp_data", 0);
        SharedPreferences.Editor editor = config.edit();

        if ((value instanceof String))
        {
            String strValue = (String) value;
            editor.putString(key, strValue);
        }
        else
        {
            if ((value instanceof Integer))
            {
                Integer intValue = (Integer) value;
                editor.putInt(key, intValue.intValue());
            }
            else
            {
                if ((value instanceof Boolean))
                {
                    Boolean bolValue = (Boolean) value;
                    editor.putBoolean(key, bolValue.booleanValue());
                }
                else
                {
                    if ((value instanceof Float))
                    {
                        Float filValue = (Float) value;
                        editor.putFloat(key, filValue.floatValue());
                    }
                    else
                    {
                        if ((value instanceof Long))
                        {
                            Long longValue = (Long) value;
                            editor.putLong(key, longValue);
                        }
                        else
                        {
                            String strValue = value.toString();
                            editor.putString(key, strValue);
                        }
                    }
                }
            }
        }
        EditorCompat.apply(editor);
    }

    public static Object get(String key, Object defaultValue)
    {
        return getValue(key, defaultValue);
    }

    public static String getString(String key, String defaultValue)
    {
        // The cast holds because a String default always yields a String, and a null default makes
        // getValue return null.
        return (String) getValue(key, defaultValue);
    }

    public static void put(String key, Object value)
    {
        putValue(key, value);
    }

    public static void putString(String key, String value)
    {
        putValue(key, value);
    }

    /**
     * Boxing sends an int through the Integer branch of putValue and, in putLong, a long through
     * the Long branch.
     */
    public static void putInt(String key, int value)
    {
        putValue(key, value);
    }

    public static void putLong(String key, long value)
    {
        putValue(key, value);
    }

    public static void remove(String key)
    {
        removeValue(key);
    }

    /**
     * Looks up Editor.apply once by reflection, when the class is first used, and keeps the Method
     * in the single static instance; a null Method means apply is not available.
     */
    private static class EditorCompat
    {
        private static final DebugConfigStore.EditorCompat sInstance = new DebugConfigStore.EditorCompat();
        private final Method applyMethod;

        private EditorCompat()
        {
            applyMethod = lookupApplyMethod();
        }

        private Method lookupApplyMethod()
        {
            try
            {
                Method m = SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
                return m;
            }
            catch (NoSuchMethodException ignored) {}
            return null;
        }

        // 优先使用 apply，不可用或调用失败时退回 commit
        public static void apply(SharedPreferences.Editor editor)
        {
            try
            {
                if (sInstance.applyMethod != null)
                {
                    sInstance.applyMethod.invoke(editor, new Object[0]);
                    return;
                }
            }
            catch (IllegalArgumentException ignored) {}catch (IllegalAccessException ignored) {}catch (InvocationTargetException ignored) {}

            // Reached when apply is missing or its invocation threw, so the editor's changes are
            // still written, synchronously, by commit.
            editor.commit();
        }
    }
}
