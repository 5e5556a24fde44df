/*
 * Drives in-game payments through the Midas pay API. Purchases and recharges enter through the
 * public methods, pass a server-set enable flag, and are posted as messages to one handler, which
 * does the real work. A successful login notification starts Midas initialisation on that same
 * handler, so init and payment requests run in the order they were posted. Each request builds a
 * Midas request from the stored login record, is validated by checkCloudPay, and is launched
 * through the Midas API or, when the sandbox is enabled, through GameCloudPay. Results come back
 * to PayCallback, are turned into a PayRet, delivered to the caller's listener through the
 * handler, and reported as events.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.MidasLogCallbackImpl;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The handler, the enable flag and the pending message are the state shared between the public
 * entry points and the handler thread.
 */
public class PayModule extends BaseModule implements PayApi2 {
    /**
     * Created in onInit on looper 0. Every post in this class goes through it: login init, buy,
     * recharge and notify. onInit must therefore run before any payment call.
     */
    private Handler handler = null;
    /**
     * Starts true and is overwritten only by showMessage. While it is false, checkPayEnabled
     * rejects every public payment entry point.
     */
    private boolean payEnabled = true;
    /**
     * Message shown to the player when a payment is rejected because payEnabled is false. It may
     * stay null, and then nothing is shown.
     */
    private MsgItem pendingMsg = null;

    public PayModule() {
        this.tag = "pay";
    }

