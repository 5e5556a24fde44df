package com.tencent.ysdk.framework;

/**
 * Version of the host (shell) side of the plug-in interface. A downloaded plug-in declares the
 * range of host versions it works with, and is loaded only when this version lies in it.
 */
public class YSDKFrameworkInfo {
    /**
     * A downloaded plug-in's min and max host version are checked against this value. Changing it
     * changes which plug-ins may load.
     */
    public static final int YSDK_PLUGIN_HOST_VERSION = 1;
}
