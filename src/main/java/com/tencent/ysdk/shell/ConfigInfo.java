/*
 * Holds a type code, subtype, app ID, channel, token and flags with getters only, built through
 * the nested ConfigBuilder, whose fluent setters each return the same builder before build copies
 * the fields into a new instance.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

/**
 * 配置信息类
 */
class ConfigInfo {

    private int typeCode;
    private int subType;
    private String appId;
    private int channel;// 渠道ID
    private String token;
    private int flags;

    /**
     * Copies each builder field once, so later changes to the builder do not affect this instance.
     */
    public ConfigInfo(ConfigBuilder builder) {
        typeCode = builder.typeCode;
        subType = builder.subType;
        channel = builder.channel;
        appId = builder.appId;
        token = builder.token;
        flags = builder.flags;
    }

    /**
     * True only when both token and appId are non-null and non-empty; typeCode, subType, channel
     * and flags are not checked, so zero values still pass.
     */
    public boolean hasValidIds() {
        boolean valid = !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(appId);

        return valid;
    }

    public String getToken() {
        return token;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getSubType() {
        return subType;
    }

    public String getAppId() {
        return appId;
    }

    public int getChannel() {
        return channel;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Unset ints stay 0 and strings null, so building without appId or token yields an instance
     * whose hasValidIds is false. The builder can be reused, and each build returns a new
     * ConfigInfo.
     */
    public static class ConfigBuilder {

        int typeCode;
        int subType;
        String appId;
        int channel;
        String token;
        int flags;

        public ConfigBuilder typeCode(int sType) {
            this.typeCode = sType;
            return this;
        }

        public ConfigBuilder token(String token) {
            this.token = token;
            return this;
        }

        public ConfigInfo build() {
            return new ConfigInfo(this);
        }

        public ConfigBuilder subType(int subType) {
            this.subType = subType;
            return this;
        }

        public ConfigBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public ConfigBuilder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public ConfigBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }
    }
}
