/*
 * Builds a full-screen, transparent dialog that shows a centered loading icon spinning without
 * end. The constructor inflates the layout, applies the window settings and then starts the
 * rotation, in that order. Window and animation failures are caught, so the dialog can still be
 * built and shown.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * CommonLoadingDialog
 * <p>
 * 用于展示全局通用的Loading界面的Dialog
 */
public class CommonLoadingDialog extends Dialog {
    private ImageView loadingIcon;

    /**
     * When the context is an Activity it becomes the owner activity. The layout inflater comes
     * from the SDK core context, not from the passed context.
     */
    public CommonLoadingDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getContext());
        View rootView = inflater.inflate(ResUtil.getLayoutId("com_tencent_ysdk_common_loading"), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        setContentView(rootView, params);
        setupWindow();
        initViewSafely();
    }

    /**
     * 开始旋转动画
     */
    private void startRotation() {
        // The icon is looked up only after setContentView, because findViewById searches the
        // content set in the constructor. A missing id leaves it null, the start call then throws,
        // and initViewSafely logs the error.
        loadingIcon = (ImageView) findViewById(ResUtil.getId("com_tencent_ysdk_common_loading_icon"));

        // Rotates from 0 to 359 degrees about the icon's own centre (pivot 0.5, 0.5). Linear
        // interpolation at 800 ms per turn keeps the speed constant, and the INFINITE repeat keeps
        // it spinning.
        RotateAnimation rotateAnim = new RotateAnimation(
                0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(800);
        rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        loadingIcon.startAnimation(rotateAnim);
    }

    /**
     * 初始化当前视图
     */
    private void initViewSafely() {
        try {
            startRotation();
        } catch (Exception e) {
            Logger2.info("YSDK.CommonLoadingDialog", "initViewSafely exception= " + e.getMessage());
        }
    }

    /**
     * 设置窗口
     */
    private void setupWindow() {
        // Any exception here is swallowed, and the dialog keeps whatever window setup it already
        // had.
        try {
            Window window = getWindow();
            if (window != null) {
                // 设置全屏显示
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
                // 设置背景透明
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } catch (Exception ignored) {
            // 设置UI失败时不影响功能
        }
    }
}
