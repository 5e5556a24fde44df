/*
 * Browser view variant that takes input focus when shown and runs its close on the WebView's own
 * message queue. Closing flushes timing data before telling the controller. destroyWebView tears
 * the WebView down and clears the field, so any later close does nothing.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FloatWindowWebView extends WebBrowserView2 {
  public FloatWindowWebView(Context context) {
    super(context);
  }

  public FloatWindowWebView(Context context, float width, float height) {
    super(context, width, height);
  }

  public FloatWindowWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatWindowWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Only claims focus; visibility is not changed here.
   */
  @Override
  public void show() {
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus(View.FOCUS_DOWN);
  }

  @Override
  public void closeWithCode(final int code) {
    if (webView == null) {
      return;
    }

    // The close work runs after events already queued on the WebView. Any exception is printed, so
    // the posted task does not throw.
    webView.post(new Runnable() {
      public void run() {
        try {
          flushTiming();
          controller.close(code);

          if (closeButton != null) {
            closeButton.setAlpha(1.0f);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  /**
   * Loading stops and history clears before the controller is closed with code 4 and the WebView
   * is destroyed. Nulling the field makes closeWithCode return early afterwards. An exception at
   * any step skips the rest.
   */
  public void destroyWebView() {
    try {
      webView.stopLoading();
      webView.clearHistory();
      controller.close(4);
      webView.destroy();
      webView = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
