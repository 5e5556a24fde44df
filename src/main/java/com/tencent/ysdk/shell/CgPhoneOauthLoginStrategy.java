/*
 * Runs a phone-number one-click login for a cloud-game session in three asynchronous steps. start
 * stores the listener and requests gateway URLs. On a usable answer it keeps the request token,
 * arms a broadcast receiver and a 10 second timeout, and sends the URLs to CgSdk as a game event.
 * The receiver accepts a token-list result only if its token matches the stored one; it then
 * requests the masked phone number and, on success, shows the authorization dialog with the same
 * listener. Every failure path and the timeout end in notifyCallback, and request and result
 * events are reported along the way.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * CG 拉起 手机号一键登录策略
 */
public class CgPhoneOauthLoginStrategy implements LoginStrategy {

    /**
     * Token from the gateway URL response. A later broadcast is accepted only when it carries the
     * same token.
     */
    private String requestToken;
    /**
     * Set when the gateway URL request starts. reportResult measures elapsed whole seconds from
     * this value.
     */
    private long startTime;
    private LoginStrategy.Listener callback;
    // 注册广播接收结果的地方
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("YSDK.CGPhoneOauthLoginStrategy", "onReceive");
            GwTokenListResult tokenResult = GwTokenListResult.fromIntent(intent);
            String token = tokenResult.getToken();
            // An empty stored token, an empty incoming token and a mismatch are all reported as
            // status -8 and end the flow.
            if (TextUtils.isEmpty(requestToken) || TextUtils.isEmpty(token) || !requestToken
                    .equals(token)) {
                reportResult(-8);
                notifyCallback();
            } else {
                handleGwTokenResult(tokenResult);
            }

