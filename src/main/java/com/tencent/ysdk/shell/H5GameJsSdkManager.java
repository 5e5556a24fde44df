/*
 * Connects JavaScript requests from an H5 game page to the SDK's login, relation and payment
 * calls, and sends each result back through a JsResponder. Each request method stores a callback
 * id, sequence number and callback name for its kind (login, relation or pay), plus the shared
 * responder. It then starts the SDK call with this object as the listener. The matching notify
 * method turns the SDK result into JSON, responds once and clears that kind's fields, so a
 * notification with no pending request is dropped. Nothing runs until the public enabled flag is
 * set true, and all request and notify paths synchronize on the single instance.
 */
package com.tencent.ysdk.shell;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import com.tencent.ysdk.shell.framework.web.jsbridge.JsResponder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameJsSdkManager implements UserListener, LoginNotifyListener, UserRelationListener, PayListener {
  /**
   * Must be set true before any request method does anything; while it is false, every request
   * logs a warning and returns without storing a callback.
   */
  public boolean enabled = false;
  /**
   * Login callback id, sequence and name form one pending slot; a second login request before the
   * result arrives overwrites it, so only the latest caller gets a response.
   */
  private String loginCallbackId;
  private int loginSeq;
  private String loginCallbackName;
  /**
   * One responder is shared by the login, relation and pay slots; any request replaces it, so a
   * pending result of another kind is answered through the newest responder.
   */
  private JsResponder jsCallback;
  private String relationCallbackId;
  private int relationSeq;
  private String relationCallbackName;
  private String payCallbackId;
  private int paySeq;
  private String payCallbackName;

  private H5GameJsSdkManager() {
  }

  private static H5GameJsSdkManager instance;

  /**
   * Lazy singleton; the class-level lock makes sure concurrent first calls create only one
   * instance.
   */
  public static synchronized H5GameJsSdkManager getInstance() {
    if (instance == null) {
      instance = new H5GameJsSdkManager();
    }
    return instance;
  }

  /**
   * Returns without sending if no pay request is pending. A JSONException is only printed, so the
   * fields put before the failure are still sent.
   */
  private synchronized void sendPayResult(PayRet ret) {
    if (jsCallback == null || TextUtils.isEmpty(payCallbackId) || TextUtils.isEmpty(payCallbackName)) {
      return;
    }
    String returnStr = "";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("flag", ret.flag);
      jsonObject.put("extend_info", ret.extendInfo);
      jsonObject.put("platform", ret.platform);
      jsonObject.put("pay_channel", ret.payChannel);
      jsonObject.put("pay_reserve1", ret.payReserve1);
      jsonObject.put("pay_reserve2", ret.payReserve2);
      jsonObject.put("pay_reserve3", ret.payReserve3);
      jsonObject.put("pay_state", ret.payState);
      jsonObject.put("pay_provide_state", ret.provideState);
      jsonObject.put("pay_real_save_num", ret.realSaveNum);
      jsonObject.put("pay_ysdk_ext_info", ret.ysdkExtInfo);
      jsonObject.put("pay_msg", ret.msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    returnStr = jsonObject.toString();
    jsCallback.respond(payCallbackId, paySeq, payCallbackName, returnStr);
    // Clearing the slot after responding makes each pay request get at most one answer; a repeated
    // OnPayNotify then finds nothing pending and returns.
    payCallbackId = null;
    paySeq = 0;
    payCallbackName = null;
  }

  /**
   * Same pattern as the pay path: the method checks that a login is pending, serializes the login
   * record fields to JSON, responds, then clears the login slot.
   */
  private synchronized void sendLoginResult(UserLoginRet loginRet) {
    if (jsCallback == null || TextUtils.isEmpty(loginCallbackId) || TextUtils.isEmpty(loginCallbackName)) {
      return;
    }
    String returnStr = "";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("flag", loginRet.flag);
      jsonObject.put("login_type", loginRet.getLoginType());
      jsonObject.put("user_type", loginRet.getUserType());
      jsonObject.put("access_token", loginRet.getAccessToken());
      jsonObject.put("pay_token", loginRet.getPayToken());
      jsonObject.put("reg_channel", loginRet.getRegChannel());
      jsonObject.put("nick_name", loginRet.nick_name);
      jsonObject.put("open_id", loginRet.open_id);
      jsonObject.put("pf", loginRet.pf);
      jsonObject.put("pf_key", loginRet.pf_key);
      jsonObject.put("platform", loginRet.platform);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    returnStr = jsonObject.toString();
    jsCallback.respond(loginCallbackId, loginSeq, loginCallbackName, returnStr);
    loginCallbackId = null;
    loginSeq = 0;
    loginCallbackName = null;
  }

  /**
   * Only the first entry of persons is reported. When the list is empty the JSON carries just
   * flag, info_type and platform, with no person fields.
   */
  private synchronized void sendRelationResult(UserRelationRet relationRet) {
    if (jsCallback == null || TextUtils.isEmpty(relationCallbackId) || TextUtils.isEmpty(relationCallbackName)) {
      return;
    }
    String returnStr = "";
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("flag", relationRet.flag);
      jsonObject.put("info_type", relationRet.info_type);
      jsonObject.put("platform", relationRet.platform);
      PersonInfo info = relationRet.persons.isEmpty() ? null : relationRet.persons.firstElement();
      if (info != null) {
        jsonObject.put("nick_name", info.nickName);
        jsonObject.put("userid", info.userId);
        jsonObject.put("openid", info.openId);
        jsonObject.put("gender", info.gender);
        jsonObject.put("pic_l", info.pictureLarge);
        jsonObject.put("pic_m", info.pictureMiddle);
        jsonObject.put("pic_s", info.pictureSmall);
        jsonObject.put("country", info.country);
        jsonObject.put("province", info.province);
        jsonObject.put("city", info.city);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    returnStr = jsonObject.toString();
    jsCallback.respond(relationCallbackId, relationSeq, relationCallbackName, returnStr);
    relationCallbackId = null;
    relationSeq = 0;
    relationCallbackName = null;
  }

  private boolean isH5GameEnabled() {
    if (!enabled) {
      Logger2.warn("H5GameModule is closed ,set Config Enable first.");
    }
    return enabled;
  }

  @Override
  public synchronized void OnLoginNotify(UserLoginRet loginRet) {
    Logger2.log("H5GameJSSDKManager ", "OnLoginNotify :" + loginRet.flag);
    if (TextUtils.isEmpty(loginCallbackId) || TextUtils.isEmpty(loginCallbackName)) {
      return;
    }
    sendLoginResult(loginRet);
  }

  @Override
  public synchronized void OnPayNotify(PayRet ret) {
    Logger2.log("H5GameJSSDKManager ", "OnPayNotify :" + ret.flag);
    if (TextUtils.isEmpty(payCallbackId) || TextUtils.isEmpty(payCallbackName)) {
      return;
    }
    sendPayResult(ret);
  }

  @Override
  public synchronized void OnRelationNotify(UserRelationRet relationRet) {
    Logger2.log("H5GameJSSDKManager ", "OnRelationNotify :" + relationRet.flag);
    if (TextUtils.isEmpty(relationCallbackId) || TextUtils.isEmpty(relationCallbackName)) {
      return;
    }
    sendRelationResult(relationRet);
  }

  @Override
  public synchronized void OnWakeupNotify(WakeupRet ret) {
    Logger2.log("H5GameJSSDKManager ", "OnWakeupNotify :" + ret.flag);
  }

  /**
   * Registers this object as user listener before autoLogin, so the login result comes back
   * through OnLoginNotify and is answered from the stored login slot.
   */
  public synchronized void requestLogin(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.loginCallbackId = callbackId;
    loginSeq = seq;
    loginCallbackName = callback;
    jsCallback = responder;
    UserApi.getInstance().setUserListener((UserListener) this);
    UserApi.getInstance().autoLogin();
  }

  /**
   * Builds a PayItem from query parameters: for example item_price=600&item_num=2 gives price 600
   * and num 2. An absent or empty price or num leaves the PayItem default. A non-numeric value
   * makes Integer.parseInt throw after the pay slot is already filled.
   */
  public synchronized void requestPay(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.payCallbackId = callbackId;
    this.paySeq = seq;
    this.payCallbackName = callback;
    jsCallback = responder;

    PayItem payItem = new PayItem();
    payItem.id = url.getQueryParameter("itemid");
    payItem.name = url.getQueryParameter("item_name");
    payItem.desc = url.getQueryParameter("item_desc");
    String tempStr = url.getQueryParameter("item_price");
    if (!TextUtils.isEmpty(tempStr)) {
      payItem.price = Integer.parseInt(tempStr);
    }
    tempStr = url.getQueryParameter("item_num");
    if (!TextUtils.isEmpty(tempStr)) {
      payItem.num = Integer.parseInt(tempStr);
    }
    String key = url.getQueryParameter("midas_appkey");
    String zoneId = url.getQueryParameter("zoneid");
    // Passing this as the PayListener routes the payment result to OnPayNotify, which answers the
    // stored pay callback.
    YSDKApi.buyGoods(false, zoneId, payItem, key, null, "midasExt", "ysdkExt", this);
  }

  /**
   * Like requestPay, but hands the raw item_url parameter to the SDK as the goods string and does
   * no parsing of its own.
   */
  public synchronized void requestBuyGoods(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.payCallbackId = callbackId;
    this.paySeq = seq;
    this.payCallbackName = callback;
    jsCallback = responder;

    String zoneId = url.getQueryParameter("zoneid");
    String goodsParams = url.getQueryParameter("item_url");
    YSDKApi.buyGoods(zoneId, goodsParams, null, "ysdkExt", this);
  }

  /**
   * Recharge request: the save_value query parameter is passed through as the amount string, and
   * the result also comes back through OnPayNotify.
   */
  public synchronized void requestRecharge(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.payCallbackId = callbackId;
    this.paySeq = seq;
    this.payCallbackName = callback;
    jsCallback = responder;

    String zoneId = url.getQueryParameter("zoneid");
    String goodsParams = url.getQueryParameter("save_value");
    YSDKApi.recharge(zoneId, goodsParams, false, null, "ysdkExt", this);
  }

  /**
   * Logs out first, then reads the stored login record into a fresh UserLoginRet and answers at
   * once. The response therefore reflects the record after logout, and the login slot is cleared
   * before any later login notification arrives.
   */
  public synchronized void requestLoginRecord(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.loginCallbackId = callbackId;
    loginSeq = seq;
    loginCallbackName = callback;
    jsCallback = responder;
    UserApi.getInstance().setUserListener((UserListener) this);
    UserApi.getInstance().logout();
    UserLoginRet loginRet = new UserLoginRet();
    YSDKApi.getLoginRecord(loginRet);
    sendLoginResult(loginRet);
  }

  /**
   * Explicit QQ login; the outcome reaches the page through OnLoginNotify like the other login
   * requests.
   */
  public synchronized void requestQqLogin(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.loginCallbackId = callbackId;
    loginSeq = seq;
    loginCallbackName = callback;
    jsCallback = responder;
    UserApi.getInstance().setUserListener((UserListener) this);
    UserApi.getInstance().login(ePlatform.QQ);
  }

  /**
   * Asks for user info only when the stored login record has flag 0, using that record's platform.
   * For any other flag no query starts, and the relation slot stays pending until some later
   * OnRelationNotify answers it.
   */
  public synchronized void requestRelation(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.relationCallbackId = callbackId;
    this.relationSeq = seq;
    this.relationCallbackName = callback;
    jsCallback = responder;
    UserApi.getInstance().setUserListener((UserListener) this);
    UserLoginRet loginRet = new UserLoginRet();
    YSDKApi.getLoginRecord(loginRet);
    if (loginRet.flag == 0) {
      ePlatform curPlattform = ePlatform.getEnum(loginRet.platform);
      UserApi.getInstance().queryUserInfo(curPlattform, this);
    }

  }

  /**
   * Explicit WeChat login; same flow as requestQqLogin with the WX platform.
   */
  public synchronized void requestWxLogin(JsResponder responder, Uri url, int seq, String callback, String callbackId) {
    if (!isH5GameEnabled()) return;
    this.loginCallbackId = callbackId;
    loginSeq = seq;
    loginCallbackName = callback;
    jsCallback = responder;
    UserApi.getInstance().setUserListener((UserListener) this);
    UserApi.getInstance().login(ePlatform.WX);
  }
}
