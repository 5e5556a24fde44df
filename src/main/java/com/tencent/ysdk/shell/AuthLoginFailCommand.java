/*
 * Turns an auth-login cancel or failure message into a failed UserLoginRet for the login listeners
 * and a login-fail report. The constructor decodes the command name from hex into JSON text and
 * keeps it. execute then moves to the current activity's UI thread, where handleLoginFailure
 * parses that JSON through AuthLoginResponse and maps its channel and state to a platform and an
 * error code. It then notifies UserApi asynchronously and reports the event. Any exception thrown
 * inside handleLoginFailure is logged and dropped.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.json.JSONObject;

/**
 * 授权登录失败/取消消息
 */
public class AuthLoginFailCommand extends NamedBase {

    /**
     * JSON text decoded from the hex-encoded name at construction; it is read only later, on the
     * UI thread, in handleLoginFailure.
     */
    private String responseJson;

    public AuthLoginFailCommand(String name) {
        super(name);
        responseJson = HexUtils.hexToUtf8(name);
        Logger2.debug("YSDK_CG_LOGIN", "AuthLoginCancelOrFailCommand " + responseJson);
    }

    @Override
    public void execute() {
        // If no activity is current, the command does nothing, so no login result is delivered.
        Activity activity = YsdkCore.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLoginFailure();
                }
            });
        }
    }

    private void handleLoginFailure() {

        try {
            // parse never returns null: empty or malformed JSON yields the shared EMPTY instance,
            // whose zero fields map to ePlatform.QQ and error code 1001.
            AuthLoginResponse response = AuthLoginResponse.parse(responseJson);
            UserLoginRet ret = new UserLoginRet();
            ret.platform = response.getPlatform().val();
            ret.ret = response.getErrorCode();
            // The login type, flag and message are fixed for every cancel or failure; only
            // platform and ret vary with the payload.
            ret.setLoginType(0);
            ret.flag = 8005;
            ret.msg = "auth login cancel or fail";

            UserApi.getInstance().notifyLoginAsync(ret);

            // open_id is not assigned above; the timestamp is passed in seconds, not milliseconds.
            EventReporter2.reportLoginFail(ret.ret, ret.msg, ret.platform, ret.open_id, null
                    , System.currentTimeMillis()/1000, true, ReportType.Default, "");
            Logger2.debug("YSDK_CG_LOGIN", "execute finish");
        } catch (Exception e) {
            Logger2.error("YSDK_CG_LOGIN", "AuthLoginCancelOrFailCommand execute fail." + e.getMessage());
        }
    }

    private static class AuthLoginResponse {
        /**
         * Shared fallback whose fields all stay 0, so it reads as channel 0 in the normal state.
         */
        private static final AuthLoginResponse EMPTY = new AuthLoginResponse();

        int loginState;
        int loginChannel; // 登录渠道，0：QQ，1：WX

        /**
         * Only loginState and loginChannel are kept; optInt gives 0 for missing keys, so a JSON
         * object lacking both behaves like EMPTY.
         */
        public static AuthLoginResponse parse(String incomingJson) {
            if (TextUtils.isEmpty(incomingJson)) {
                return EMPTY;
            }

            try {
                AuthLoginResponse response = new AuthLoginResponse();

                JSONObject json = new JSONObject(incomingJson);

                String guid = json.optString("guid");
                String errMsg = json.optString("errMsg");
                String yybOpenId = json.optString("yybOpenId");

                response.loginState = json.optInt("loginState");
                int errCode = json.optInt("errCode");
                response.loginChannel = json.optInt("loginChannel");
                return response;
            } catch (Exception e) {
                Logger2.debug("YSDK_CG_LOGIN", "AuthLoginCancelOrFailResponse parse fail."
                        + e.getMessage());
            }
            return EMPTY;
        }

        public ePlatform getPlatform() {
            if (loginChannel == 0) {
                return ePlatform.QQ;
            } else if (loginChannel == 1) {
                return ePlatform.WX;
            } else {
                return ePlatform.None;
            }
        }

        /**
         * Channel 0 gives 1001 for state 0 and 1002 for state 1; channel 1 gives 2002 and 2004.
         * Any other channel or state falls through to -1, e.g. channel 1 with loginState 3 returns
         * -1.
         */
        public int getErrorCode() {

            if (loginChannel == 0) {
                if (isNormalState()) {
                    return 1001;
                } else if (isAbnormalState()) {
                    return 1002;
                }
            } else if (loginChannel == 1) {
                if (isNormalState()) {
                    return 2002;
                } else if (isAbnormalState()) {
                    return 2004;
                }
            }

            return -1;
        }

        public boolean isNormalState() {
            return loginState == 0;
        }

        public boolean isAbnormalState() {
            return loginState == 1;
        }
    }
}
