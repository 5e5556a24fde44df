/*
 * Posted to the main thread after a masked-phone response with ret 0. It hides the loading
 * indicator and shows a PhoneAuthLoginDialog with the gateway token, the response and the
 * PhoneLogin's listener.
 */
package com.tencent.ysdk.shell;

class ShowDialogRunnable implements Runnable {
   final GwResponseCallback callback;
   final GetMaskPhoneResponse response;

   ShowDialogRunnable(GwResponseCallback callback, GetMaskPhoneResponse response) {
      this.callback = callback;
      this.response = response;
   }

   @Override
   public void run() {
      LoadingManager.getInstance().hideLoading();
      GwResponseCallback responseCallback = this.callback;
      (new PhoneAuthLoginDialog(responseCallback.gwToken, this.response, responseCallback.tokenListener.phoneLogin.listener)).show();
   }
}
