/*
 * Shows a full-screen dialog that loads a web payment page and turns the page's messages into
 * PayListener results. The static factories build a query string from the login record, optional
 * cloud fields and either recharge or goods fields, and the constructor appends that string to the
 * page URL. Page messages arrive as local broadcasts: the receiver is registered in the
 * constructor, unregistered on dismiss, and its messages are parsed and dispatched by type. The
 * payDone flag is shared by the 5-second timeout, handleStatus and the dismiss listener. Every
 * path that reports a result dismisses the dialog afterwards.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;
import com.tencent.ysdk.shell.framework.web.browser.PositionedFloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * H5支付弹窗
 */
public class H5PayDialog extends Dialog {

    /**
     * Added to the layout container in the constructor; handleStatus calls show on it once the
     * page reports ret "0".
     */
    private PositionedFloatWindowWebView webView;
    /**
     * May be null; every place that sends a result checks it first.
     */
    private PayListener payListener;

    /**
     * Main-looper handler that runs the 5-second load timeout; the dismiss listener sets it to
     * null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The delayed runnable reports a load failure only while this is false. handleStatus sets it
     * to true when the page reports ret "0", and onDismiss sets it to true.
     */
    private AtomicBoolean payDone = new AtomicBoolean(false);

    /**
     * 创建充值dialog
     *
     * @param activity       {@link Activity}
     * @param zoneId         区服Id
     * @param channelId      充值参数n
     * @param listener       充值结果回调
     * @return dialog
     */
    public static H5PayDialog createRechargeDialog(Context activity, String zoneId, String channelId
            , PayListener listener) {
        // putRechargeParams does not touch "c", so a recharge keeps the platform value from
        // putLoginParams, such as "game" or "wechat_game".
        Map params = new HashMap();
        params = putLoginParams(params);
        params = putRechargeParams(params, zoneId, channelId);
        String query = buildQuery(params);
        Logger2.debug("YSDK.H5PayDialog", "buildRechargeH5PayDialog");
        return new H5PayDialog(activity, query, listener);
    }


    /**
     * 创建购买商品dialog
     *
     * @param activity        {@link Activity}
     * @param buyGoodsPara    购买参数
     * @param listener        购买结果回调
     * @return dialog
     */
    public static H5PayDialog createGoodsDialog(Context activity, PayBuyGoodsPara buyGoodsPara
            , PayListener listener) {
        // buyGoodsPara must be non-null, because its goodsTokenUrl and prodcutId are read
        // directly.
        Map params = new HashMap();
        params = putLoginParams(params);
        // putGoodsParams runs after putLoginParams, so its "c" value "goods" replaces the platform
        // value. The map is never empty at this point, because putLoginParams always adds "m", so
        // the same map is reused.
        params = putGoodsParams(params, buyGoodsPara.goodsTokenUrl, buyGoodsPara.prodcutId);
        String query = buildQuery(params);
        return new H5PayDialog(activity, query, listener);
    }


