/*
 * Full-page error overlay with a refresh button that retries a failed page load. The presenter's
 * error handler shows it and then hands it the failing WebView through bindWebView. Pressing
 * refresh hides the overlay, reloads that WebView and makes it visible again. The layout and its
 * child views are looked up by resource name while the view is being constructed.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.ResUtil;

public class ErrorPageView extends RelativeLayout {
  private LayoutInflater inflater;
  private Button freshButton;
  private WebView webView;
  /**
   * Click handler for the refresh button. It uses the WebView stored by bindWebView, so that call
   * has to happen before the button is pressed.
   */
  private OnClickListener reloadListener = new OnClickListener() {
    public void onClick(View view) {
      ErrorPageView.this.setVisibility(GONE);
      ErrorPageView.this.webView.reload();
      ErrorPageView.this.webView.setVisibility(VISIBLE);
    }
  };

  public ErrorPageView(Context context) {
    super(context);
    this.initView(context);
  }

  public ErrorPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initView(context);
  }

  public ErrorPageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initView(context);
  }

  private void initView(Context context) {
    this.inflater = LayoutInflater.from(context);

    // Inflation errors are only printed. The view lookups below still run against whatever
    // children exist.
    try {
      int layoutId = ResUtil.getLayoutId("com_tencent_ysdk_icon_errerpage");
      this.inflater.inflate(layoutId, this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    ImageView errorIcon = (ImageView)this.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_error_icon"));
    TextView errorTitle = (TextView)this.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_error_title"));
    TextView errorWord = (TextView)this.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_error_word"));
    this.freshButton = (Button)this.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_fresh_btn"));
    this.freshButton.setOnClickListener(this.reloadListener);
  }

  /**
   * Stores the WebView that the refresh button reloads; a later call replaces the earlier one.
   */
  public void bindWebView(WebView webview, String url) {
    this.webView = webview;
  }
}
