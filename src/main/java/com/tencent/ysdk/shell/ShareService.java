/*
 * Sets out the sharing calls for QQ, QZone and WeChat. Bitmap shares take a title, summary and
 * extra info. URL shares take an image URL, title, summary, target URL and extra info. Screen
 * capture, a capturer setter, share-callback registration, WeChat intent checking and
 * activity-result forwarding go with them.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public interface ShareService
{

	boolean checkWXCallBack(Intent intent);

	void captureScreen();

	void regShareCallBack(ShareCallBack newRshareCallBack);

	void setScreenCapturer(IScreenImageCapturer imageCapturer);

	void share(Bitmap imageBitmap, String title, String summary,
			String extraInfo);

	void shareToQQFriend(Bitmap imageBitmap, String title, String summary,
			String extraInfo);

	void shareToQZone(Bitmap imageBitmap, String title, String summary,
			String extraInfo);

	void shareToWXFriend(Bitmap imageBitmap, String title, String summary,
			String extraInfo);

	void shareToWXTimeline(Bitmap imageBitmap, String title, String summary,
			String extraInfo);

	/**
	 * Unlike the bitmap variants, the image comes as a URL string and a separate target URL is
	 * added.
	 */
	void shareURLToQQFriend(String imageUrl, String imageTitle,
			String imageSummary, String targeUrl, String extraInfo);

	void shareURLToQZone(String imageUrl, String imageTitle,
			String imageSummary, String targeUrl, String extraInfo);

	void shareURLToWXFriend(String imageUrl, String imageTitle,
			String imageSummary, String targeUrl, String extraInfo);

	void shareURLToWXTimeline(String imageUrl, String imageTitle,
			String imageSummary, String targeUrl, String extraInfo);

    /**
     * Takes the standard Activity result triple, so a host activity can pass its own
     * onActivityResult arguments straight through.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
