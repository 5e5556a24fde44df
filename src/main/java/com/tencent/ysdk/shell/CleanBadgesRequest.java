/*
 * Builds and handles a request that clears message badges for one target. The constructor fixes
 * the path and the login values, getApiName assembles the full request URL with its query
 * parameters, and the two result callbacks only log the outcome. The app id that is sent depends
 * on the platform.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class CleanBadgesRequest extends RequestBase {

   private final String openId;
   private final String accessToken;
   private final String target;
   private final ePlatform platform;

   /**
    * Picks the WeChat app id when the platform is WX, and the QQ app id for every other platform
    * value, including null.
    */
   private String getAppId() {
      return platform == ePlatform.WX ? YsdkCore.getInstance().getWxAppId() : YsdkCore.getInstance().getQqAppId();
   }

   @Override
   protected String getApiName() {
      StringBuilder paramsBuilder = new StringBuilder();
      paramsBuilder.append("&").append("appid").append("=").append(this.getAppId());
      // Only the access token is URL-encoded; appid and target are appended as they are.
      paramsBuilder.append("&").append("access_token").append("=").append(UrlEncoder.encode(this.accessToken));
      paramsBuilder.append("&").append("target").append("=").append(this.target);
      // The log is written before the shared parameters are added, so it shows only these three.
      Logger2.debug(paramsBuilder.toString());

      // If the shared parameters cannot be built, the method returns an empty string instead of a
      // URL.
      try {
         paramsBuilder.append(this.buildParams(this.platform, this.openId));
      } catch (Exception e) {
         e.printStackTrace();
         Logger2.warn("YSDK_DOCTOR", "获取URL通用参数异常");
         return "";
      }

      // Each parameter is prefixed with "&", so the query begins "?&appid=...".
      return this.getUrl() + "?" + paramsBuilder.toString();
   }

   @Override
   protected void onJsonResult(int statusCode, JsonResponse json) {
      Logger2.debug("清除红点成功 target = " + this.target);
   }

   @Override
   protected void onErrorResult(int statusCode, String msg) {
      Logger2.error("清除红点失败 target = " + this.target + " err = " + msg);
   }

   public CleanBadgesRequest(String openId, String accessToken, ePlatform platform, String target) {
      super("/msg/clean_badges");
      this.openId = openId;
      this.accessToken = accessToken;
      this.target = target;
      this.platform = platform;
   }
}
