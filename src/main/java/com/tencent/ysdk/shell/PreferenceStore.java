/*
 * Backs a key-value store with SharedPreferences, treating a null preferences object as empty for
 * reads and as a failure for bulk writes. Bulk writes go through one editor, typed per value by
 * putValue, and are committed only when every entry has a supported type.
 */
package com.tencent.ysdk.shell;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// 偏好存储实现类，实现KeyValueStore接口，基于SharedPreferences实现键值对存储
public class PreferenceStore implements KeyValueStore {

    private SharedPreferences prefs;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Chooses the typed put by runtime class; Integer, Boolean, Float, String and Long are
     * accepted, and any other value, including null, returns false without touching the editor.
     */
    private boolean putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            if (!(value instanceof Long)) {
                return false;
            }
            editor.putLong(key, ((Long) value).longValue());
        }
        return true;
    }

    @Override  // 根据键获取字符串值
    public String getString(String key, String defaultValue) {
        if (prefs != null && prefs.contains(key)) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override  // 获取所有存储的键值对
    public Map getAll() {
        if (prefs == null) {
            return new HashMap();
        }
        return prefs.getAll();
    }

    @Override  // 检查是否包含指定键
    public boolean contains(String key) {
        if (prefs == null) {
            return false;
        }
        return prefs.contains(key);
    }

    @Override  // 批量存储键值对
    public boolean putAll(Map map) {
        if (prefs == null || map == null || map.isEmpty()) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        boolean success = true;

        Set<Map.Entry<Object, Object>> entries = map.entrySet();
        Iterator<Map.Entry<Object, Object>> iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry<Object, Object> entry = iter.next();
            // Keys are cast to String, so a map with a non-String key throws ClassCastException.
            success = this.putValue(editor, (String) entry.getKey(), entry.getValue());
            if (!success) {
                break;
            }
        }
        // On an unsupported value the editor is abandoned uncommitted, so entries already put in
        // this loop are not saved either; for example {a=1, b=2.0d} stores nothing because Double
        // is rejected.
        if (!success) {
            return false;
        }
        editor.commit();

        return true;
    }

    @Override  // 清空所有存储的数据
    public void clear() {
        prefs.edit().clear().commit();
    }
}
