/*
 * Builds share parameter bundles and hands them to the QQ SDK, sharing to QQ or Qzone from either
 * a local file path or network URLs. Each method stores a new bundle in the shareParams field and
 * queues a task on TaskExecutor. The task passes that field, the current activity and the listener
 * to the SDK. Because the task reads the field when it runs rather than when it is queued, it
 * sends whatever bundle the latest call stored.
 */
package com.tencent.ysdk.shell;

import android.os.Bundle;

import com.tencent.tauth.Tencent;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.ArrayList;

/**
 * 分享到QQ
 */
public class QqShareSender {

    private Tencent tencent;

    /**
     * Receives the share result from the SDK for every share this sender starts.
     */
    private ShareModule.QqShareListener listener;

    private Bundle shareParams;

    public QqShareSender(Tencent tencent, ShareModule.QqShareListener listener) {
        this.tencent = tencent;
        this.listener = listener;
    }

    //本地图片分享
    public void shareToQQ(String filePath, String title, String content) {
        // For a local image the same file path is used as both the image and the target link.
        shareParams = new Bundle();
        shareParams.putInt("req_type", 1);
        shareParams.putString("title", title);
        shareParams.putString("summary", content);
        shareParams.putString("imageUrl", filePath);
        shareParams.putString("targetUrl", filePath);
        // The host app's label is sent as the app name on QQ shares; the Qzone methods do not set
        // it.
        shareParams.putString("appName", PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext()));
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The current activity is looked up when the task runs, not when the share was
                // requested.
                tencent.shareToQQ(YsdkCore.getInstance().getCurrentActivity(), shareParams, listener);
            }
        });
    }


    //网络分享
    public void shareToQQ(String imageUrl, String targetUrl, String title, String description) {
        shareParams = new Bundle();
        shareParams.putInt("req_type", 1);
        shareParams.putString("title", title);
        shareParams.putString("summary", description);
        shareParams.putString("imageUrl", imageUrl);
        shareParams.putString("targetUrl", targetUrl);
        shareParams.putString("appName", PackageUtils2.getAppLabel(YsdkCore.getInstance().getAppContext()));
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(YsdkCore.getInstance().getCurrentActivity(), shareParams, listener);
            }
        });
    }

    //本地图片分享
    public void shareToQzone(String filePath, String title, String content) {
        shareParams = new Bundle();
        shareParams.putInt("req_type", 1);
        shareParams.putString("title", title);
        shareParams.putString("summary", content);
        shareParams.putString("targetUrl", filePath);
        // Qzone takes its images as a string list, so the single path is wrapped in a one-element
        // list under the imageUrl key.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(filePath);
        shareParams.putStringArrayList("imageUrl", imageUrls);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(YsdkCore.getInstance().getCurrentActivity(), shareParams, listener);
            }
        });
    }

    //网络分享
    public void shareToQzone(String imageUrl, String targetUrl, String title, String description) {
        shareParams = new Bundle();
        shareParams.putInt("req_type", 1);
        shareParams.putString("title", title);
        shareParams.putString("summary", description);
        shareParams.putString("targetUrl", targetUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        shareParams.putStringArrayList("imageUrl", imageUrls);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(YsdkCore.getInstance().getCurrentActivity(), shareParams, listener);
            }
        });
    }

}
