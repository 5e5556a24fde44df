/*
 * Callback that receives an AccountInfo together with a LoginResultCallback.
 */
package com.tencent.ysdk.shell;

public interface LoginHandler {
   void onResult(AccountInfo info, LoginResultCallback callback);
}
