/*
 * Full-screen, cancelable dialog that shows the web page at the given url inside a layout
 * resource, with a close button that dismisses it. onCreate first configures the window and then
 * sets the inflated content. Next it resizes the window to the owner activity's screen size, and
 * finally it adds a JavaScript-enabled WebView to the container view.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class PhoneStatementDialog extends Dialog {
    private String url;

    public PhoneStatementDialog(Context context, String url) {
        super(context);
        // Only an Activity context becomes the owner. Otherwise adjustLayout finds no activity and
        // leaves width and height at -1.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        this.url = url;
    }

    /**
     * Must run before setContentView in onCreate, because Window.requestFeature throws once
     * content has been added.
     */
    private void setupWindow() {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = -1;
            params.height = -1;
            ColorDrawable colorDrawable = new ColorDrawable(0);
            window.setBackgroundDrawable(colorDrawable);
            window.requestFeature(1);
            window.setLayout(-1, -1);
            window.setAttributes(params);
            window.setGravity(17);
        }
    }

    private void adjustLayout() {
        // Any exception while adjusting the window is swallowed, so the dialog still shows with
        // the settings from setupWindow.
        try {
            Window window = this.getWindow();
            if (window != null) {
                window.setFlags(1024, 1024);
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // With no owner activity, the -1 value stays, the same value setupWindow already
                // used for width and height.
                int screenWidth = -1;
                int screenHeight = -1;
                Activity ownerActivity = getOwnerActivity();
                if (ownerActivity != null) {
                    screenWidth = DensityUtil.getScreenWidth(ownerActivity);
                    screenHeight = DensityUtil.getScreenHeight(ownerActivity);
                }
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;

                // The cutout and system UI settings apply only on API 28 and later; earlier
                // versions get only the flags set above.
                if (Build.VERSION.SDK_INT >= 28) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.layoutInDisplayCutoutMode = 1;
                    window.setAttributes(attributes);
                    int immersiveFlags = 1280;
                    window.getDecorView().setSystemUiVisibility(immersiveFlags);
                }
            }
        } catch (Exception ignored) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupWindow();
        // The layout is inflated with the SDK core context, while the WebView below uses the
        // dialog's own context.
        final Context activity = YsdkCore.getInstance().getContext();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(ResUtil.getLayoutId("com_tencent_ysdk_phone_statement_dialog"), null);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        this.setContentView(contentView, contentLayoutParams);
        adjustLayout();

        // The container must exist in the inflated layout; if findViewById returned null, addView
        // would throw.
        FrameLayout userView = (FrameLayout) findViewById(ResUtil.getId("com_tencent_ysdk_phone_statement_webview_container"));
        WebView webView = new WebView(this.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(this.url);
        userView.addView(webView);
        findViewById(ResUtil.getId("com_tencent_ysdk_phone_login_statement_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