            // The pending timeout is cancelled on both branches, and the receiver then unregisters
            // itself, so one flow handles at most one broadcast.
            if (timeoutHandler != null) {
                timeoutHandler.removeMessages(2314);
            }
            BroadcastManagerProxy.getInstance(context).unregisterReceiver(this);
        }
    };


    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            // Message 2314 is the timeout armed in registerReceiver. When it fires before any
            // broadcast, the receiver is removed and the listener is notified without a result
            // report.
            if (message.what == 2314) {
                if (resultReceiver != null) {
                    BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getContext()).unregisterReceiver(resultReceiver);
                }

                notifyCallback();
            }
        }
    };

    private void requestGwUrl() {
        startTime = System.currentTimeMillis();
        reportRequest();
        GetPhoneGwUrlRequest request = new GetPhoneGwUrlRequest(
                new ResultCallback2<PhoneGwUrlResult>() {
                    @Override
                    public void onResult(PhoneGwUrlResult result) {
                        Logger2.debug("YSDK.Phone", "getGwUrlResult= " + result.toString());
                        // A zero ret is not enough on its own: the URL list must also be non-empty
                        // and a token present before the game event is sent.
                        if (result.ret == 0) {
                            if (result != null && result.getGwUrlList() != null && result.getGwUrlList().size() != 0
                                    && !TextUtils.isEmpty(result.getToken())) {
                                handleGwUrlResult(result);
                            } else {
                                notifyCallback();
                            }
                        } else {
                            notifyCallback();
                        }

                    }
                }
        );

        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    private void reportResult(int requestStatus) {
        long endTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so 9,800 ms is reported as 9.
        long costTime = (endTime - startTime) / 1000L;
        Map<String, String> params = new HashMap();
        UserLoginRet userLoginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(userLoginRet);
        // The login type is reported as 9, or as 11 in the cloud environment; reportRequest always
        // sends 9.
        String loginType = "9";
        if (UserLoginManager.getInstance().isCloudEnv()) {
            loginType = "11";
        }

        params.put("loginType", loginType);
        // Status codes set in this class: -8 for a token mismatch, -6 for a failed token list, -7
        // for a failed masked-phone request, and 1 for success.
        params.put("oneClickRequestStatus", "" + requestStatus);
        params.put("phoneOneClickCosTimeSeconds", "" + costTime);
        params.put("offerid", YsdkCore.getInstance().getOfferId());
        params.put("channel", YsdkCore.getInstance().getHostUrl());
        EventReporter2.reportEventWithTarget("YSDK_User_OneClick_Result", 0,
                "user oneClick request",
                ePlatform.Phone.val(),
                userLoginRet.open_id,
                params,
                System.currentTimeMillis(),
                true,
                ReportType.Default,
                ""
        );
    }

    private void handleGwTokenResult(final GwTokenListResult result) {
        Logger2.debug("YSDK.Phone", "handleCGPhoneOauthGetGwTokenListResult= " + result.toString());
        if (!result.isSuccess()) {
            reportResult(-6);
            notifyCallback();
        } else {
            BaseRequestImpl request = new BaseRequestImpl(result.getGwTokenList(), result.getToken(), new ResultCallback2<GetMaskPhoneResponse>() {
                        @Override
                        public void onResult(final GetMaskPhoneResponse response) {
                            Logger2.debug("YSDK.Phone",
                                    "response= " + response.toString() + " , ret= " + response.ret);
                            if (response.ret != 0) {
                                reportResult(-7);
                                notifyCallback();
                            } else {
                                reportResult(1);
                                // The dialog is created on the UI thread after the loading
                                // indicator is hidden. On this success path notifyCallback is not
                                // called; the dialog receives the listener instead.
                                DialogUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingManager.getInstance().hideLoading();
                                        (new PhoneAuthLoginDialog(result.getGwTokenList(), response, callback)).show();
                                    }
                                });
                            }
                        }
                    }
            );
            HttpRequestDispatcher.getInstance().enqueue(request);
        }
    }


    private void handleGwUrlResult(PhoneGwUrlResult result) {
        // The token is stored and the receiver registered before the event is sent. Otherwise a
        // fast broadcast could arrive unheard or be rejected as a mismatch.
        requestToken = result.getToken();
        registerReceiver();
        GameEvent event = new PhoneOauthGameEvent(result.getGwUrlList(), result.getToken());

        try {
            CgSdk.getInstance().sendGameEvent(event.toEventData());
        } catch (NoSuchMethodError | UnsatisfiedLinkError | Exception e) {
            timeoutHandler.removeMessages(2314);
            BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getContext()).unregisterReceiver(resultReceiver);
            notifyCallback();
        }
    }

    private void notifyCallback() {
        if (callback != null) {
            // The listener always receives getResultCode(), which returns 0, on every path that
            // ends here.
            callback.onStatus(getResultCode());
        }

    }

    public int getResultCode() {
        return 0;
    }

    private void reportRequest() {
        Map<String, String> params = new HashMap();
        UserLoginRet userLoginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(userLoginRet);
        String loginType = "9";
        params.put("loginType", loginType);
        params.put("offerid", YsdkCore.getInstance().getOfferId());
        params.put("channel", YsdkCore.getInstance().getHostUrl());
        EventReporter2.reportEventWithTarget("YSDK_User_OneClick_Request", 0,
                "user oneClick request",
                ePlatform.Phone.val(),
                userLoginRet.open_id,
                params,
                System.currentTimeMillis(),
                true,
                ReportType.Default,
                ""
        );
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getContext()).registerReceiver(resultReceiver, filter);
        // Arms the 10,000 ms timeout. The receiver removes it when a broadcast arrives, and so
        // does the exception path in handleGwUrlResult.
        timeoutHandler.sendEmptyMessageDelayed(2314, 10000L);
    }

    @Override
    public void start(LoginStrategy.Listener callback) {
        // The listener is kept for the whole flow and is also handed to the authorization dialog
        // on success.
        this.callback = callback;
        requestGwUrl();
    }

    @Override
    public void start(LoginRequest params, LoginStrategy.Listener callback) {
        // The request parameters are not used; this overload behaves exactly like start(callback).
        this.start(callback);
    }
}
