/*
 * Shows a full-screen splash ad as a window added through WindowManager, counts down on a skip
 * label and then removes itself. startCountdown is the entry point: showAd builds or reuses the
 * layout and attaches it. SplashAdLoader then fills the image and, on success, schedules the
 * countdown labels and an automatic hide after three seconds. Tapping the skip label, tapping the
 * image (which opens actionUrl and reports a click) and a failed load all end in hideAd, which
 * copes with being called more than once.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;

/**
 * @Description: 该类用来弹出开屏广告
 */
public class SplashAdWindow {

    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView jumpOverView;

    private String imageUrl;
    private String actionUrl;

    private int adWidth;
    private int adHeight;
    private WindowManager windowManager;

    public SplashAdWindow(String imageUrl, String actionUrl) {
        this.imageUrl = imageUrl;
        this.actionUrl = actionUrl;
    }

    /**
     * Hides the layout and removes it only while it is still attached, so the 3-second timer
     * firing after a skip does not remove it twice. synchronized serializes the click and timer
     * paths.
     */
    private synchronized void hideAd() {
        try {
            adLayout.setVisibility(View.GONE);

            if (adLayout.getParent() != null) {
                windowManager.removeView(adLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAd() {
        // The WindowManager comes from the activity current at the first show and is reused
        // afterwards.
        if (windowManager == null) {
            windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        // Inflated once and kept for later shows; the skip listener is bound only at inflation.
        if (adImage == null || adLayout == null || jumpOverView == null) {
            adLayout = (RelativeLayout) LayoutInflater.from(YsdkCore.getInstance().getContext())
                    .inflate(ResUtil.getLayoutId("com_tencent_ysdk_ad"), null);
            adImage = (ImageView) adLayout.findViewById(ResUtil.getId("com_tencent_ysdk_ad_imageView"));
            jumpOverView = (TextView) adLayout.findViewById(ResUtil.getId("com_tencent_ysdk_ad_jumpover"));

            jumpOverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAd();
                }
            });
        }

        // Sized to the default display's usable area in the current orientation.
        adWidth = DensityUtil.getScreenWidth(YsdkCore.getInstance().getAppContext());
        adHeight = DensityUtil.getScreenHeight(YsdkCore.getInstance().getAppContext());

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
 
        params.height = adHeight;
        params.width = adWidth;

        // addView on an already attached view would throw, so a repeated show updates its layout
        // params instead.
        if (adLayout.getParent() == null) {
            windowManager.addView(adLayout, params);
        } else {
            windowManager.updateViewLayout(adLayout, params);
        }

        adLayout.setVisibility(View.VISIBLE);

        // Rebound on each show, replacing the previous listener. A tap opens actionUrl in the
        // current activity, reports YSDK_AD_CLICK_AD with the URL and then hides the ad.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageLauncher.openUrl(YsdkCore.getInstance()
                                .getCurrentActivity(),
                        actionUrl, 2);


                ReportHelper3.reportEventWithLogin("YSDK_AD_CLICK_AD",
                        0,
                        actionUrl,
                        null);

                hideAd();

            }
        });
    }

    /**
     * 显示广告
     *
     */
    public void startCountdown() {

        showAd();

        // adImage is created by showAd just above, so this call must come after it.
        SplashAdLoader.load(imageUrl, adImage, new SplashAdLoader.SplashAdListener() {
            @Override
            public void onLoaded() {
                jumpOverView.setText("跳过 2");
                // new Handler() binds to the looper of the thread running onLoaded, which must
                // have one. All three timers count from the same moment. The label shows 2 at
                // once, 1 after one second and 0 after two seconds, and the ad hides after three
                // seconds whether or not it was already skipped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAd();
                        HashMap<String, String> extra = new HashMap<String, String>();
                        extra.put("ACTION_URL", actionUrl);
                        extra.put("IMAGE_URL", imageUrl);
                        // The jump-over event is reported on the automatic timeout, with an empty
                        // detail string.
                        ReportHelper3.reportEventWithLogin("YSDK_AD_JUMP_OVER_AD",
                                0,
                                "",
                                null);
                    }
                }, 3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpOverView.setText("跳过 0");
                    }
                }, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpOverView.setText("跳过 1");
                    }
                }, 1000);
            }

            @Override
            public void onFailed() {
                // A failed image load removes the window at once, with no countdown.
                hideAd();
            }
        });
    }
}
