/*
 * Picks a ViewFactory for the running device's ROM and keeps one instance per provider class in a
 * static map keyed by class name. getAdapter runs RomChecker's checks in a fixed order and returns
 * the provider for the first that matches, building and storing it on first use. If no check
 * matches, it returns a cached DefaultViewProvider instead. getFallbackAdapter gives separate
 * public access to a cached NotchProvider, which getAdapter itself never returns. Every getter
 * follows the same pattern of looking in the map and otherwise constructing and putting, so
 * repeated calls return the object created first.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

public class AdapterFactory {
    /**
     * These fully qualified class names are the map keys, so each provider class has at most one
     * cached instance.
     */
    private static final String c_defaultViewProviderName = DefaultViewProvider.class.getName();
    private static final String c_NotchViewProviderName = NotchProvider.class.getName();
    private static final String c_huaweiViewProviderName = HuaweiViewProvider.class.getName();
    private static final String c_meizuViewProviderName = FlymeFringeHelper.class.getName();
    private static final String c_oppoViewProviderName = OppoHeteromorphismHelper.class.getName();
    private static final String c_vivoViewProviderName = VivoViewProvider.class.getName();
    private static final String c_xiaomiViewProviderName = XiaomiViewProvider.class.getName();
    /**
     * This is a raw map from class-name String to provider object; each getter casts the stored
     * value back to ViewFactory on read.
     */
    private static Map sViewProviderMap = new HashMap();

    /**
     * The ordinal names follow the order in which getAdapter tries the checks, not the order in
     * which the getters are declared here.
     */
    private static ViewFactory getFirstAdapter() {
        if (sViewProviderMap.containsKey(c_huaweiViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_huaweiViewProviderName);
        }
        HuaweiViewProvider huaweiProvider = new HuaweiViewProvider();
        sViewProviderMap.put(c_huaweiViewProviderName, huaweiProvider);
        return huaweiProvider;
    }

    /**
     * This getter is public and is not called from getAdapter. It uses the same map, so later
     * calls get the NotchProvider built by the first call.
     */
    public static ViewFactory getFallbackAdapter() {
        if (sViewProviderMap.containsKey(c_NotchViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_NotchViewProviderName);
        }
        NotchProvider notchProvider = new NotchProvider();
        sViewProviderMap.put(c_NotchViewProviderName, notchProvider);
        return notchProvider;
    }

    private static ViewFactory getFifthAdapter() {
        if (sViewProviderMap.containsKey(c_xiaomiViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_xiaomiViewProviderName);
        }
        XiaomiViewProvider xiaomiProvider = new XiaomiViewProvider();
        sViewProviderMap.put(c_xiaomiViewProviderName, xiaomiProvider);
        return xiaomiProvider;
    }

    private static ViewFactory getFourthAdapter() {
        if (sViewProviderMap.containsKey(c_vivoViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_vivoViewProviderName);
        }
        VivoViewProvider vivoProvider = new VivoViewProvider();
        sViewProviderMap.put(c_vivoViewProviderName, vivoProvider);
        return vivoProvider;
    }

    private static ViewFactory getSecondAdapter() {
        if (sViewProviderMap.containsKey(c_meizuViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_meizuViewProviderName);
        }
        FlymeFringeHelper meizuProvider = new FlymeFringeHelper();
        sViewProviderMap.put(c_meizuViewProviderName, meizuProvider);
        return meizuProvider;
    }

    private static ViewFactory getThirdAdapter() {
        if (sViewProviderMap.containsKey(c_oppoViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_oppoViewProviderName);
        }
        OppoHeteromorphismHelper oppoProvider = new OppoHeteromorphismHelper();
        sViewProviderMap.put(c_oppoViewProviderName, oppoProvider);
        return oppoProvider;
    }

    public static ViewFactory getAdapter() {
        ViewFactory defaultProvider;
        // Order matters: if more than one of these checks were true, the first match wins and the
        // later providers are never built.
        if (RomChecker.isHuawei()) {
            return getFirstAdapter();
        }
        if (RomChecker.isMeizu()) {
            return getSecondAdapter();
        }
        if (RomChecker.isOppo()) {
            return getThirdAdapter();
        }
        if (RomChecker.isVivo()) {
            return getFourthAdapter();
        }
        if (RomChecker.isXiaomi()) {
            return getFifthAdapter();
        }
        // Reached only when none of the five ROM checks matched.
        if (sViewProviderMap.containsKey(c_defaultViewProviderName)) {
            return (ViewFactory) sViewProviderMap.get(c_defaultViewProviderName);
        }
        defaultProvider = new DefaultViewProvider();
        sViewProviderMap.put(c_defaultViewProviderName, defaultProvider);
        return defaultProvider;
    }
}
