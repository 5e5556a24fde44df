/*
 * Callback interface with one no-argument completion method, onComplete.
 */
package com.tencent.ysdk.shell;

public interface Completable {
   void onComplete();
}
