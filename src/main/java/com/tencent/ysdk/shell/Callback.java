/*
 * Defines a callback that reports only success or failure, with no result data.
 */
package com.tencent.ysdk.shell;

public interface Callback {
   void onSuccess();

   void onFailure();
}
