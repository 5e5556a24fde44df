/*
 * Declares the share operations the SDK offers the game: the Bitmap overloads share a picture, the
 * URL overloads share a link with a jump URL and picture URL, and each takes the game's extInfo.
 * ShareCallBack, registered through regShareCallBack, takes the ShareRet results, and screenshots
 * come from the capturer given through setScreenCapturer.
 */
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Sharing to QQ friends, QZone, WeChat friends and timeline, as a picture or as a link, and the
 * screenshot share panel.
 */
public interface IShareApi {
    void regShareCallBack(ShareCallBack callBack);

    void setScreenCapturer(IScreenImageCapturer capturer);

    void captureScreen();

    /**
     * share takes no destination, unlike the four shareTo methods that each name one.
     */
    void share(Bitmap imgBitmap, String title, String summary, String extInfo);

    void shareToWXFriend(Bitmap imgBitmap, String title, String summary, String extInfo);

    void shareToWXTimeline(Bitmap imgBitmap, String title, String summary, String extInfo);

    void shareToQQFriend(Bitmap imgBitmap, String title, String summary, String extInfo);

    void shareToQZone(Bitmap imgBitmap, String title, String summary, String extInfo);

    void shareURLToWXFriend(String title, String summary, String jumpURL, String picURL, String extInfo);

    void shareURLToWXTimeline(String title, String summary, String jumpURL, String picURL, String extInfo);

    void shareURLToQQFriend(String title, String summary, String jumpURL, String picURL, String extInfo);

    void shareURLToQZone(String title, String summary, String jumpURL, String picURL, String extInfo);

    boolean checkWXCallBack(Intent data);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
