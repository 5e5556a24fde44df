/*
 * Listens for a local after-pay broadcast, requests message-box items for the current login record
 * and hands the returned items to the owning MsgBoxManager's callback. onReceive sets
 * receivedBroadcast and calls requestMsgs, whose AfterPayCallback replaces pendingMsgs and posts
 * message 4. DispatchHandler then walks pendingMsgs on YsdkCore's looper 0. The constructor
 * registers the receiver, so creating the instance starts listening.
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

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AfterPayReceiver extends BroadcastReceiver {
    private class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Only message 4, which AfterPayCallback posts after storing a successful response,
            // triggers dispatch; any other code is ignored.
            if (message.what == 4) {
                AfterPayReceiver.this.dispatchPendingMsgs();
            }
        }
    }

    /**
     * Replaced wholesale by each successful response and read as MsgItem values by
     * dispatchPendingMsgs.
     */
    HashMap pendingMsgs;
    /**
     * Set by onReceive and cleared by AfterPayCallback when it schedules its single retry.
     */
    boolean receivedBroadcast;
    private MsgBoxManager owner;
    Handler handler;

    public AfterPayReceiver(MsgBoxManager owner) {
        this.pendingMsgs = new HashMap();
        this.receivedBroadcast = false;
        this.handler = null;
        this.owner = owner;
        Looper callbackLooper = YsdkCore.getInstance().getLooper(0);
        this.handler = new DispatchHandler(callbackLooper);
        registerAfterPayReceiver();
    }

    /**
     * AfterPayCallback calls this before checking the response's ret, so failed responses are
     * reported too, tagged with the login record's platform, open id and ret.
     */
    final void handlePushResponse(PushResult result) {
        String pushJson = result.getRawJson();
        Map extraMap = new HashMap();
        extraMap.put("msg_push_json", pushJson);
        UserApi userApi = UserApi.getInstance();
        UserLoginRet userLoginRet = userApi.getLoginRecord();
        int platform = userLoginRet.platform;
        String openId = userLoginRet.open_id;
        int flag = userLoginRet.ret;
        String appId = "";
        EventReporter2.reportEventWithTarget(
                "YSDK_MSG_PUSH_RESPONSE",
                flag,
                "",
                platform,
                openId,
                extraMap,
                System.currentTimeMillis(),
                true,
                ReportType.Default,
                appId
        );
    }

    final void requestMsgs(String scene, String payErrCode)
    {
        UserApi userApi = UserApi.getInstance();
        UserLoginRet loginRet = userApi.getLoginRecord();
        String openId = loginRet.open_id;
        int platform = loginRet.platform;
        // Platform value 7 sends the pay token and every other platform sends the access token,
        // the same choice ImmersiveIconModule makes.
        String token = 7 == platform ? loginRet.getPayToken() : loginRet.getAccessToken();
        MsgPushRequest.Scene realScene = MsgPushRequest.Scene.afterpay;
        // Only the exact string afterPayFailed selects the failed scene; null, empty or any other
        // value falls back to afterpay.
        if ((!TextUtils.isEmpty(scene)) && (scene.equals("afterPayFailed")))
            realScene = MsgPushRequest.Scene.afterpayFailed;

        YsdkLog.debug("DataSourceAfterPay", "requestMsgs platform:" + loginRet.platform + ", scene:" + realScene);
        // The callback keeps the raw scene string rather than realScene, so a retry derives the
        // same scene again.
        ResultCallback2 callback = new AfterPayCallback(this, scene, payErrCode);
        MsgPushRequest request =
                new MsgPushRequest(
                        realScene,
                        ePlatform.getEnum(platform),
                        openId,
                        token, "",
                        callback);
        request.setPayErrCode(payErrCode);
        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    protected void registerAfterPayReceiver() {
        YsdkLog.debug("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).registerReceiver(this, filter);
    }

    /**
     * Delivers every stored item in map iteration order. The map is not cleared here; only the
     * next successful response replaces it.
     */
    public void dispatchPendingMsgs() {
        Iterator iterator = this.pendingMsgs.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry msgItemEntry = (Map.Entry) iterator.next();
            MsgItem msgItem = (MsgItem) msgItemEntry.getValue();
            this.owner.callback.onMsgItem(msgItem);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is set before the request so the callback can tell that this request came from
        // a broadcast.
        this.receivedBroadcast = true;
        String scene = intent.getStringExtra("pay_scene");
        String payErrCode = intent.getStringExtra("pay_errorcode");
        requestMsgs(scene, payErrCode);
    }
}