    /**
     * Registered in onInit. It reacts only to a login result with ret and flag both 0, and passes
     * it to the handler as message 1, so Midas is initialised on the handler thread and not on the
     * notifier's thread.
     */
    private class LoginListener implements LoginNotifyListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            if (userLoginRet != null && userLoginRet.ret == 0 && userLoginRet.flag == 0) {
                Logger2.debug("YSDK_PAY", "PayModule init start");
                Message msg = Message.obtain(PayModule.this.handler, 1, userLoginRet);
                PayModule.this.handler.sendMessage(msg);
                Logger2.debug("YSDK_PAY", "PayModule init end");
            }
        }
    }

    /**
     * Runs on the handler thread after each successful login. It fills the session fields from the
     * login result, initialises Midas against the current activity, then reports which configured
     * pay classes are present. A null activity is only logged, and init is still attempted.
     */
    private void initPayAsync(UserLoginRet userRet) {
        Logger2.debug("YSDK_PAY", "PayModule init async start");
        if (YsdkCore.getInstance().getCurrentActivity() != null) {
            Logger2.debug("YSDK_PAY", "Activity:" + YsdkCore.getInstance().getCurrentActivity().toString());
        } else {
            Logger2.error("YSDK_PAY", "init Pay Activity maybe wrong");
        }
        DevTips.logMidasIntegration();
        APMidasGameRequest request = new APMidasGameRequest();
        fillRequestSession(userRet, request);
        APMidasPayAPI.init(YsdkCore.getInstance().getCurrentActivity(), request);
        Logger2.debug("YSDK_PAY", "Midas version:" + APMidasPayAPI.getMidasPluginVersion());
        reportPayDoctor();
        Logger2.debug("YSDK_PAY", "PayModule init async end");
    }

    @Override
    public void onInit() {
        super.onInit();
        try {
            Looper looper = YsdkCore.getInstance().getLooper(0);
            this.handler = new PayHandler(looper);
            UserApi.addInnerListener(new LoginListener());
            String midasEnv;
            // Test mode turns Midas logging on and selects the "test" environment; otherwise
            // logging is off and "release" is used.
            if (YsdkCore.getInstance().isTestMode()) {
                Logger2.debug("YSDK_PAY", "YSDK Pay init to test");
                APMidasPayAPI.setLogEnable(true);
                midasEnv = "test";
            } else {
                Logger2.debug("YSDK_PAY", "YSDK Pay init to release");
                APMidasPayAPI.setLogEnable(false);
                midasEnv = "release";
            }
            APMidasPayAPI.setEnv(midasEnv);
            APMidasPayAPI.setLogCallback(MidasLogCallbackImpl.class);
            // Sandbox only: binds the pipe service in another package with BIND_AUTO_CREATE, using
            // the shared PipeServiceConnection instance.
            if (SandboxConfig.isSandboxEnabled()) {
                Intent intent = new Intent();
                intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
                intent.setPackage("com.tencent.android.qqdownloader");
                YsdkCore.getInstance().getAppContext().bindService(intent, PipeServiceConnection.getInstance(),
                        Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRelease() {
        ManifestChecker2.checkPermissions();
        ManifestChecker2.checkAll();
    }

    /**
     * Gate used by every public payment entry point. When the server has disabled pay, it reports
     * YSDK_Pay_Disable and shows the pending message if one was set. It then returns false, so the
     * caller drops the request without notifying its listener.
     */
    private boolean checkPayEnabled() {
        if (!isPayAllowed()) {
            return false;
        }
        if (!this.payEnabled) {
            reportPayWithLogin("YSDK_Pay_Disable", -1, "Pay is disable by Server", null, System.currentTimeMillis());
            if (this.pendingMsg != null) {
                MsgBoxApiImpl.getInstance().showMsgBoxObj(this.pendingMsg);
            }
        }
        return this.payEnabled;
    }

    /**
     * Returns true unconditionally, so only payEnabled decides the result of checkPayEnabled.
     */
    private boolean isPayAllowed() {
        return true;
    }

    /**
     * Reports, under YSDK_Pay_Init, which classes named in the switch config YSDK_PAY_LIST can be
     * loaded. For example, "a.b.Foo,a.c.Bar" with only Foo present yields payInfo "Foo_". When
     * nothing is listed or nothing loads, no event is sent.
     */
    private void reportPayDoctor() {
        final String tag = "YSDK_PAY";
        Logger2.debug(tag, "doctor");
        StringBuffer payInfoBuffer = new StringBuffer();
        String info = SwitchConfig.getString("YSDK_PAY_LIST", "");
        if (StringUtils.isEmpty(info)) {
            Logger2.debug("value is null");
            return;
        }
        String[] infoToken = info.split(",");
        if (infoToken != null && infoToken.length > 0) {
            for (String key : infoToken) {
                Class<?> temp = null;
                try {
                    // A class that cannot be loaded is caught per entry, so one bad name does not
                    // stop the scan.
                    temp = Class.forName(key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Collect the simple names of the listed classes that are present in this build
                if (temp != null) {
                    payInfoBuffer.append(key.substring(key.lastIndexOf(".") + 1)).append("_");
                }
            }
        }
        String payInfo = payInfoBuffer.toString();
        if (StringUtils.isEmpty(payInfo)) {
            Logger2.debug("result is null");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("payInfo", payInfo);
            reportPayWithLogin("YSDK_Pay_Init", 0, "pay doctor bad", map, System.currentTimeMillis());
        }
    }

    @Override
    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        Logger2.debug("YSDK_PAY", "buyGoods send start");
        if (!checkPayEnabled()) {
            return;
        }
        BuyGoodsTask buyGoodsTask = new BuyGoodsTask();
        buyGoodsTask.para = para;
        buyGoodsTask.listener = listener;
        Message msg = Message.obtain(this.handler, 4, buyGoodsTask);
        this.handler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread, and the order matters. The buy type is recorded first so later
     * reports carry it. A null activity aborts without any listener call. The JiWan sandbox H5
     * path then gets the first chance to take the purchase.
     */
    public void buyGoodsAsync(PayBuyGoodsPara para, PayListener listener) {
        BuyTypeHelper.setBuyType("buygoods");
        Logger2.debug("YSDK_PAY", "buyGoodsAsync start， zoneId：" + para.zoneId);
        Logger2.debug("YSDK_PAY", "buyGoodsAsync start， unit：" + para.unit);
        Logger2.debug("YSDK_PAY", "buyGoodsAsync start， isShowNum：" + para.isShowNum);
        Logger2.debug("YSDK_PAY", "buyGoodsAsync start， payChannel：" + para.payChannel);
        Logger2.debug("YSDK_PAY", "buyGoodsAsync start， isCanChange：" + para.isCanChange);
        if (YsdkCore.getInstance().getCurrentActivity() == null) {
            Logger2.error("YSDK_PAY", "YSDK Activity is null");
            DevTips.logPayContextNull();
            return;
        }
        if (JiWanSanboxModule.getInstance().buyGoodsFromH5(para, listener)) {
            return;
        }
        DevTips.logMidasPaymentNotes();
        // The record is dereferenced below without a null check, so a login record must exist when
        // a purchase reaches this point.
        final UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        Logger2.debug("YSDK_PAY", userRet.toString());
        // Token type 3 is what buyGoodsByItem sets. Phone-number logins are answered with flag
        // 4002. Any other login goes straight to buyGoodsWithLogin, skipping the H5 recharge
        // attempt and the click report below.
        if (para.tokenType == 3) {
            boolean isPayEnabledWhenLogin = true;
            if (userRet.platform == ePlatform.Phone.val()) {
                isPayEnabledWhenLogin = false;
            }
            if (isPayEnabledWhenLogin) {
                buyGoodsWithLogin(userRet, para, listener);
            } else {
                PayRet ret = new PayRet();
                ret.ret = 1;
                ret.flag = 4002;
                ret.msg = "手机号登录模式不支持「道具直购-客户端下单模式」";
                ret.platform = userRet.platform;
                ret.ysdkExtInfo = para.ysdkExt;
                notifyPay(listener, ret);
            }
            return;
        }
        // Other token types try the H5 recharge first, and the Midas path runs only if it
        // declines. The click report below is sent in both cases.
        if (!H5PayManager.getInstance().h5Recharge(para, listener)) {
            buyGoodsWithLogin(userRet, para, listener);
        }
        Map<String, String> map = new HashMap<>();
        map.put("zoneId", para.zoneId);
        map.put("tokenType", String.valueOf(para.tokenType));
        map.put("productId", para.prodcutId);
        reportPay(userRet.flag, userRet.msg, map,
                System.currentTimeMillis(),
                ReportType.Click, "");
    }

    /**
     * Validates the login record with checkCloudPay, then builds an APMidasGoodsRequest from the
     * parameters and launches it. Every failure becomes a PayRet delivered through notifyPay. A
     * click report is sent at the end unless the cloud check failed.
     */
    private void buyGoodsWithLogin(UserLoginRet userRet, PayBuyGoodsPara para, PayListener listener) {
        DevTips.logMidasPaymentNotes();
        CheckResult cloudPayCheckResult = checkCloudPay(userRet);
        // Any non-zero check code aborts. The tip dialog is shown, payState is set to -1, and the
        // result also goes to EventReporter2.reportPayResult.
        if (cloudPayCheckResult.code != 0) {
            showPayTip(cloudPayCheckResult.isSuccess, cloudPayCheckResult.code + "");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.payState = -1;
            ret.flag = cloudPayCheckResult.code;
            ret.msg = cloudPayCheckResult.message;
            ret.platform = userRet.platform;
            ret.ysdkExtInfo = para.ysdkExt;
            notifyPay(listener, ret);
            EventReporter2.reportPayResult(ret);
            return;
        }
        // A record that is not a successful login (ret or flag non-zero) is answered with flag
        // 3100, with the record's own message appended.
        if (userRet.ret == 0 && userRet.flag == 0) {
            APMidasGoodsRequest request = new APMidasGoodsRequest();
            fillRequestSession(userRet, request);
            request.zoneId = para.zoneId;
            request.mallType = para.mallType;
            request.tokenType = para.tokenType;
            // prodcutId and reserv are copied only when non-empty. resData is copied when non-null
            // and otherwise only warned about. An empty unit or pay channel is sent as "".
            if (!StringUtils.isEmpty(para.prodcutId)) {
                Logger2.debug("prodcutId:" + para.prodcutId);
                request.prodcutId = para.prodcutId;
            }
            request.goodsTokenUrl = para.goodsTokenUrl;
            request.isCanChange = para.isCanChange;
            if (para.resData != null) {
                request.resData = para.resData;
            } else {
                Logger2.warn("resData is null");
            }
            if (!StringUtils.isEmpty(para.reserv)) {
                Logger2.debug("reserv:" + para.reserv);
                request.reserv = para.reserv;
            }
            if (StringUtils.isEmpty(para.unit)) {
                Logger2.debug("bad unit:" + para.unit);
                request.setUnit("");
            } else {
                request.setUnit(para.unit);
            }
            request.setShowNum(para.isShowNum);
            if (StringUtils.isEmpty(para.payChannel)) {
                Logger2.debug("bad payChannel:" + para.payChannel);
                request.setPayChannel("");
            } else {
                request.setPayChannel(para.payChannel);
            }
            // gameLogo is copied only when positive; zero or a negative value keeps the request's
            // default.
            if (para.gameLogo > 0) {
                Logger2.debug("game logo:" + para.gameLogo);
                request.gameLogo = para.gameLogo;
            }
            // In the sandbox the launch goes through GameCloudPay; otherwise Midas launches on the
            // current activity. Both use a PayCallback that carries ysdkExt back into the result.
            if (SandboxConfig.isSandboxEnabled()) {
                GameCloudPay.getInstance().launchPay(request, new PayCallback(para.ysdkExt, listener));
            } else {
                APMidasPayAPI.launchPay(YsdkCore.getInstance().getCurrentActivity(), request,
                        new PayCallback(para.ysdkExt, listener));
            }
        } else {
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "recharge check login record invalid;" + userRet.msg;
            ret.platform = userRet.platform;
            ret.ysdkExtInfo = para.ysdkExt;
            notifyPay(listener, ret);
        }
        Map<String, String> map = new HashMap<>();
        map.put("zoneId", para.zoneId);
        map.put("tokenType", String.valueOf(para.tokenType));
        map.put("productId", para.prodcutId);
        reportPay(userRet.flag, userRet.msg, map,
                System.currentTimeMillis(),
                ReportType.Click, "");
    }

    /**
     * Checks run in a fixed order and the first failure wins. A null record or empty access token
     * gives 103119, an empty pf_key 103108, a QQ login without a pay token 103109, an empty pf
     * 103107, and an access token starting with "cloudgame" 103102. Callers test only code, so
     * both code-0 outcomes let payment go on.
     */
    private CheckResult checkCloudPay(UserLoginRet userRet) {
        if (userRet == null) {
            return new CheckResult(103119, "token is empty", false);
        }
        String accToken = userRet.getAccessToken();
        if (TextUtils.isEmpty(accToken)) {
            return new CheckResult(103119, "token is empty", false);
        }
        final String tag = "YSDK_PAY";
        if (TextUtils.isEmpty(userRet.pf_key)) {
            Logger2.error(tag, "check cloud pay error, pfKey is empty");
            return new CheckResult(103108, "pf_key is null", false);
        }
        if (userRet.platform == ePlatform.QQ.val() && TextUtils.isEmpty(userRet.getPayToken())) {
            Logger2.error(tag, "check cloud pay error, payToken is empty");
            return new CheckResult(103109, "qq but payToken is null", false);
        }
        if (TextUtils.isEmpty(userRet.pf)) {
            Logger2.error(tag, "check cloud pay error, pf is empty");
            return new CheckResult(103107, "pf is null", false);
        }
        // Uses the two-argument constructor, so isSuccess stays true and showPayTip shows the
        // free-login tip. The earlier failures pass false and get the login-failed tip.
        if (accToken.startsWith("cloudgame")) {
            return new CheckResult(103102, "freeLogin not support pay");
        }
        if (!UserLoginManager.getInstance().isCloudEnv()) {
            return new CheckResult(0, "not cloudEnv", false);
        }
        return new CheckResult(0, "cloudPayEnv ready");
    }

    /**
     * Result of checkCloudPay. Code 0 means payment may go on. isSuccess defaults to true and is
     * passed to showPayTip as its isFreeLogin flag.
     */
    private static class CheckResult {

        public CheckResult(int code, String msg) {
            this.code = code;
            this.message = msg;
        }

        public CheckResult(int code, String msg, boolean sucess) {
            this.code = code;
            this.message = msg;
            this.isSuccess = sucess;
        }

        int code;
        String message;
        boolean isSuccess = true;
    }

    @Override
    public void requestLaunchPayment(String zoneId, String goodsTokenUrl,
            boolean isCanChange, byte[] resData, String ysdkExt, PayListener listener) {
        Logger2.debug("YSDK_PAY", "buyGoods with server order start");

        if (!checkPayEnabled()) {
            return;
        }
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = zoneId;
        para.goodsTokenUrl = goodsTokenUrl;
        para.resData = resData;
        para.ysdkExt = ysdkExt;
        para.tokenType = 1;
        para.isCanChange = isCanChange;
        buyGoods(para, listener);
    }

    /**
     * Callback for fetchProductId; it is invoked only when the server returned both a midas key
     * and an offer id.
     */
    interface ProductIdCallback {

        /**
         * 返回从服务端获取到的 midassig
         */
        void onProductId(String midasSig);
    }

    /**
     * Sandbox only; outside the sandbox it returns without calling back. It sends an asynchronous
     * PayInfoEncodeRequest. On a reply with both fields non-empty, it stores them in SandboxConfig
     * first and then calls back with the key. Otherwise the callback is never called, and the
     * purchase waiting on it does not proceed.
     */
    private void fetchProductId(final ProductIdCallback callback) {
        if (!SandboxConfig.isSandboxEnabled()) {
            return;
        }
        PayInfoEncodeRequest requestTask = new PayInfoEncodeRequest(SandboxConfig.getPackageName(),
                new ResultCallback2<PayInfoEncodeResponse>() {
            @Override
            public void onResult(PayInfoEncodeResponse productInfo) {
                if (!TextUtils.isEmpty(productInfo.midasKey)
                        && !TextUtils.isEmpty(productInfo.offerId)) {
                    SandboxConfig.setOfferId(productInfo.offerId);
                    SandboxConfig.setMidasKey(productInfo.midasKey);
                    if (callback != null) {
                        callback.onProductId(productInfo.midasKey);
                    }
                }
            }
        });
        HttpRequestDispatcher.getInstance().enqueue(requestTask);
    }

    @Override
    public String buildPayUrl(boolean addAmtFlag, PayItem goodsInfo, String midasSig, String metaData) {
        Logger2.debug("YSDK_PAY", "buyGoods getPayProductId");
        if (SandboxConfig.isSandboxEnabled()) {
            midasSig = SandboxConfig.getMidasKey();
        }
        return buildProductId(addAmtFlag, goodsInfo, midasSig, metaData);
    }

    @Override
    public void buyGoods(final String zoneId, final PayItem goodsInfo, final String midasSig, final byte[] resData,
            final boolean addAmtFlag,
            final String metaData, final String ysdkExt,
            final PayListener listener) {
        Logger2.debug("YSDK_PAY", "buyGoods with sdk order start");
        if (!checkPayEnabled()) {
            return;
        }
        if (SandboxConfig.isSandboxEnabled()) {
            fetchProductId(new ProductIdCallback() {
                @Override
                public void onProductId(String sig) {
                    buyGoodsByItem(zoneId, goodsInfo, sig, resData, addAmtFlag, metaData, ysdkExt, listener);
                }
            });
        } else {
            buyGoodsByItem(zoneId, goodsInfo, midasSig, resData, addAmtFlag, metaData, ysdkExt, listener);
        }
    }

    /**
     * Turns a PayItem into the signed product string and feeds it to buyGoods as tokenType 3, so
     * it ends in buyGoodsAsync's type-3 branch. addAmtFlag becomes isCanChange, and the item's
     * unit is copied.
     */
    private void buyGoodsByItem(String zoneId, PayItem goodsInfo, String midasSig, byte[] resData,
            boolean addAmtFlag, String metaData, String ysdkExt, PayListener listener) {
        String prodcutId = buildPayUrl(addAmtFlag, goodsInfo, midasSig, metaData);
        Logger2.debug("producId:" + prodcutId);
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = zoneId;
        para.resData = resData;
        para.ysdkExt = ysdkExt;
        para.tokenType = 3;
        para.prodcutId = prodcutId;
        para.isCanChange = addAmtFlag;
        para.unit = goodsInfo.unit;
        buyGoods(para, listener);
    }

    /**
     * Runs on the handler thread for message 3. The JiWan sandbox H5 recharge is tried before
     * anything else, even before the buy type is recorded. Then come the activity check and the H5
     * recharge, then the cloud check and the Midas launch. This mirrors buyGoodsWithLogin, but
     * with an APMidasGameRequest carrying saveValue.
     */
    public void doRecharge(final String zoneId, final String saveValue,
            final boolean isCanChange,
            final byte[] resData, final String ysdkExt,
            final PayListener listener) {
        if (JiWanSanboxModule.getInstance().rechargeFromH5(zoneId, saveValue, listener)) {
            return;
        }
        BuyTypeHelper.setBuyType("recharge");
        if (YsdkCore.getInstance().getCurrentActivity() == null) {
            Logger2.error("YSDK_PAY", "YSDK Activity is null");
            DevTips.logPayContextNull();
            return;
        }
        if (H5PayManager.getInstance().h5Recharge(zoneId, saveValue, listener)) {
            return;
        }
        DevTips.logMidasPaymentNotes();
        final UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        Logger2.debug("YSDK_PAY", userRet.toString());
        CheckResult cloudCheckResult = checkCloudPay(userRet);
        // A failed cloud check returns before the click report. A successful launch and a bad
        // login record both fall through to reportPayNoLogin.
        if (cloudCheckResult.code != 0) {
            showPayTip(cloudCheckResult.isSuccess, cloudCheckResult.code + "");
            PayRet ret = new PayRet();
            ret.payState = -1;
            ret.ret = 1;
            ret.flag = cloudCheckResult.code;
            ret.msg = cloudCheckResult.message;
            ret.platform = userRet.platform;
            ret.ysdkExtInfo = ysdkExt;
            notifyPay(listener, ret);
            EventReporter2.reportPayResult(ret);
            return;
        } else if (userRet.ret == 0 && userRet.flag == 0) {
            APMidasGameRequest request = new APMidasGameRequest();
            fillRequestSession(userRet, request);
            request.zoneId = zoneId;
            request.saveValue = saveValue;
            request.isCanChange = isCanChange;
            request.resData = resData;
            if (SandboxConfig.isSandboxEnabled()) {
                GameCloudPay.getInstance().launchPay(request, new PayCallback(ysdkExt, listener));
            } else {
                APMidasPayAPI.launchPay(YsdkCore.getInstance().getCurrentActivity(), request,
                        new PayCallback(ysdkExt, listener));
            }
        } else {
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "recharge check login record invalid;" + userRet.msg;
            ret.platform = userRet.platform;
            ret.ysdkExtInfo = ysdkExt;
            notifyPay(listener, ret);
        }
        Map<String, String> map = new HashMap<>();
        map.put("zoneId", zoneId);
        map.put("saveValue", saveValue);
        reportPayNoLogin(userRet.flag, userRet.msg, map,
                System.currentTimeMillis(),
                ReportType.Click, "");
    }

    /**
     * The flag comes from CheckResult.isSuccess. True shows the free-login tip, read from switch
     * config YSDK_FREE_LOGIN_NO_PAY_MSG with a built-in default; false shows a fixed login-failed
     * text. The error code is appended in parentheses, so a tip T with code 103102 becomes
     * "T(103102)".
     */
    private void showPayTip(boolean isFreeLogin, String errorCode) {
        String tip = "";
        if (isFreeLogin) {
            tip = SwitchConfig.getString("YSDK_FREE_LOGIN_NO_PAY_MSG", "暂不支持云游戏内充值，请下载游戏完整包体后充值");
        } else {
            tip = "登录校验失败，请重新登录后再试";
        }
        MsgItem item = new MsgItem();
        item.setMessageType(3);
        item.setText(tip + "(" + errorCode + ")");
        MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
    }

    @Override
    public void requestPayment(final String zoneId, final String saveValue, final boolean isCanChange,
            final byte[] resData, final String ysdkExt,
            final PayListener listener) {
        Logger2.debug("YSDK_PAY", "recharge start");
        if (!checkPayEnabled()) {
            return;
        }
        if (SandboxConfig.isSandboxEnabled()) {
            fetchProductId(new ProductIdCallback() {
                @Override
                public void onProductId(String sig) {
                    rechargeAsync(zoneId, saveValue, isCanChange, resData, ysdkExt, listener);
                }
            });
        } else {
            rechargeAsync(zoneId, saveValue, isCanChange, resData, ysdkExt, listener);
        }
    }

    /**
     * Packs the arguments into a RechargeTask and posts message 3, so doRecharge runs on the
     * handler thread.
     */
    private void rechargeAsync(String zoneId, String saveValue, boolean isCanChange,
            byte[] resData, String ysdkExt, PayListener listener) {
        RechargeTask rechargeTask = new RechargeTask();
        rechargeTask.zoneId = zoneId;
        rechargeTask.saveValue = saveValue;
        rechargeTask.isCanChange = isCanChange;
        rechargeTask.resData = resData;
        rechargeTask.ysdkExt = ysdkExt;
        rechargeTask.listener = listener;
        Message msg = Message.obtain(this.handler, 3, rechargeTask);
        this.handler.sendMessage(msg);
    }

    @Override
    public void showMessage(boolean isAvailable, MsgItem payMsg) {
        this.payEnabled = isAvailable;
        this.pendingMsg = payMsg;
    }

    /**
     * Builds the signed query string for an SDK-side order. For id "g1", price 10, num 5 and
     * addAmtFlag false, payitem is "g1*10*5", appmode is "1" and goodsmeta is "name*desc". With
     * addAmtFlag true, appmode becomes "2".
     */
    private String buildProductId(boolean addAmtFlag, PayItem goodsInfo, String midasSig, String metaData) {
        int itemPrice = goodsInfo.price;
        String itemName = goodsInfo.name;
        String itemDesc = goodsInfo.desc;
        String itemNum = String.valueOf(goodsInfo.num);
        int numSize = itemNum.length();
        String buyType = "1";
        if (numSize > 0) {
            if (addAmtFlag) {
                buyType = "2";
            }
        } else {
            itemNum = "1";
            buyType = "2";
        }
        String payitem = goodsInfo.id + "*" + itemPrice + "*" + itemNum;
        String gooodsMeta = itemName + "*" + itemDesc;
        // The signature source is the sorted fields joined without separator
        String[] signList = new String[]{payitem, buyType, gooodsMeta, metaData, midasSig};
        // Sorting by String natural order fixes the concatenation order regardless of field
        // position; for example "1" sorts before "g1*10*5" because digits come before lowercase
        // letters. metaData and midasSig must be non-null, or the sort throws
        // NullPointerException.
        Arrays.sort(signList);
        StringBuilder signSrc = new StringBuilder();
        for (int i = 0; i < signList.length; i++) {
            signSrc.append(signList[i]);
        }
        // midasSig goes only into the signature hashed with Sha1Digest, never into the map itself.
        HashMap<String, String> tokenMap = new HashMap();
        tokenMap.put("payitem", payitem);
        tokenMap.put("appmode", buyType);
        tokenMap.put("goodsmeta", gooodsMeta);
        tokenMap.put("app_metadata", metaData);
        tokenMap.put("sig", new Sha1Digest().hashString(signSrc.toString()));
        return buildQueryString(tokenMap);
    }

    /**
     * Joins entries as key=value pairs separated by "&" and drops the trailing separator; an empty
     * map gives "". Values are appended unencoded and in HashMap iteration order, which is not
     * fixed, so the key order of the result may vary.
     */
    private String buildQueryString(HashMap<String, String> queryMap) {
        StringBuffer sbQuery = new StringBuffer();
        for (Map.Entry<String, String> kv : queryMap.entrySet()) {
            sbQuery.append(kv.getKey());
            sbQuery.append("=");
            sbQuery.append(kv.getValue());
            sbQuery.append("&");
        }
        if (sbQuery.length() > 0) {
            sbQuery.deleteCharAt(sbQuery.length() - 1);
        }
        return sbQuery.toString();
    }

    /**
     * Runs all payment work on the looper chosen in onInit. Message 1 is init after login, 2 is
     * listener notification, 3 is recharge and 4 is goods purchase. A payload of the wrong type is
     * reported as YSDK_Pay_Error and dropped; unknown codes are ignored.
     */
    private class PayHandler extends Handler {

        public PayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Object object = msg.obj;
                    if (!(object instanceof UserLoginRet)) {
                        Logger2.error("YSDK_PAY", "initPayAsync is bad , not instanceof UserLoginRet");
                        PayModule.this.reportPayWithLogin("YSDK_Pay_Error", -1, "initPayAsync is bad",
                                null, System.currentTimeMillis());
                        return;
                    }
                    initPayAsync((UserLoginRet) object);
                    return;
                }
                case 2: {
                    Object object = msg.obj;
                    if (!(object instanceof NotifyPayPara)) {
                        Logger2.error("YSDK_PAY", "NotifyPayPara is bad , not instanceof NotifyPayPara");
                        PayModule.this.reportPayWithLogin("YSDK_Pay_Error", -1, "NotifyPayPara is bad",
                                null, System.currentTimeMillis());
                        return;
                    }
                    NotifyPayPara para = (NotifyPayPara) object;
                    PayModule.this.notifyPayAsync(para.listener, para.ret);
                    return;
                }
                case 3: {
                    Object object = msg.obj;
                    if (!(object instanceof RechargeTask)) {
                        Logger2.error("YSDK_PAY", "RechargePara is bad , not instanceof RechargePara");
                        PayModule.this.reportPayWithLogin("YSDK_Pay_Error", -1, "RechargePara is bad", null,
                                System.currentTimeMillis());
                        return;
                    }
                    RechargeTask para = (RechargeTask) object;
                    PayModule.this.doRecharge(para.zoneId, para.saveValue, para.isCanChange, para.resData,
                            para.ysdkExt, para.listener);
                    return;
                }
                case 4: {
                    Object object = msg.obj;
                    if (!(object instanceof BuyGoodsTask)) {
                        Logger2.error("YSDK_PAY", "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
                        PayModule.this.reportPayWithLogin("YSDK_Pay_Error", -1, "BuyGoodsPara is bad",
                                null, System.currentTimeMillis());
                        return;
                    }
                    BuyGoodsTask buyGoodsTask = (BuyGoodsTask) object;
                    PayModule.this.buyGoodsAsync(buyGoodsTask.para, buyGoodsTask.listener);
                    return;
                }
                default:
                    return;
            }
        }
    }

    /**
     * Midas callback bound to one request. It keeps the caller's listener and ysdkExt, so the
     * result reaches the right caller with its extension data echoed back.
     */
    public class PayCallback implements IAPMidasPayCallBack {

        private PayListener listener;
        private String ysdkExt = "";

        protected PayCallback(String ysdkExtinfo, PayListener listener) {
            this.listener = listener;
            this.ysdkExt = ysdkExtinfo;
        }

        @Override
        public void MidasPayNeedLogin() {
            Log.i("YSDK_PAY", "UnipayNeedLogin");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "MidasPayNeedLogin";
            UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
            ret.platform = userRet.platform;
            ret.ysdkExtInfo = ysdkExt;
            notifyPay(this.listener, ret);

            EventReporter2.reportPayNotify(ret.flag, ret.msg, null, System.currentTimeMillis(),
                    ReportType.Default, "");
            reportPayWithLogin("YSDK_Pay_Fail", ret.flag, ret.msg, null,
                    System.currentTimeMillis());
        }

        @Override
        public void MidasPayCallBack(APMidasResponse response) {
            Logger2.debug("YSDK_PAY", "response");
            PayRet ret = new PayRet();
            UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
            ret.platform = userRet.platform;
            String payErrorCode = "";
            if (response == null) {
                Logger2.error("APMidasResponse is null");
                ret.ret = 1;
                ret.flag = -1;
                ret.msg = "APMidasResponse is null";
                payErrorCode = String.valueOf(-2);
            } else {
                Logger2.debug("YSDK_PAY", "APMidasResponse\nresultCode = " + response.resultCode + "\npayChannel = "
                        + response.payChannel + "\npayState = " + response.payState + "\nproviderState = "
                        + response.provideState + "\nsavetype = " + response.extendInfo);
                payErrorCode = String.valueOf(response.resultCode);
                if (response.resultCode == 0) {
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = response.resultMsg;
                    // A local broadcast announces that the payment finished. A failure to send is
                    // reported and does not stop the listener notification.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPay");
                        intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
                        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        EventReporter2.reportError(null, e);
                    }
                } else {
                    ret.ret = 1;
                    if (2 == response.resultCode) {
                        ret.flag = 4001;
                    } else if (3 == response.resultCode) {
                        ret.flag = 4002;
                    } else {
                        ret.flag = response.resultCode;
                    }
                    ret.msg = response.resultMsg + ";code:" + response.resultCode;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPayFailed");
                        intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
                        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        EventReporter2.reportError(null, e);
                    }
                }
                // The detail fields are copied for every non-null response, success or failure.
                ret.payChannel = response.payChannel;
                ret.realSaveNum = response.realSaveNum;
                ret.payState = response.payState;
                ret.provideState = response.provideState;
                ret.extendInfo = response.extendInfo;
                ret.payReserve1 = response.payReserve1;
                ret.payReserve2 = response.payReserve2;
                ret.payReserve3 = response.payReserve3;
            }
            ret.ysdkExtInfo = ysdkExt;
            // The listener is notified before any reporting, through the handler, so it runs on
            // the handler thread.
            notifyPay(this.listener, ret);
            // In test mode, any non-zero flag also logs the full result and the error-code notes.
            if (YsdkCore.getInstance().isTestMode() && ret.flag != 0) {
                Logger2.error("YSDK_PAY", ret.toString());
                DevTips.logPayErrorCodes();
            }

            // This map goes only to reportPayWithLogin; reportPayNotify below is given null.
            Map<String, String> map = new HashMap<>();
            map.put("payChannel", String.valueOf(ret.payChannel));
            map.put("saveValue", String.valueOf(ret.realSaveNum));
            map.put("payState", String.valueOf(ret.payState));
            map.put("extendInfo", ret.extendInfo);
            map.put("provideState", String.valueOf(ret.provideState));
            map.put("payErrorCode", payErrorCode);
            EventReporter2.reportPayNotify(ret.flag, ret.msg, null, System.currentTimeMillis(),
                    ReportType.Default, "");
            String payResultEvent = "";
            if (response != null) {
                if (response.resultCode == 0) {
                    payResultEvent = "YSDK_Pay_Success";
                } else if (response.resultCode == 2) {
                    payResultEvent = "YSDK_Pay_Cancel";
                    // Only cancellations are tagged with the click event type.
                    map.put("event_type", ReportType.Click.getValue());
                } else {
                    payResultEvent = "YSDK_Pay_Fail";
                }
            } else {
                payResultEvent = "YSDK_Pay_Fail";
            }
            reportPayWithLogin(payResultEvent, ret.flag, ret.msg, map, System.currentTimeMillis());
        }
    }

    /**
     * Every listener call in this class goes through here. It wraps the result as message 2, so
     * the listener runs on the handler thread whichever thread produced the result.
     */
    private void notifyPay(PayListener listener, PayRet ret) {
        Logger2.debug("YSDK_PAY", "notifyPay start");
        NotifyPayPara notifyTask = new NotifyPayPara();
        notifyTask.listener = listener;
        notifyTask.ret = ret;
        Message msg = Message.obtain(this.handler, 2, notifyTask);
        this.handler.sendMessage(msg);
    }

    /**
     * Handler-side delivery. Exceptions thrown by the listener are caught and printed so they do
     * not propagate out of handleMessage. A null listener is only logged.
     */
    private void notifyPayAsync(PayListener listener, PayRet ret) {
        Logger2.debug("YSDK_PAY", "notifyPayAsync: " + ret.toString());
        final String tag = "YSDK_DOCTOR";
        Logger2.debug(tag, "OK-notifyPayAsync");
        if (listener != null) {
            try {
                listener.OnPayNotify(ret);
                Logger2.debug("YSDK_PAY", " listener.OnPayNotify");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Logger2.severe(tag, "ERROR-listener is null");
        }
    }

    /**
     * Payload of message 2, pairing a listener with the result it should receive.
     */
    protected class NotifyPayPara {

        PayListener listener = null;
        PayRet ret = null;
    }

    /**
     * Buy-goods click report; offerid and buyType are added to the given map before sending.
     */
    private void reportPay(int flag, String msg, Map<String, String> map, long netTime,
            ReportType type, String returnCode) {
        EventReporter2.reportPayBuyGoods(flag, msg, addCommonParams(map), netTime, type, returnCode);
    }

    /**
     * Recharge counterpart of reportPay, sent through reportPayRecharge.
     */
    private void reportPayNoLogin(int flag, String msg, Map<String, String> map, long netTime,
            ReportType type, String returnCode) {
        EventReporter2.reportPayRecharge(flag, msg, addCommonParams(map), netTime, type, returnCode);
    }

    /**
     * Reports a named event with the current login's platform and open id. A null map is replaced,
     * and a given map is changed in place by adding offerid, buyType and loginIsVisitor. Errors
     * while collecting those values are caught, and the event is still sent with whatever was
     * added.
     */
    private void reportPayWithLogin(
            String eventId,
            int flag,
            String msg,
            Map<String, String> map,
            long netTime) {
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        if (map == null) {
            map = new HashMap<>();
        }
        try {
            map.put("offerid", YsdkCore.getInstance().getOfferId());
            map.put("buyType", BuyTypeHelper.getBuyType());
            map.put("loginIsVisitor", AddictionTimeTracker.getInstance().isAntiAddictionActive() ? "1" : "0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventReporter2.reportEvent(eventId, flag, msg, userRet.platform, userRet.open_id, map, netTime, true);
    }

    /**
     * Adds offerid and buyType to the map, creating it when null, and returns that same map.
     */
    private Map addCommonParams(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        try {
            map.put("offerid", YsdkCore.getInstance().getOfferId());
            map.put("buyType", BuyTypeHelper.getBuyType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Copies the login session into a Midas request. The offer id is assigned inside the debug
     * call's argument, so deleting that log line would also drop the assignment. Platforms 2, 1, 7
     * and 9 each get their own sessionType and sessionId pair, and any other platform leaves both
     * unset. openKey is taken from the pay token.
     */
    private void fillRequestSession(UserLoginRet userRet, APMidasBaseRequest request) {
        Logger2.debug("YSDK_PAY", request.offerId = YsdkCore.getInstance().getOfferId());
        request.openId = userRet.open_id;
        request.openKey = userRet.getPayToken();
        int platform = userRet.platform;
        if (2 == platform) {
            request.sessionType = "wc_actoken";
            request.sessionId = "hy_gameid";
        } else if (1 == platform) {
            request.sessionType = "kp_actoken";
            request.sessionId = "openid";
        } else if (7 == platform) {
            request.sessionType = "st_dummy";
            request.sessionId = "hy_gameid";
        } else if (9 == platform) {
            request.sessionType = "st_local_third_party";
            request.sessionId = "hy_gameid";
        }
        request.pf = userRet.pf;
        request.pfKey = userRet.pf_key;
        request.acctType = "common";
    }

    /**
     * Payload of message 4, carrying the purchase parameters and listener to buyGoodsAsync.
     */
    protected class BuyGoodsTask {
        PayBuyGoodsPara para;
        PayListener listener = null;
    }

    /**
     * Payload of message 3, carrying the recharge arguments to doRecharge.
     */
    protected class RechargeTask {
        String zoneId = "";
        String saveValue = "";
        boolean isCanChange = true;
        byte[] resData = null;
        String ysdkExt = "";
        PayListener listener = null;
    }

}