    /**
     * Steps run in this order: register the receiver, create the web view, load the URL, install
     * the layout, set up the window, then schedule the timeout.
     */
    public H5PayDialog(Context context, String payParams, PayListener listener) {
        super(context);
        Logger2.debug("YSDK.H5PayDialog", "H5PayDialog");

        // The owner activity is set only when the context is an Activity; any other Context leaves
        // it unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        // On dismiss, payDone is set so a pending timeout does nothing, and the receiver is
        // removed from the app-context broadcast manager it was registered with.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger2.debug("YSDK.H5PayDialog", "onDismiss");
                payDone.set(true);
                handler = null;
                if (payReceiver != null) {
                    BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).unregisterReceiver(payReceiver);
                }
            }
        });

        // payReceiver is already assigned here, because Java runs field initializers before the
        // constructor body that follows super().
        IntentFilter intentFilter = new IntentFilter("com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER");
        BroadcastManagerProxy.getInstance(YsdkCore.getInstance().getAppContext()).registerReceiver(payReceiver, intentFilter);

        // requestWindowFeature must be called before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        payListener = listener;
        webView = new PositionedFloatWindowWebView(getContext(), -1.0F, -1.0F);
        BrowserController browserController = WebBrowserManager.getOrCreateForView(64, webView);

        String url = "https://cdn.h5pay.example/common-h5/pay/index.html?";
        if (YsdkCore.getInstance().isTestEnv()) {
            UserLoginManager.getInstance().isCloudEnv();
        }
        // payParams is appended directly after the base URL, so it has to be a bare query string;
        // buildQuery's output ends with a trailing '&'.
        url += payParams;
        Logger2.debug("YSDK.H5PayDialog", "load pay url");
        browserController.load(url);
        LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getContext());
        // Resource ids are looked up by name through ResUtil, and the layout is inflated with the
        // YsdkCore context.
        setContentView(inflater.inflate(ResUtil.getLayoutId("com_tencent_ysdk_h5_pay_dialog"), null));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        // findViewById only works after setContentView above; the web view then fills this
        // container with MATCH_PARENT in both directions.
        FrameLayout frameLayout = findViewById(ResUtil.getId("com_tencent_h5_pay_webview_container"));
        frameLayout.addView(webView, layoutParams);
        // setupWindow also releases the LoadingManager in a runnable posted to the decor view.
        setupWindow();
        // If the page has not reported ready within 5000 ms, this sends the load-failure result
        // (payState 2, ret 1, flag 1); a closed dialog gets no second result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (payDone.get()) {
                    return;
                }
                LoadingManager.getInstance().hideLoading();
                // Exceptions from the listener are caught and logged, so dismiss below still runs.
                try {
                    if (payListener != null) {
                        PayRet ret = new PayRet();
                        ret.payState = 2;
                        ret.ret = 1;
                        ret.flag = 1;
                        ret.msg = "pay h5 load fail";
                        payListener.OnPayNotify(ret);
                    }
                } catch (Exception e) {
                    Logger2.error("YSDK.H5PayDialog", "notify pay result fail " + e.getMessage());
                }
                dismiss();
            }
        }, 5000L);
    }

    /**
     * Splits on '&' and then on '='. A piece is kept only if it splits into exactly two parts:
     * "ret=1002" gives {ret=1002}, while "ret=" (one part after split) and "a=b=c" (three parts)
     * are dropped. Values are not URL-decoded, and a later duplicate key overwrites an earlier
     * one.
     */
    private Map parseQuery(String query) {
        Map map = new HashMap();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        String[] kvArray = query.split("&");
        if (kvArray == null || kvArray.length == 0) {
            return map;
        }

        for (String s : kvArray) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            String[] kv = s.split("=");
            if (kv == null || kv.length != 2) {
                continue;
            }
            map.put(kv[0], kv[1]);
        }
        return map;

    }

    /**
     * A null or empty map is replaced by a new one; otherwise the caller's map is filled and
     * returned. The "c" and "ysdkPayType" values overwrite whatever was set before.
     */
    private static Map putGoodsParams(Map params, String goodsTokenUrl, String productId) {
        if (params == null || params.isEmpty()) {
            params = new HashMap();
        }
        params.put("params", goodsTokenUrl);
        params.put("c", "goods");
        params.put("prodcutId", productId);
        params.put("ysdkPayType", "buyGoods");
        Logger2.debug("YSDK_PAY", "productId= " + productId);
        return params;
    }

    /**
     * String switch: status messages go to handleStatus, the success type reports payState 0, ret
     * 0, flag 0 and then dismisses, and any other type is ignored. A null type never reaches this
     * method, because onReceive returns first.
     */
    private void handleJsbMessage(String type, Map maps) {
        switch (type) {
            case "com.tencent.ysdk.YSDK_H5_PAY_STATUS_TYPE":
                handleStatus(maps);
                break;
            case "com.tencent.ysdk.YSDK_H5_PAY_SUCC_TYPE":
                if (payListener != null) {
                    PayRet ret = new PayRet();
                    ret.payState = 0;
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.msg = "pay success";
                    payListener.OnPayNotify(ret);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Created by a field initializer, so it already exists when the constructor registers it.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // toString here resolves to the receiver's own method, not the dialog's.
            Logger2.debug("YSDK.H5PayDialog", "onReceive " + toString());
            try {
                // A missing or empty type ends handling before the data extra is read.
                String jsbType = intent.getStringExtra("YSDK_H5_PAY_JSB_TYPE");
                if (TextUtils.isEmpty(jsbType)) {
                    return;
                }

                String query = intent.getStringExtra("YSDK_H5_PAY_JSB_DATA");
                // A missing data extra parses to an empty map, so a status message without data
                // does nothing in handleStatus.
                Map jsbMessageData = parseQuery(query);
                handleJsbMessage(jsbType, jsbMessageData);
                Logger2.debug("YSDK.H5PayDialog", "onReceive query= " + query + " ,jsbType= " + jsbType);
            } catch (Exception e) {
                Logger2.debug("YSDK.H5PayDialog", "captcha verify receiver fail " + e.getMessage());
            }
        }
    };

    /**
     * Adds five cloud fields only when UserLoginManager reports a cloud environment; otherwise the
     * map is left unchanged.
     */
    private static void putCloudParams(Map params) {
        if (!UserLoginManager.getInstance().isCloudEnv()) {
            return;
        }
        params.put("client_offerid", UserLoginManager.getInstance().getClientOfferId());
        params.put("client_openid", UserLoginManager.getInstance().getClientOpenId());
        params.put("linkid", UserLoginManager.getInstance().getLinkId());
        params.put("cloud_platform", "cloud");
        params.put("platformid", UserLoginManager.getInstance().getCloudPlatformId());
    }

    /**
     * Fills the account fields by login platform. ePlatform.QQ uses getPayToken as openkey. WX and
     * Guest use getAccessToken. Phone sends no openid or openkey but adds user_type. Any other
     * platform adds no account fields. Every platform gets m, sandbox, appid, pf and pfkey, and
     * every platform except Phone gets both wxAppid keys set to the same id.
     */
    private static Map putLoginParams(Map params) {

        if (params == null) {
            params = new HashMap();
        }
        params.put("m", "buy");

        // getLoginRecord must return non-null, because its platform field is read straight away.
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();

        if (userLoginRet.platform == ePlatform.QQ.val()) {
            params.put("c", "game");
            params.put("account", "qq");
            params.put("sessionid", "openid");
            params.put("sessiontype", "kp_actoken");
            params.put("openid", userLoginRet.open_id);
            params.put("openkey", userLoginRet.getPayToken());
        } else if (userLoginRet.platform == ePlatform.WX.val()) {
            params.put("c", "wechat_game");
            params.put("account", "wechat");
            params.put("sessionid", "hy_gameid");
            params.put("sessiontype", "wc_actoken");
            params.put("openid", userLoginRet.open_id);
            params.put("openkey", userLoginRet.getAccessToken());
        } else if (userLoginRet.platform == ePlatform.Guest.val()) {
            params.put("c", "dummy_game");
            params.put("account", "dummy");
            params.put("sessionid", "hy_gameid");
            params.put("sessiontype", "st_dummy");
            params.put("openid", userLoginRet.open_id);
            params.put("openkey", userLoginRet.getAccessToken());
        } else if (userLoginRet.platform == ePlatform.Phone.val()) {
            // 手机号登录不传openid和openkey
            params.put("c", "dummy_game");
            params.put("account", "dummy");
            params.put("user_type", "phone_no");
            params.put("sessionid", "hy_gameid");
            params.put("sessiontype", "st_local_third_party");
        }

        if (userLoginRet.platform != ePlatform.Phone.val()) {
            params.put("wxAppid", YsdkCore.getInstance().getWxAppId());
            params.put("wxAppid2", YsdkCore.getInstance().getWxAppId());
        }

        // The value is "1" in the test environment and "0" otherwise.
        params.put("sandbox", YsdkCore.getInstance().isTestEnv() ? "1" : "0");
        params.put("appid", YsdkCore.getInstance().getOfferId());
        params.put("pf", userLoginRet.pf);
        params.put("pfkey", userLoginRet.pf_key);
        putCloudParams(params);
        return params;
    }

    /**
     * Unlike putGoodsParams, only a null map is replaced; an empty map is filled in place.
     */
    private static Map putRechargeParams(Map params, String zoneId, String channelId) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("n", channelId);
        params.put("_version", "v3");
        params.put("as", "1");
        params.put("zoneid", zoneId);
        params.put("ysdkPayType", "recharge");
        return params;
    }

    /**
     * Joins the entries as key=value&, URL-encoding values as UTF-8 but leaving keys as they are,
     * and keeps the trailing '&'. For example, {m=buy, sandbox=0} gives "m=buy&sandbox=0&" in
     * HashMap iteration order. A null or empty map gives "".
     */
    private static String buildQuery(Map params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder urlBuilder = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                String key = param.getKey();
                String value = param.getValue();
                // URLEncoder.encode throws on a null value. The catch below then ends the loop,
                // and only the entries appended before that point are returned.
                String encodeValue = URLEncoder.encode(value, Charset.forName("UTF-8").name());
                urlBuilder.append(key).append("=").append(encodeValue).append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = urlBuilder.toString();
        Logger2.debug("YSDK.H5PayDialog", "generatePayParams length= " + url.length());
        return url;
    }


    /**
     * params = {ret=1002}
     */
    private void handleStatus(Map params) {
        // The cast works because parseQuery stores only String values.
        String ret = (String) params.get("ret");
        if (TextUtils.isEmpty(ret)) {
            return;
        }
        // ret "0" means the page is ready: it stops the timeout from reporting, hides the loading
        // indicator and shows the web view, without telling the listener anything. Codes other
        // than "0" and "1002" are ignored.
        switch (ret) {
            case "0":
                payDone.set(true);
                LoadingManager.getInstance().hideLoading();
                if (webView != null) {
                    webView.show();
                }
                break;
            // 状态码1002表示支付页面被关闭
            case "1002":
                Logger2.debug("YSDK.H5PayDialog", "handleH5PayStatus close event");
                // Reports the same payState 1, ret 1, flag 1 as the back key; only the msg
                // differs.
                if (payListener != null) {
                    PayRet payRet = new PayRet();
                    payRet.ret = 1;
                    payRet.flag = 1;
                    payRet.payState = 1;
                    payRet.msg = "pay page close";
                    payListener.OnPayNotify(payRet);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the back key's ACTION_DOWN is consumed. It reports a cancel (payState 1, ret 1,
        // flag 1), dismisses, and returns true so the default back handling does not run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Logger2.debug("YSDK.H5PayDialog", "onBackPressed");
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 1;
            ret.payState = 1;
            ret.msg = "pay cancel";
            if (payListener != null) {
                payListener.OnPayNotify(ret);
            }
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Makes the window full-size, bottom-aligned and transparent, with no decor padding.
     */
    void setupWindow() {
        // A touch outside cancels the dialog, which dismisses it and fires the dismiss listener;
        // no PayListener result is sent on that path.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            View view = window.getDecorView();
            view.setPadding(0,
                    0,
                    0,
                    0);
            view.post(new Runnable() {
                @Override
                public void run() {
                    LoadingManager.getInstance().release();
                }
            });
        }
    }
}
