/*
 * Parses the JSON init string into a holder of guid, the OkHttp dynamic-load flag, login mode and
 * identity info. Its fields are assigned only by parse. An empty input or any parse failure
 * returns the shared EMPTY instance instead.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONObject;

public class CgInitInfo {
    public static final CgInitInfo EMPTY = new CgInitInfo();

    private String guid = "";
    // okhttp是否动态加载，默认为false
    private boolean dynamicLoadOkhttp = false;
    /**
     * The default of 6 survives only in EMPTY. parse overwrites it with optInt, which gives 0 when
     * the key is missing.
     */
    private int loginMode = 6;
    private YybIdentityInfo yybIdentityInfo = YybIdentityInfo.EMPTY;



    private CgInitInfo() {

    }

    public static CgInitInfo parse(String initInfo) {
        if (TextUtils.isEmpty(initInfo)) {
            return EMPTY;
        }
        Logger2.debug("YSDK_CG_LOGIN", "createInitInfo data= " + initInfo);
        CgInitInfo e = new CgInitInfo();

        try {
            JSONObject json = new JSONObject(initInfo);
            e.guid = json.optString("guid");
            // The flag arrives as an integer: any nonzero value, such as 1 or 2, means true, and a
            // missing key reads as 0 and so false.
            e.dynamicLoadOkhttp = json.optInt("isDynamicLoadOkhttp") != 0;
            e.loginMode = json.optInt("loginMode");
            e.yybIdentityInfo = YybIdentityInfo.parse(json);
        } catch (Exception exp) {
            Logger2.error("YSDK_CG_LOGIN", "createInitInfo fail." + exp.getMessage());
            // Any failure, including malformed JSON or an exception from YybIdentityInfo.parse,
            // discards the partly filled object and returns EMPTY.
            return EMPTY;
        }

        return e;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean isDynamicLoadOkhttp() {
        return dynamicLoadOkhttp;
    }

    @Override
    public String toString() {
        return "CGInitInfo{" +
                "guid='" + guid + '\'' +
                ", dynamicLoadOkhttp=" + dynamicLoadOkhttp +
                ", loginMode=" + loginMode +
                ", yybIdentityInfo=" + yybIdentityInfo +
                '}';
    }
}
