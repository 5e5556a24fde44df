/*
 * Handles the masked-phone response in the phone login chain. A nonzero ret reports failure
 * through the owning PhoneLogin. A ret of 0 posts a ShowDialogRunnable to the main thread carrying
 * this callback and the response.
 */
package com.tencent.ysdk.shell;

class GwResponseCallback implements ResultCallback2 {
   final GwTokenListener tokenListener;
   final String gwToken;

   GwResponseCallback(GwTokenListener tokenListener, String gwToken) {
      this.tokenListener = tokenListener;
      this.gwToken = gwToken;
   }

   public void onResponse(GetMaskPhoneResponse response) {
      StringBuilder builder = new StringBuilder();
      builder.append("response= ");
      builder.append(response.toString());
      builder.append(" , ret= ");
      builder.append(response.ret);
      Logger2.debug("YSDK.Phone", builder.toString());
      if (response.ret != 0) {
         this.tokenListener.phoneLogin.notifyFailure();
      } else {
         DialogUtils.runOnMainThread(new ShowDialogRunnable(this, response));
      }

   }

   /**
    * Casts the untyped result, so anything other than a GetMaskPhoneResponse throws
    * ClassCastException here.
    */
   @Override
   public void onResult(Object result) {
      this.onResponse((GetMaskPhoneResponse) result);
   }
}
