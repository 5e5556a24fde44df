// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory and the IWXAPI it
// makes. WeChat counts as installed when the package com.tencent.mm is (the package manager says
// so). sendReq answers the way WeChat does: it starts the app's WX entry activity
// (<package>.wxapi.WXEntryActivity, else the SDK's YSDKWXEntryActivity) with the reply in wx_*
// extras; a sign-in signs in, without UI, the one test user made from the app id (openid from
// TestUsers, a fresh code naming it). A test may make the next reply an error (failNextReq).
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.ysdk.stub.TestUsers;

public final class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SDK_ENTRY = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
    private static Integer nextErrCode;
    private static String nextErrStr;
    private static BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext(), appId);
    }

    /** Test hook: the last request WeChat took. */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    /** Test hook: WeChat answers the next request with this error (e.g. -2 user cancel, -4 denied). */
    public static void failNextReq(int errCode, String errStr) {
        nextErrCode = errCode;
        nextErrStr = errStr;
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            this.appId = appId;
            registered = true;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req == null || !req.checkArgs() || !isWXAppInstalled()) {
                return false;
            }
            lastReq = req;
            Intent reply = new Intent();
            reply.putExtra("wx_callback", "onResp");
            reply.putExtra("wx_transaction", req.transaction);
            if (nextErrCode != null) {
                reply.putExtra("wx_errCode", nextErrCode.intValue());
                reply.putExtra("wx_errStr", nextErrStr);
                nextErrCode = null;
            } else {
                reply.putExtra("wx_errCode", 0);
                reply.putExtra("wx_errStr", "");
                if (req instanceof SendAuth.Req) {
                    String openId = TestUsers.openId("wx", appId);
                    reply.putExtra("wx_openId", openId);
                    reply.putExtra("wx_code", TestUsers.grant("wx_code", openId));
                    reply.putExtra("wx_state", ((SendAuth.Req) req).state);
                    reply.putExtra("lang", "zh_CN");
                    reply.putExtra("country", "CN");
                }
            }
            String pkg = context.getPackageName();
            String entry = pkg + ".wxapi.WXEntryActivity";
            try {
                Class.forName(entry);
            } catch (ClassNotFoundException e) {
                entry = SDK_ENTRY;
            }
            reply.setComponent(new ComponentName(pkg, entry));
            reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The reply arrives at once, with no WeChat screen. The real SDK opens WeChat, and its
            // reply comes only after the user returns.
            context.startActivity(reply);
            return true;
        }
    }
}
