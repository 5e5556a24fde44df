/*
 * Holds the cloud-game launch account; every field starts as "" or 0, and yybInfo starts as
 * YybInfo.EMPTY. Only the nested Builder writes the fields, straight into one instance that build
 * then returns. setRawJson stores the game-info JSON and is the one step that also fills yybInfo
 * from it. The getters expose fields under several names: getLoginMode and getMsgType, getCode and
 * getLoginCode, getReportInfo and toReportParams each read the same data.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud-game launch account, parsed from the host's game-info JSON by GameInfoParser: the host
 * user, the cloud user's tokens, the platform it logs in on (loginChannel) and the login mode the
 * LoginHandlerRegistry picks a handler by.
 */
public class AccountInfo {
    /**
     * Defaults to "", so an instance built without setRawJson fails isValid.
     */
    private String rawJson = "";
    private String hostAppId = "";
    private String hostUserId = "";
    private String hostUserToken = "";
    private int hostUserType;
    private String cloudUserId = "";
    private String cloudToken = "";
    private String extraData = "";
    private String cloudPayToken = "";
    private int loginChannel;
    private String offerId = "";
    private String cloudProxyCode = "";
    private String refreshToken = "";
    private int loginMode;
    /**
     * Replaced only inside Builder.setRawJson, so it stays EMPTY unless the raw JSON was set.
     */
    private YybInfo yybInfo = YybInfo.EMPTY;

    /**
     * Both factories return a fresh all-default instance, for which isValid is false.
     */
    public static AccountInfo empty() {
        return new AccountInfo();
    }

    public static AccountInfo createDefault() {
        return new AccountInfo();
    }

    /**
     * Valid when it came from a non-empty game-info JSON.
     */
    public static boolean isValid(AccountInfo info) {
        // TextUtils.isEmpty treats null like "", so a null info, a null rawJson and a rawJson of
        // "" all give false.
        return info != null && !TextUtils.isEmpty(info.rawJson);
    }

    public String getLoginInfo() {
        return rawJson;
    }

    public String getHostAppId() {
        return hostAppId;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public String getOfferId() {
        return offerId;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getMsgType() {
        return loginMode;
    }

    public String getCloudPayToken() {
        return cloudPayToken;
    }

    public ePlatform getPlatform() {
        // The int channel is mapped through ePlatform.getEnum; the same int is reported as
        // "loginChannel" by toReportParams.
        return ePlatform.getEnum(loginChannel);
    }

    public ePlatform getCloudPlatform() {
        return getPlatform();
    }

    public String getOpenId() {
        return cloudUserId;
    }

    public String getToken() {
        // Reads cloudUserId, the same value as getOpenId; the cloud token is read by
        // getAccessToken.
        return cloudUserId;
    }

    public String getAccessToken() {
        return cloudToken;
    }

    public String getPayToken() {
        return cloudPayToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getCode() {
        return cloudProxyCode;
    }

    public String getLoginCode() {
        return cloudProxyCode;
    }

    public YybInfo getYybInfo() {
        return yybInfo;
    }

    /**
     * Builds a new map on each call, so a caller may add keys to it. Ints are written in decimal,
     * e.g. loginMode 2 becomes "2". No token field is put in the map, and a null set through the
     * Builder is stored as a null value.
     */
    public Map<String, String> toReportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("hostAppid", hostAppId);
        params.put("hostUserID", hostUserId);
        params.put("hostUserType", String.valueOf(hostUserType));
        params.put("cloudUserID", cloudUserId);
        params.put("loginChannel", String.valueOf(loginChannel));
        params.put("loginMode", String.valueOf(loginMode));
        params.put("extraData", extraData);
        params.put("yybGuid", yybInfo.getGuid());
        return params;
    }

    public Map<String, String> getReportInfo() {
        return toReportParams();
    }

    @Override
    public String toString() {
        // Leaves the tokens out; yybInfo is appended through its own toString.
        return "AccountInfo{hostAppid=" + hostAppId + ", hostUserID=" + hostUserId + ", cloudUserID="
                + cloudUserId + ", loginChannel=" + loginChannel + ", loginMode=" + loginMode + ", "
                + yybInfo + "}";
    }

    public static class Builder {
        /**
         * Every setter writes into this single instance.
         */
        private final AccountInfo info = new AccountInfo();

        /**
         * Text that is not a JSON object makes new JSONObject throw, and any exception leaves
         * yybInfo as EMPTY. The raw value is stored either way.
         */
        public Builder setRawJson(String value) {
            info.rawJson = value;
            try {
                info.yybInfo = YybInfo.fromJson(new JSONObject(value));
            } catch (Exception e) {
                info.yybInfo = YybInfo.EMPTY;
            }
            return this;
        }

        public Builder setHostAppId(String value) {
            info.hostAppId = value;
            return this;
        }

        public Builder setHostUserId(String value) {
            info.hostUserId = value;
            return this;
        }

        public Builder setHostUserToken(String value) {
            info.hostUserToken = value;
            return this;
        }

        public Builder setHostUserType(int value) {
            info.hostUserType = value;
            return this;
        }

        public Builder setCloudUserId(String value) {
            info.cloudUserId = value;
            return this;
        }

        public Builder setCloudToken(String value) {
            info.cloudToken = value;
            return this;
        }

        public Builder setExtraData(String value) {
            info.extraData = value;
            return this;
        }

        public Builder setCloudPayToken(String value) {
            info.cloudPayToken = value;
            return this;
        }

        public Builder setLoginChannel(int value) {
            info.loginChannel = value;
            return this;
        }

        public Builder setOfferId(String value) {
            info.offerId = value;
            return this;
        }

        public Builder setCloudProxyCode(String value) {
            info.cloudProxyCode = value;
            return this;
        }

        public Builder setRefreshToken(String value) {
            info.refreshToken = value;
            return this;
        }

        public Builder setLoginMode(int value) {
            info.loginMode = value;
            return this;
        }

        /**
         * Returns the builder's own instance and not a copy, so setters called after build still
         * change the returned object.
         */
        public AccountInfo build() {
            return info;
        }
    }
}
