package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started by Android before the host's first Activity: keeps the application context, loads the
 * preloaded plug-in when there is one, and hands the application to the SDK's init. It serves no
 * data.
 */
public class YSDKInitProvider extends ContentProvider {
    private static final String TAG = "YSDK_PLUGIN";

    private static Context sAppContext;
    /**
     * This is volatile because isLoadPlugin and dealWithLaunchCrash read it from other threads.
     */
    private static volatile boolean sLoadPlugin = false;
    // start-up events kept until the cold-launch report can send them
    private static final List<Map<String, String>> sStatList = new ArrayList<Map<String, String>>();

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        sAppContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        long start = System.currentTimeMillis();
        boolean loaded = false;
        // Every Throwable is caught, errors from plug-in code included, so a bad plug-in cannot
        // stop the provider and the app from starting. The stored choice is cleared so the next
        // start uses the built-in SDK.
        try {
            loaded = PluginManager.getInstance().load(sAppContext);
        } catch (Throwable t) {
            Logger.e(TAG, "load plugin fail " + t);
            clearLoadedPlugin(sAppContext);
        }
        sLoadPlugin = loaded;
        Map<String, String> stat = new HashMap<String, String>();
        // "0" means loaded and "-1" means not loaded. reportStatList turns these back into 0 and
        // -1.
        stat.put("loadResult", loaded ? "0" : "-1");
        // The time is in milliseconds and is taken on the failure path too.
        stat.put("loadTime", String.valueOf(System.currentTimeMillis() - start));
        stat.put("isPreload", "false");
        stat.put("plugin_ver", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
        // This is guarded because reportStatList copies and empties the list, possibly on another
        // thread.
        synchronized (sStatList) {
            sStatList.add(stat);
        }
        // The info is null when the built-in SDK serves this run.
        LoadedPluginInfo info = loaded ? PluginManager.getInstance().getLoadedPluginInfo() : null;
        // This throws ClassCastException if the kept context is not an Application.
        YSDKDynamicUtil.invoke("init", (Application) sAppContext, info);
        return true;
    }

    public static boolean isLoadPlugin() {
        return sLoadPlugin;
    }

    public static Context getApplicationContext() {
        return sAppContext;
    }

    /**
     * Forgets the preloaded plug-in so the next start uses the built-in SDK, and routes the calls
     * of this run to it too.
     */
    public static void clearLoadedPlugin(Context context) {
        sLoadPlugin = false;
        if (context != null) {
            // commit() writes synchronously, so the preference is already empty when this returns.
            context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * A call failed. When it failed inside a plug-in, the plug-in is dropped so a broken plug-in
     * can't break every start.
     */
    public static void dealWithLaunchCrash() {
        if (sLoadPlugin) {
            Logger.e(TAG, "plugin call failed, falling back to the built-in SDK");
            clearLoadedPlugin(sAppContext);
        }
    }

    /**
     * Sends the start-up events kept since the provider started.
     */
    public static void reportStatList() {
        List<Map<String, String>> stats;
        synchronized (sStatList) {
            // The list is copied and cleared under the lock, so each event is sent once and events
            // added during sending wait for the next call.
            stats = new ArrayList<Map<String, String>>(sStatList);
            sStatList.clear();
        }
        for (Map<String, String> stat : stats) {
            // Any loadResult other than "0" is reported as -1.
            int ret = "0".equals(stat.get("loadResult")) ? 0 : -1;
            DynamicInnerApi.reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD", ret, "providerLoad", stat);
        }
    }

    /**
     * query, getType, insert, delete and update return null or 0; the provider holds no data.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
