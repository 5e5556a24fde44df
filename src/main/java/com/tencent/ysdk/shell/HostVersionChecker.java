package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;

/**
 * Whether a plug-in built for host versions min..max (both included) fits this host.
 */
class HostVersionChecker {
    static boolean isCompatible(int maxHostVersion, int minHostVersion) {
        int host = PluginManager.PLUGIN_HOST_VERSION;
        return minHostVersion <= host && host <= maxHostVersion;
    }
}
