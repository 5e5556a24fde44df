/*
 * Connects login responses to the anti-addiction check. handleResponse stores the request,
 * attaches the expand info, and has AddictionTimeTracker check the rules with an inner
 * AntiAddictCallback. That inner callback edits the stored request and forwards it to the callback
 * given by setCallback, so setCallback must come first for outcomes to be delivered. Each
 * handleResponse overwrites the stored request, so callbacks act on the latest one.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import org.json.JSONObject;

public class LoginModelImpl implements ApiHandler {

    private com.tencent.ysdk.shell.AntiAddictCallback callback;
    private PhoneUserLoginRet request;

    @Override
    public void setCallback(com.tencent.ysdk.shell.AntiAddictCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(PhoneUserLoginRet req, JSONObject response, JSONObject extraResponse,
            boolean dataComplete, String expandInfo) {
        request = req;
        req.setExpandInfo(expandInfo);
        // Returns whatever checkAntiAddictionLoginRules returns, unchanged.
        return AddictionTimeTracker.getInstance().checkAntiAddictionLoginRules(response, extraResponse,
                new AntiAddictCallback(), dataComplete);
    }

    public class AntiAddictCallback implements InstructionCallback {

        @Override
        public void onStart() {
            Logger2.debug("YSDK.CheckAntiAddictionPresenter", "onRegisterRealName");
            // Marks the request as failed with ret 1 and flag 3103 before reporting the error.
            request.ret = 1;
            request.flag = 3103;
            request.msg = "user need register realname";
            if (callback != null) {
                callback.onError(request);
            }
        }

        @Override
        public void onStop() {
            Logger2.debug("YSDK.CheckAntiAddictionPresenter", "onRealNameCheckFailed");
            // Same failure path as onStart, but with flag 3101.
            request.ret = 1;
            request.flag = 3101;//实名检查失败;
            request.msg = "user not register realname";
            if (callback != null) {
                callback.onError(request);
            }
        }

        @Override
        public void onError(int visitorSwitch) {
            Logger2.debug("YSDK.CheckAntiAddictionPresenter", "onRequestLogin visitorSwitch= " + visitorSwitch);
            // onRequestLogin 不做处理,继续登录
            if (callback != null) {
                callback.onComplete(request);
            }
        }

        @Override
        public void onResult(AntiAddictRet antiAddictionRet) {
            Logger2.debug("YSDK.CheckAntiAddictionPresenter", "onExecuteInstruction");
            if (callback != null) {
                callback.onResult(request, antiAddictionRet);
            }
        }

        @Override
        public void onPause() {
            // Only logs; the outer callback is not notified.
            Logger2.debug("YSDK.CheckAntiAddictionPresenter", "onVisitorLogin");
        }
    }
}
