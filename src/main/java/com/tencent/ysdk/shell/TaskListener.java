package com.tencent.ysdk.shell;

/**
 * Progress scale and code values are not fixed by this interface.
 */
public interface TaskListener {
   void onComplete(int code);

   void onError(int code, String message);

   void onProgress(int progress);
}
