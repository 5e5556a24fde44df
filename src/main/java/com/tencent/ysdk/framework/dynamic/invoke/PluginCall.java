package com.tencent.ysdk.framework.dynamic.invoke;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;

import org.joor.Reflect;

/**
 * Reflect, with the class looked up through the loaded plug-in's class loader.
 */
public class PluginCall {
    public static Reflect on(String className) {
        // Call this only while a plug-in is loaded, because the class is resolved through that
        // plug-in's class loader.
        return Reflect.onClass(className, PluginManager.getInstance().getLoadedPluginInfo().getClassLoader());
    }
}
