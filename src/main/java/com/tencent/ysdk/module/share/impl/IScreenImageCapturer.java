package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * Given by the game: captures its screen for a screenshot share (run off the main thread).
 */
public interface IScreenImageCapturer {
    /**
     * Runs off the main thread; post any view work to the UI thread.
     */
    Bitmap captureImage();
}
