/*
 * Forwards payment calls to the module registered as "pay" in ModuleManager, provided it
 * implements PayApi2. lookupDelegate caches that module after the first successful lookup, so
 * later calls skip the search. Until a module is found, every forwarding method logs an error and
 * does nothing, and getPayProductId returns "".
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

public class PayApi {
   private static volatile PayApi instance = null;
   /**
    * Null until lookupDelegate finds the pay module; once set, it is never cleared.
    */
   private PayApi2 delegate = null;

   private PayApi() {
   }

   public static PayApi getInstance() {
      if (instance == null) {
         synchronized(PayApi.class) {
            if (instance == null) {
               instance = new PayApi();
            }
         }
      }

      return instance;
   }

   /**
    * While nothing is cached, the lookup is retried on every call, so a module registered later is
    * still picked up.
    */
   private PayApi2 lookupDelegate() {
      if (this.delegate != null) {
         return this.delegate;
      }

      ModuleManager manager = ModuleManager.getInstance();
      if (manager != null) {
         BaseModule module = manager.getModule("pay");
         // instanceof is also false for a null module, leaving the cache empty.
         if (module instanceof PayApi2) {
            this.delegate = (PayApi2)module;
         }
      }

      return this.delegate;
   }

   public String getPayProductId(boolean isReal, PayItem item, String payUrl, String orderId) {
      PayApi2 delegate = this.lookupDelegate();
      if (delegate != null) {
         return delegate.buildPayUrl(isReal, item, payUrl, orderId);
      } else {
         Logger.e("YSDK.PayApi", ErrorMessages.formatPrompt("getPayProductId"));
         return "";
      }
   }

   public void buyGoods(PayBuyGoodsPara params, PayListener callback) {
      PayApi2 delegate = this.lookupDelegate();
      if (delegate != null) {
         delegate.buyGoods(params, callback);
      } else {
         Logger.e("YSDK.PayApi", ErrorMessages.formatPrompt("buyGoods"));
      }
   }

   public void buyGoods(String sessionId, PayItem payInfo, String payUrl, byte[] serializedInfo,  boolean isAsync, String source, String metadata, PayListener callback) {
      PayApi2 delegate = this.lookupDelegate();
      if (delegate != null) {
         delegate.buyGoods(sessionId, payInfo, payUrl, serializedInfo, isAsync, source, metadata, callback);
      } else {
         Logger.e("YSDK.PayApi", ErrorMessages.formatPrompt("buyGoods"));
      }

   }

   /**
    * Forwards to requestLaunchPayment; recharge uses requestPayment with the same arguments.
    */
   public void buyGoodsWithBytes(String sessionType, String sessionId, boolean isSandbox, byte[] bytes, String weixinOpenId, PayListener callback) {
      PayApi2 delegate = this.lookupDelegate();
      if (delegate != null) {
         delegate.requestLaunchPayment(sessionType, sessionId, isSandbox, bytes, weixinOpenId, callback);
      } else {
         Logger.e("YSDK.PayApi", ErrorMessages.formatPrompt("bugGoods"));
      }

   }

   public void recharge(String sessionType, String sessionId, boolean isSandbox, byte[] bytes, String weixinOpenId, PayListener callback) {
      PayApi2 delegate = this.lookupDelegate();
      if (delegate != null) {
         delegate.requestPayment(sessionType, sessionId, isSandbox, bytes, weixinOpenId, callback);
      } else {
         Logger.e("YSDK.PayApi", ErrorMessages.formatPrompt("recharge"));
      }

   }

   /**
    * Returns the cached field without a lookup, so it stays null until another method has found
    * the module.
    */
   public PayApi2 getDelegate() {
      return this.delegate;
   }
}
