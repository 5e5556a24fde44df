package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Contract for the floating icon view. State, mode and orientation are plain ints whose values are
 * defined by the implementations.
 */
public interface IconView {
    void setState(int state);
    int getState();

    void setShowListener(PopupCallback listener);
    void setCallback(CancelableCallback callback);
    void attachTo(boolean delayDismiss, IconView iconView);

    void reset();
    void hide();
    void show();
    void setVisible(boolean visible);
    void setIcon(Bitmap bmpIcon);
    IconTouchHelper getPresenter();
    void release();
    int getOrientation();
    int getMode();
    int getHeight();
    View getContentView();
    View getCloseButton();

    void dismiss();
    void refresh();
    void onShown();
}
