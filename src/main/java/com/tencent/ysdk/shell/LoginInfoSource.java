/*
 * Supplies the open id and the access token of a login.
 */
package com.tencent.ysdk.shell;

public interface LoginInfoSource {
   String getOpenId();

   String getAccessToken();
}
