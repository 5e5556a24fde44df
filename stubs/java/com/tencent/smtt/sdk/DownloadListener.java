// Stand-in for the X5 web view's com.tencent.smtt.sdk.DownloadListener: android.webkit.DownloadListener,
// so WebView.setDownloadListener takes it as is.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
