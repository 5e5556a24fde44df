/*
 * Holds cloud rule settings parsed from JSON: a channel switch, a GUID whitelist, a level and a
 * version. fromJson fills a fresh instance through the private Builder, and returns the shared
 * DEFAULT for null input.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

class YsdkConfig {
    /**
     * Returned for null JSON and keeps the field defaults: switch on, level "all", version 0,
     * empty whitelist.
     */
    final static YsdkConfig DEFAULT = new YsdkConfig();
    //云端通道开关
    private boolean cloudChannelSwitch = true;

    private final Set guidWhiteList = new HashSet<String>();

    //所属配置级别
    private String configLevel = "all";
    //配置更新版本号
    private int configVersion;


    private YsdkConfig() {

    }

    private static class Builder {
        YsdkConfig config = new YsdkConfig();

        Builder setConfigVersion(int value) {
            config.configVersion = value;
            return this;
        }

        Builder setConfigLevel(String value) {
            config.configLevel = value;
            return this;
        }

        Builder setCloudChannelSwitch(boolean value) {
            config.cloudChannelSwitch = value;
            return this;
        }
        YsdkConfig build() {
            return config;

        }
        /**
         * Adds to the existing set rather than replacing it.
         */
        Builder setGuidWhiteList(String value) {
            config.addGuidWhiteList(value);
            return this;
        }
    }

    static YsdkConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return YsdkConfig.DEFAULT;
        }
        Builder builder = new Builder();
        builder.setGuidWhiteList(jsonObject.optString("ysdk_rules_cloud_guid_white_list"));
        // optBoolean yields false for a missing key, so a parsed config without this key is off,
        // unlike DEFAULT. A missing level likewise takes optString's default instead of "all", and
        // a missing version gives 0.
        builder.setCloudChannelSwitch(jsonObject.optBoolean("ysdk_rules_cloud_channel_switch"));
        builder.setConfigVersion(jsonObject.optInt("ysdk_rules_version"));
        builder.setConfigLevel(jsonObject.optString("ysdk_rules_level"));
        return builder.build();
    }

    /**
     * Splits on commas, skips empty items and does not trim. "a,,b" yields a and b, while "a, b"
     * yields a and " b" with its space kept.
     */
    private void addGuidWhiteList(String guidList) {
        if (TextUtils.isEmpty(guidList)) {
            return;
        }
        String guids[] = guidList.split(",");
        for (String item : guids) {
            if (!TextUtils.isEmpty(item))
            guidWhiteList.add(item);
        }
    }

    String getConfigLevel() {
        return configLevel;
    }

    /**
     * A null or empty guid is never whitelisted; other matches use exact, case-sensitive string
     * equality.
     */
    public boolean isInWhiteList(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return false;
        }
        return guidWhiteList.contains(guid);
    }

    int getConfigVersion() {
        return configVersion;
    }

    public boolean isCloudChannelSwitchOn() {
        return cloudChannelSwitch;
    }

    @Override
    public String toString() {
        return "YSDKConfig{" +
                "cloudChannelSwitch=" + cloudChannelSwitch +
                ", configLevel='" + configLevel + '\'' +
                ", configVersion=" + configVersion +
                '}';
    }
}
