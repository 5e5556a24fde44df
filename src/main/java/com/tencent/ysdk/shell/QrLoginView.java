/*
 * Drives a QR-code login screen's image, tip text and progress bar, which it looks up by resource
 * name in the presenter's activity. Two flags track what is visible, so each show and hide call
 * acts only on a change of state. The tip text follows the QR state: showing the code sets a scan
 * prompt, hiding it clears the text, and showAuthorizeTip changes the text only while a code is
 * shown.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QrLoginView {
    private ImageView qrImage;
    private TextView tipsText;
    private ProgressBar loadingBar;

    private boolean qrShowing;
    private boolean loadingShowing;

    /**
     * The three views must already be in the activity's content view, or findViewById returns null
     * and later calls fail.
     */
    public QrLoginView(WxQrCodePresenter presenter) {
        Activity activity = presenter.getActivity();
        Resources resource = activity.getResources();
        String packageName = activity.getPackageName();
        qrImage = (ImageView) activity.findViewById(ResUtil.getId(resource
                , "com_tencent_ysdk_qrCodeIm"
                , packageName));
        tipsText = (TextView) activity.findViewById(ResUtil.getId(resource
                , "com_tencent_ysdk_tipsTv"
                , packageName));
        loadingBar = (ProgressBar) activity.findViewById(ResUtil.getId(resource
                , "com_tencent_ysdk_loadingIm"
                , packageName));
    }

    public void hideLoading() {
        if (!loadingShowing) {
            return;
        }

        loadingShowing = false;
        // INVISIBLE keeps the bar's layout space, unlike GONE.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public void showQrCode(byte[] data) {
        // A second code cannot replace the first until hideQrCode runs; a null array is ignored.
        if (qrShowing || data == null) {
            return;
        }

        qrImage.setVisibility(View.VISIBLE);
        Bitmap puzzle = BitmapFactory.decodeByteArray(data, 0, data.length);
        qrImage.setImageBitmap(puzzle);

        qrShowing = true;

        tipsText.setText("请用手机微信扫描二维码登录");
    }

    public void hideQrCode() {
        if (!qrShowing) {
            return;
        }

        qrShowing = false;
        qrImage.setVisibility(View.INVISIBLE);
        tipsText.setText("");
    }

    public void showLoading() {
        if (loadingShowing) {
            return;
        }

        loadingShowing = true;
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showAuthorizeTip() {
        if (!qrShowing) {
            return;
        }

        tipsText.setText("请在手机上完成授权操作");
    }
}
