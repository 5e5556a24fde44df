/*
 * Fetches the splash ad once, from init. The reply's callback shows a SplashAdWindow on the main
 * thread if the reply succeeded, carries a picture URL, falls inside its time window and an
 * activity is current; in every other case nothing happens.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Asks the server for the splash ad at start and shows it when one is running now.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        HttpRequestDispatcher.getInstance().enqueue(new AdInfoRequest(new ResultCallback2<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // The ad request is expected to deliver a PopupResponse here.
                showIfRunning((PopupResponse) response);
            }
        }));
    }

    private void showIfRunning(PopupResponse response) {
        final PopupInfo info = response.data;
        if (response.ret != 0 || info == null || TextUtils.isEmpty(info.getPicUrl())) {
            return;
        }
        // Times are in seconds. An end time of 0 or below means no end, e.g. start 100, end 0, now
        // 150 is shown.
        long now = System.currentTimeMillis() / 1000;
        if (now < info.getStartTime() || (info.getEndTime() > 0 && now > info.getEndTime())) {
            return;
        }
        // Without a current activity the ad is dropped, not retried.
        if (YsdkCore.getInstance().getCurrentActivity() == null) {
            return;
        }
        // The window is built on the main thread because it touches views.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new SplashAdWindow(info.getPicUrl(), info.getAction()).startCountdown();
            }
        });
    }
}
