/*
 * Shows a fixed full-screen notice: real-name verification is not complete, and login stays
 * blocked until it passes. It reuses the anti-addiction view ids with the non-v2 layout. onCreate
 * sets up a transparent, untitled window, then inflates and centers the content. bindContent then
 * sets the fixed title and message and makes the button dismiss the dialog. Back presses and
 * outside touches are ignored, so the button is the only way to close it.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class PrivacyWarningDialog extends Dialog {

    public PrivacyWarningDialog(Context context) {
        super(context);

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    /**
     * Must run before setContentView, since requestFeature is rejected once content has been
     * added.
     */
    private void setupWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值

            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setAttributes(p);

            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Here the button only dismisses the dialog; it does not log out or exit.
     */
    private void bindContent() {
        TextView dialogBtn = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_button"));
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView titleView = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_title"));
        titleView.setText("温馨提示");
        TextView contentView = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_content"));
        contentView.setText("检测到你未完成实名认证，在实名认证通过前，你将无法登录游戏。");
    }

    /**
     * Swallows the back key press; all other keys get the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();

        // The inflated layout must contain the button, title and content ids that bindContent
        // looks up.
        View contentView = LayoutInflater.from(YsdkCore.getInstance().getContext())
                .inflate(ResUtil.getLayoutId("com_tencent_ysdk_antiaddiction_dialog"), null);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.gravity = Gravity.CENTER;
        setContentView(contentView, layout);

        bindContent();
    }
}
