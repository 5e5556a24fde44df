/*
 * Fixed-size browser view built only from a width and height. show claims focus without changing
 * visibility. closeWithCode posts a timing flush, the controller close and a close-button alpha
 * reset onto the WebView's queue, and skips all of it when no WebView exists.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.view.View;

public class SizedFloatWindowWebView extends WebBrowserView2 {
  public SizedFloatWindowWebView(Context context, float width, float height) {
    super(context, width, height);
  }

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
}
