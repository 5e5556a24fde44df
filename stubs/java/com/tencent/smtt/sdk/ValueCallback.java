// Stand-in for the X5 web view's com.tencent.smtt.sdk.ValueCallback: android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
