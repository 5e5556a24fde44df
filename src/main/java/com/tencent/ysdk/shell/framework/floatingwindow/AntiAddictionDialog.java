/*
 * Shows a full-screen dialog that cannot be cancelled, built from an AntiAddictRet. Its only
 * button logs the user out, finishes the current activity and those below it with the same
 * affinity, then exits the process. onCreate sets up the window and inflates the layout, then
 * initViews binds the title and content. Only for type 2, and only when the constructor flag
 * allows it, initViews starts a countdown on a main-looper Handler. The countdown shows 10 after 3
 * seconds, re-posts itself each second, and at zero takes the same exit path as the button;
 * dismissing the dialog nulls the handler, which stops it.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.Locale;

public class AntiAddictionDialog extends Dialog {

    /**
     * May be null; then only the exit button is wired and no countdown can start.
     */
    private final AntiAddictRet antiAddictRet;
    /**
     * Shared by the countdown steps and the dismiss listener; nulling it on dismiss is what halts
     * pending countdown steps at their null checks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only in initViews when antiAddictRet is non-null, before startCountdown can run, so
     * the countdown runnables always find it set.
     */
    private TextView countdownView;
    private boolean countdownEnabled;

    public AntiAddictionDialog(Context context, AntiAddictRet antiAddictRet, boolean enableCountdown) {
        super(context);

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        this.antiAddictRet = antiAddictRet;
        this.countdownEnabled = enableCountdown;
    }

    /**
     * If the dialog is dismissed within the 3000 ms delay, the runnable still fires and shows the
     * view, but updateCountdown then returns on the null handler.
     */
    private void startCountdown() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.log("YSDK", "show countdownBtn");
                    countdownView.setVisibility(View.VISIBLE);
                    final int countdown = 10;
                    String msg = String.format(Locale.CHINA, "%1$ds后将自动退出游戏", countdown);
                    countdownView.setText(msg);
                    updateCountdown(countdown);
                }
            }, 3 * 1000);
        }
    }

    /**
     * Each posted step shows sec - 1 and recurses with it: from 10, the texts 9 down to 0 appear
     * one second apart, and the call with 0 exits about 13 seconds after startCountdown.
     */
    private void updateCountdown(final int sec) {
        if (handler == null) {
            Logger2.log("YSDK", "updateCountDownMsg fail handler is null");
            return;
        }
        // Zero or below exits exactly like the button: logout, finishAffinity on API 16 and above,
        // then System.exit(0), after which nothing else runs.
        if (sec <= 0) {
            Logger2.log("YSDK", "exit game by antiAddiction countdown");
            YSDKApi.logout();
            if (Build.VERSION.SDK_INT >= 16) {
                YsdkCore.getInstance().getCurrentActivity().finishAffinity();
            }
            System.exit(0);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int newCountdown = sec - 1;
                    countdownView.setText(String.format(Locale.CHINA, "%1$ds后将自动退出游戏", newCountdown));
                    updateCountdown(newCountdown);
                }
            }, 1000); // 每秒更新一次
        }
    }

    /**
     * Called in onCreate before setContentView because Window.requestFeature throws once content
     * has been added.
     */
    private void configureWindow() {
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

    private void initViews() {
        TextView dialogBtn = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_button"));
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDKApi.logout();
                if (Build.VERSION.SDK_INT >= 16) {
                    YsdkCore.getInstance().getCurrentActivity().finishAffinity();
                }
                System.exit(0);
            }
        });

        if (antiAddictRet == null) {
            return;
        }

        TextView titleView = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_title"));
        titleView.setText(antiAddictRet.title);
        TextView contentView = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_content"));
        contentView.setText(antiAddictRet.content);
        countdownView = findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_countdown"));

        // Any other type, or a disabled flag, leaves the countdown view untouched.
        if (antiAddictRet.type == 2 && countdownEnabled) {
            Logger2.log("YSDK", "start countdown because type= " + antiAddictRet.type);
            startCountdown();
        }
    }

    /**
     * Consumes the back key press so it never reaches the dialog's cancel handling; all other keys
     * pass through.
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

        configureWindow();

        View contentView = LayoutInflater.from(YsdkCore.getInstance().getContext())
                .inflate(ResUtil.getLayoutId("com_tencent_ysdk_antiaddiction_dialog_v2"), null);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.gravity = Gravity.CENTER;
        setContentView(contentView, layout);

        initViews();

        // Runnables already posted still run once, but their next updateCountdown call sees null
        // and returns without exiting.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    handler = null;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }
}
