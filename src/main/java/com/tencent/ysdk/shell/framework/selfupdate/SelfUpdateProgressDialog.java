/*
 * Builds the whole update prompt in its constructor. It applies the window settings, inflates the
 * layout, finds and wires the views, and reports the page and both buttons as shown. The update
 * button may swap itself for the progress bar, disables the cancel button and calls
 * listener.onUpdateRequested. The cancel button reports a decline, calls listener.onDeclined and
 * dismisses. A dialog cancel calls listener.onCancel. Callers then drive it with setProgress,
 * setDetailText and setCancelButtonText, or return to the initial buttons with resetState or
 * showUpdateError; listener must be set before any click or cancel.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class SelfUpdateProgressDialog extends Dialog implements DialogInterface.OnCancelListener {

    private Button cancelButton;
    private TextView detailText;
    private FlikerProgressBar progressBar;
    private Button updateButton;
    private ImageView iconView;
    public UpdateDialogListener listener;

    /**
     * Read once from SelfUpdateManager.isUseYyb() in initDialog; when false, the update button is
     * relabeled and always swaps to the progress bar on click.
     */
    private boolean appBaoUpdate = true;

    public SelfUpdateProgressDialog(Context context) {
        super(context);
        initDialog(context);
    }

    private void bindUpdateButton() {
        if (!appBaoUpdate) {
            updateButton.setText("立即更新");
        }
        updateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays visible only when appBaoUpdate is true and isYybInstalled() is
                // true; in every other case the progress bar takes its place.
                if (!appBaoUpdate || !SelfUpdateManager.getInstance().isYybInstalled()) {
                    updateButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Cancel stays disabled during the download; its label, chosen by the two
                // SelfUpdateManager checks, names what is being downloaded.
                cancelButton.setEnabled(false);
                if (SelfUpdateManager.isUseYyb() && !SelfUpdateManager.getInstance().isYybInstalled()) {
                    cancelButton.setText("正在下载应用宝");
                } else {
                    cancelButton.setText("正在下载更新包");
                }
                cancelButton.setTextColor(ResUtil.getColor("selfupdate_detail_color"));
                // The listener runs before the click report, so a null listener throws here and
                // the report is skipped.
                listener.onUpdateRequested();
                SelfUpdateReport.reportButtonClick("go_to_update");
            }
        });
    }


    /**
     * Loads the launcher icon of the given context's package; on NameNotFoundException the icon
     * view keeps its layout default.
     */
    private void loadAppIcon(Context mContext) {
        Drawable icon;
        PackageManager pm;
        ApplicationInfo info;
        try {
            pm = mContext.getPackageManager();
            info = pm.getApplicationInfo(mContext.getPackageName(), 0);
            icon = pm.getApplicationIcon(info);
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before setContentView in initDialog, as requestFeature requires; FLAG_DIM_BEHIND dims
     * the activity under the centered window.
     */
    private void configureWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0)); // 设置全透明

            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    private void initDialog(Context context) {
        // setCanceledOnTouchOutside(true) below also makes a Dialog cancelable, so only a
        // mandatory update keeps back and outside touches from cancelling it.
        setCancelable(false);

        boolean isMustUpdate = SelfUpdateManager.getInstance().isMustUpdate();
        Logger2.log("YSDK.SelfUpdateProgressDialog", "isMustUpdate:" + isMustUpdate);
        setCanceledOnTouchOutside(!isMustUpdate);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        appBaoUpdate = SelfUpdateManager.isUseYyb();

        configureWindow();

        LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getContext());
        setContentView(inflater.inflate(
                ResUtil.getLayoutId("com_tencnet_ysdk_selfupdate_progress_dialog"), null));

        setOnCancelListener(this);

        progressBar = (FlikerProgressBar) findViewById(ResUtil.getId("selfupdate_progress_bar"));
        progressBar.setVisibility(View.INVISIBLE);

        cancelButton = (Button) findViewById(ResUtil.getId("selfupdate_cancel_button"));
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfUpdateReport.reportH5PageOut("1");
                SelfUpdateReport.reportButtonClick("not_update");
                listener.onDeclined();
                dismiss();
            }
        });
        // Mandatory updates label this "exit game", optional ones "not now"; resetState and
        // showUpdateError apply the same rule.
        cancelButton.setText(isMustUpdate ? "退出游戏" : "暂不更新");
        cancelButton.setTextColor(0xFF0080FF);

        updateButton = (Button) findViewById(ResUtil.getId("selfupdate_button"));

        bindUpdateButton();

        iconView = (ImageView) findViewById(ResUtil.getId("selfupdate_icon"));
        loadAppIcon(context);

        detailText = (TextView) findViewById(ResUtil.getId("selfupdate_detail"));

        SelfUpdateReport.reportH5PageIn();
        SelfUpdateReport.reportButtonExposure("not_update");
        SelfUpdateReport.reportButtonExposure("go_to_update");
    }

    /**
     * Touches the view directly, so it must be called on the UI thread.
     */
    public void setProgress(float progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Posts through the button so the label change runs on the UI thread, whatever thread calls
     * it.
     */
    public void setCancelButtonText(final String text) {
        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                cancelButton.setText(text);
            }
        });

    }

    public void setDetailText(String msg) {
        detailText.setText(msg);
    }

    /**
     * Restores the initial layout after an interrupted download; setProgress(0) has no effect if
     * the bar is already paused or finished.
     */
    public void resetState() {
        setProgress(0.0f);
        updateButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        cancelButton.setEnabled(true);

        boolean isMustUpdate = SelfUpdateManager.getInstance().isMustUpdate();
        cancelButton.setText(isMustUpdate ? "退出游戏" : "暂不更新");
        cancelButton.setTextColor(0xFF0080FF);
        Logger2.log("YSDK.SelfUpdateProgressDialog", "resetState isMustUpdate:" + isMustUpdate);
    }

    /**
     * Same restore as resetState, but relabels the update button with an error message; its click
     * handler is unchanged.
     */
    public void showUpdateError() {
        setProgress(0.0f);
        updateButton.setText("更新异常，跳转到应用宝更新");
        updateButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        cancelButton.setEnabled(true);

        boolean isMustUpdate = SelfUpdateManager.getInstance().isMustUpdate();
        cancelButton.setText(isMustUpdate ? "退出游戏" : "暂不更新");
        cancelButton.setTextColor(0xFF0080FF);
        Logger2.log("YSDK.SelfUpdateProgressDialog", "resetState isMustUpdate:" + isMustUpdate);
    }

    /**
     * Fires on back or an outside touch while cancelable, not on the cancel button's dismiss(); it
     * reports like that button but calls onCancel instead of onDeclined.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        SelfUpdateReport.reportH5PageOut("1");
        SelfUpdateReport.reportButtonClick("not_update");
        listener.onCancel();
    }
}
