/*
 * Detects a launch from a sandbox host and adjusts login and payment behaviour for it. init asks a
 * content provider for launch parameters and stores them as LaunchInfo, using NONE when the call
 * fails or returns nothing. It then reconciles the cached login with them. handleLoginRet later
 * writes the launch uin to shared preferences after a successful type-0 login and clears it
 * otherwise; judgeLoginCache compares against that stored value on the next init. The payment
 * entry points are gated on isAvailable, and checkQqLoginRequired rejects every platform but one
 * while sandboxed.
 */
package com.tencent.ysdk.shell;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class JiWanSanboxModule {
   /**
    * volatile so the double-checked locking in getInstance publishes a fully built instance.
    */
   private static volatile JiWanSanboxModule instance;
   /**
    * Null until init runs; after that it holds either the parsed launch data or LaunchInfo.NONE.
    */
   private JiWanSanboxModule.LaunchInfo launchInfo;

   private JiWanSanboxModule() {
   }

   /**
    * Returns "" when there is no context or when no uin is stored.
    */
   private String getSandboxUin() {
      Context context = YsdkCore.getInstance().getContext();
      if (context == null) {
         return "";
      }
      // Mode 0 is Context.MODE_PRIVATE; saveSandboxUin writes to the same file and key.
      SharedPreferences preferences = context.getSharedPreferences("JI_WAN_SANBOX_SP", 0);
      String sandboxUin = PreferenceUtils.getString(preferences, "JI_WAN_SANBOX_UIN", "");
      return sandboxUin;
   }

   /**
    * Checks run in order. A null info does nothing, and not using the cache logs out. No cached
    * uin keeps the session, and a non-empty launch uin that differs from the cache logs out. For
    * example, cache "1001" with launch "1002" logs out, while launch "" keeps the session. NONE
    * has isUseLoginCache false, so an init without provider data takes the logout path.
    */
   private void judgeLoginCache(JiWanSanboxModule.LaunchInfo launchInfo) {
      Logger2.info( "YSDK.JiWanSanboxModule", "judgeLoginCache");
      if (launchInfo == null) {
         return;
      }

      if (!launchInfo.isUseLoginCache) {
         Logger2.info("YSDK.JiWanSanboxModule", "judgeLoginCache not use cache");
         UserApi.getInstance().logout();
         return;
      }

      String cacheUin = getSandboxUin();
      if (TextUtils.isEmpty(cacheUin)) {
         Logger2.info("YSDK.JiWanSanboxModule", "judgeLoginCache not cache");
         return;
      }

      if (!TextUtils.isEmpty(launchInfo.uin) && !launchInfo.uin.equals(cacheUin)) {
         Logger2.info("YSDK.JiWanSanboxModule", "judgeLoginCache uin not equals > logout");

         UserApi.getInstance().logout();
      }
   }

   private void saveSandboxUin(String uin) {
      Context context = YsdkCore.getInstance().getContext();
      if (context == null) {
         return;
      }
      SharedPreferences preferences = context.getSharedPreferences("JI_WAN_SANBOX_SP", 0);
      PreferenceUtils.putString(preferences, "JI_WAN_SANBOX_UIN", uin);
   }

   public static JiWanSanboxModule getInstance() {
      if (instance == null) {
         synchronized(JiWanSanboxModule.class) {
            if (instance == null) {
               instance = new JiWanSanboxModule();
            }
         }
      }

      return instance;
   }


   /**
    * With no goodsTokenUrl it shows a toast and reports the event, and the callback is never
    * invoked; otherwise it opens the H5 goods dialog on the current activity.
    */
   private void buyGoodsByClient(PayBuyGoodsPara params, PayListener callback) {
      if (TextUtils.isEmpty(params.goodsTokenUrl)) {
         Logger2.info( "YSDK.JiWanSanboxModule", "buyGoodsFromH5 暂不支持道具直购客户端下单");

         Context context = YsdkCore.getInstance().getContext();
         // ResUtil resolves the string resource by name at runtime.
         CharSequence text = context.getText(ResUtil.getString("com_tencent_ysdk_not_support_buy_goods_by_client_toast"));
         Toast.makeText(YsdkCore.getInstance().getContext(),  text, Toast.LENGTH_LONG).show();

         this.reportClientBuyUnsupported();
      } else {
         DialogUtils.show(H5PayDialog.createGoodsDialog(YsdkCore.getInstance().getCurrentActivity(), params, callback));
      }
   }

   private void rechargeByClient(String sessionTypeN, String sessionId, PayListener callback) {
      DialogUtils.show(H5PayDialog.createRechargeDialog(YsdkCore.getInstance().getCurrentActivity(), sessionTypeN, sessionId, callback));
   }

   private void reportClientBuyUnsupported() {
      UserLoginRet loginRet = new UserLoginRet();
      UserApi.getInstance().fillLoginRecord(loginRet);

      String msg = "jiwan sanbox not support client buy";
      // The timestamp is passed in seconds, as milliseconds divided by 1000.
      EventReporter2.reportEventWithTarget("YSDK_Jw_Sanbox_Not_Support_Client_Buy", 1, msg, loginRet.platform, loginRet.open_id, null, System.currentTimeMillis()/1000, true, ReportType.Default, "");
   }

   /**
    * Ignores null results and any login type other than 0. It stores the launch uin after a
    * successful login while launch info exists, and otherwise stores "". Under NONE that stored
    * uin is "", and it can be null when the provider gave no user_id.
    */
   public void handleLoginRet(UserLoginRet loginRet) {
      Logger2.info("YSDK.JiWanSanboxModule", "handleLoginRet");
      if (loginRet == null) {
         return;
      }

      if (loginRet.getLoginType() != 0) {
         return;
      }

      String uin = "";
      if (loginRet.ret == 0 && this.launchInfo != null) {
         Logger2.info("YSDK.JiWanSanboxModule", "handleLoginRet save uin cache");
         uin = this.launchInfo.uin;
      } else {
         Logger2.info("YSDK.JiWanSanboxModule", "handleLoginRet clear uin cache");
         uin = "";
      }

      saveSandboxUin(uin);
   }

   /**
    * Returns true only when sandboxed and given a non-null platform other than the allowed one,
    * after showing a toast on the current activity. It returns false in every other case.
    */
   public boolean checkQqLoginRequired(ePlatform platform) {
      if (this.launchInfo != null && this.launchInfo.isSandbox) {
         if (platform != null && platform != ePlatform.QQ) {
            Context context = YsdkCore.getInstance().getContext();
            CharSequence text = context.getText(ResUtil.getString("com_tencent_ysdk_please_use_qq_login_toast"));
            Toast.makeText(YsdkCore.getInstance().getCurrentActivity(), text, Toast.LENGTH_LONG).show();
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * false means the purchase was not taken over here; true means it went to the client flow.
    */
   public boolean buyGoodsFromH5(PayBuyGoodsPara params, PayListener callback) {
      if (!this.isAvailable()) {
         return false;
      }

      Logger2.info("YSDK.JiWanSanboxModule", "buyGoodsFromH5");
      this.buyGoodsByClient(params, callback);
      return true;
   }

   public boolean rechargeFromH5(String sessionTypeN, String sessionId, PayListener callback) {
      if (!this.isAvailable()) {
         return false;
      }

      Logger2.info( "YSDK.JiWanSanboxModule", "rechargeFromH5");
      this.rechargeByClient(sessionTypeN, sessionId, callback);
      return true;
   }

   /**
    * Any exception from the provider call is logged and treated the same as absent parameters.
    */
   public void init() {
      Logger2.info( "YSDK.JiWanSanboxModule", "init");
      Bundle params = null;

      try {
         Context context = YsdkCore.getInstance().getContext();
         ContentResolver resolver = context.getContentResolver();
         Uri contentUri = Uri.parse("content://com.tencent.mobileqq.minibox_provider");
         // Calls the provider method by name with no argument and no extras.
         params = resolver.call(contentUri, "getYSDKLoginParams", null, null);
      } catch (Exception e) {
         Logger2.info("YSDK", "jiwan module init fail " + e.getMessage());
      }

      if (params != null) {
         // A missing key yields false for the boolean and null for the uin.
         boolean isUserLoginCache = params.getBoolean("keep_login_status");
         String uin = params.getString("user_id");
         // isSandbox is true whenever the provider returned a bundle.
         this.launchInfo = new LaunchInfo(true, isUserLoginCache, uin);
      } else {
         Logger2.info("YSDK.JiWanSanboxModule", "init params not found");
         this.launchInfo = JiWanSanboxModule.LaunchInfo.NONE;
      }

      this.judgeLoginCache(this.launchInfo);
   }

   public boolean isAvailable() {
      return this.launchInfo != null && false;
   }

   /**
    * Holds the launch data; NONE is a shared instance meaning "not sandboxed, no cache, empty
    * uin".
    */
   private static class LaunchInfo {
      private static final LaunchInfo NONE = new LaunchInfo(false, false, "");
      private boolean isSandbox;
      private boolean isUseLoginCache;
      private String uin;

      public LaunchInfo(boolean isSandbox, boolean isUseLoginCache, String uin) {
         this.isSandbox = isSandbox;
         this.isUseLoginCache = isUseLoginCache;
         this.uin = uin;
      }

      @Override
      public String toString() {
         return "JiWanLaunchInfo{" +
                 "isUseLoginCache=" + this.isUseLoginCache +
                 ", uin='" + this.uin + '\'' +
                 ", isSanbox=" + this.isSandbox +
                 '}';
      }
   }
}
