/*
 * Ties the QR login screen's lifecycle to a presenter: onCreate sets the layout and starts auth,
 * back hands cancellation to the presenter, and onDestroy ends auth.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.WxQrCodePresenter;

/**
 * WeChat login by QR code when WeChat is not installed: shows the code (layout
 * com_tencent_ysdk_qrcode) and lets the presenter run the diff-device OAuth; back cancels it.
 */
public class QRActivity extends Activity {
    private IQRCodePresenter presenter;

    public static void enterActivity(Activity from) {
        // A null caller is only logged, as the startActivity call below needs an activity.
        if (from == null) {
            Logger2.error("QRCode", "enterActivity: no activity");
            return;
        }
        from.startActivity(new Intent(from, QRActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId("com_tencent_ysdk_qrcode"));
        presenter = WxQrCodePresenter.create(this);
        // If no presenter is created, the screen still shows but no auth starts, and back then
        // closes it normally.
        if (presenter != null) {
            presenter.auth();
        }
    }

    @Override
    public void onBackPressed() {
        // With a presenter, back does not call super, so the activity stays open until the
        // presenter's cancel handling acts.
        if (presenter != null) {
            presenter.responseAuthCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.endAuth();
        }
        super.onDestroy();
    }
}
