/*
 * Keeps a yyb version string and two integer codes for installed and speed, and copies all three
 * as strings into a report parameter map.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

public class AccelerateInfo {

    public static final AccelerateInfo DEFAULT = new AccelerateInfo("", false, false);

    // speed: 1 已加速；0 已安装未加速；-1 未安装未加速

    private String yybVersion;
    private int installed;
    private int speed;


    /**
     * Installed maps to 1 or 0. Speed maps to 1 or 0 when installed, and to 1 or -1 when not
     * installed. For example, ("", false, false) gives installed 0 and speed -1, which is what
     * DEFAULT holds.
     */
    public AccelerateInfo(String yybVersion, boolean installed, boolean speed) {
        this.yybVersion = yybVersion;
        this.installed = installed ? 1 : 0;

        if (installed) {
            this.speed = speed ? 1 : 0;
        } else {
            this.speed = speed ? 1 : -1;
        }
    }

    /**
     * If either argument is null, nothing is written. Integer codes are stored as strings, so
     * installed 1 becomes "1".
     */
    public static void putYybInfo(Map params, AccelerateInfo accelerateInfo) {
        if (params == null) {
            return;
        }
        if (accelerateInfo == null) {
            return;
        }
        params.put("is_yyb_installed", accelerateInfo.installed +"");
        params.put("is_yyb_speed", accelerateInfo.speed+"");
        params.put("yyb_version", accelerateInfo.yybVersion);
    }

}
