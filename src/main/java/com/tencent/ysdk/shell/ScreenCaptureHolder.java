package com.tencent.ysdk.shell;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Holds the game's screen capturer (YSDKApi.setScreenCapturer); capture gives null while none is
 * set.
 */
class ScreenCaptureHolder {
    /**
     * capture returns null while this is unset.
     */
    private IScreenImageCapturer capturer;

    void setCapturer(IScreenImageCapturer capturer) {
        this.capturer = capturer;
    }

    Bitmap capture() {
        if (capturer == null) {
            Logger2.error("YSDK_SHARE", "no screen capturer set");
            return null;
        }
        // This can still be null: the capturer's own result is passed on unchecked.
        return capturer.captureImage();
    }
}
