/*
 * Declares what a floating icon view must provide: its size, the screen edge it docks to and its
 * offset along that edge, the icon bitmap, red-dot visibility, dock and edge callbacks, a touch
 * helper, hide and fade animation controls, and access to the icon image and the whole view.
 */
package com.tencent.ysdk.shell;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Contract for the floating icon view. The edge is 0 left, 1 right, 2 top, 3 bottom.
 */
public interface IconView {
    int getIconWidth();
    int getIconHeight();

    void setEdge(int edge);
    int getEdge();
    int getEdgeOffset();

    void setIconBitmap(Bitmap bitmap);
    void setRedDotsVisible(boolean visible);

    void setDockListener(PopupCallback listener);
    void setEdgeCallback(CancelableCallback callback);
    IconTouchHelper getTouchHelper();

    void postHideIcon(boolean delay, IconView iconView);
    void hideAfterDelay();
    void hideSoon();

    void startFadeIn();
    void stopFade();
    void fadeOutNow();
    void stopIconAnimation();
    void cancelAll();

    View getIconImage();
    View asView();
}
