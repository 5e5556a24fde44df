/*
 * Receives the gateway token outcome for a PhoneLogin. A failure is logged and reported through
 * notifyFailure. A success enqueues a BaseRequestImpl built from the token and the request id of
 * the PhoneGwUrlResult, and its reply goes to a GwResponseCallback.
 */
package com.tencent.ysdk.shell;

class GwTokenListener implements GwTokenRequest.GwTokenCallback {
   final PhoneLogin phoneLogin;
   final PhoneGwUrlResult result;

   GwTokenListener(PhoneLogin phoneLogin, PhoneGwUrlResult result) {
      this.phoneLogin = phoneLogin;
      this.result = result;
   }

   @Override
   public void onFail(int errorCode, String errMsg) {
      StringBuilder builder = new StringBuilder();
      builder.append("getGwTokenResultFail errorCode=");
      builder.append(errorCode);
      builder.append(" , errMsg= ");
      builder.append(errMsg);
      Logger2.debug("YSDK.Phone", builder.toString());
      this.phoneLogin.notifyFailure();
   }

   @Override
   public void onSuccess(String gwToken) {
      StringBuilder builder = new StringBuilder();
      builder.append("getGwTokenResult= ");
      builder.append(gwToken);
      Logger2.debug("YSDK.Phone", builder.toString());
      // Pairs the new token with the request id from the same URL result that supplied the gateway
      // URLs.
      BaseRequestImpl request = new BaseRequestImpl(gwToken, this.result.getRequestId(), new GwResponseCallback(this, gwToken));
      HttpRequestDispatcher.getInstance().enqueue(request);
   }
}
