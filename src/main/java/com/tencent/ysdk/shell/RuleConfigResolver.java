/*
 * Dispatches a config JSON object to resolvers by key: each of three registered keys maps to a
 * resolver class, and a fresh instance receives that key's array. Unknown keys, values that are
 * not arrays, and classes that are not ConfigResultListener are skipped.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class RuleConfigResolver
{
    private static final HashMap resolverClasses;

    static
    {
        HashMap hashmap = new HashMap();
        resolverClasses = hashmap;
        hashmap.put("plugin_rules", PluginRuleResolver.class);
        resolverClasses.put("ysdk_rules", ConfigResolver.class);
        resolverClasses.put("ysdk_switch_rules", SwitchConfigResolver.class);
    }

    /**
     * Creates the resolver through its no-argument constructor; failures only print a stack trace,
     * so the remaining keys are still resolved.
     */
    private void resolveByName(String name, JSONArray array)
    {
        if (TextUtils.isEmpty(name) || array == null) {
            return;
        }
        Class resolverClass = (Class) resolverClasses.get(name);
        if (resolverClass == null) {
            return;
        }
        try {
            Object instance = resolverClass.newInstance();
            if (instance instanceof ConfigResultListener) {
                ConfigResultListener resolver = (ConfigResultListener) instance;
                resolver.resolve(array);
                Logger.d("YSDK_NEW_CONFIG", "resolveByName resolver:" + resolver);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public void resolveConfig(JSONObject config)
    {
        if (config == null) {
            return;
        }
        Logger.d("YSDK_NEW_CONFIG", "resolveConfig: " + config.toString());
        Iterator keyIterator = config.keys();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            // optJSONArray gives null for values that are not arrays, and resolveByName ignores
            // those. For example, {"ysdk_rules":[...],"x":1} resolves only ysdk_rules.
            JSONArray entryArray = config.optJSONArray(key);
            resolveByName(key, entryArray);
        }
    }
}
