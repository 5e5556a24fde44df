/*
 * Floating panel that runs a network speed test through AccelerateChecker and shows its outcome.
 * startTest switches to an animated progress view and updates a loss-rate percentage on each
 * progress callback. The result callback then fills in delay, loss rate, high-latency probability,
 * network type and strength, while the error callback shows placeholders; both also show a retest
 * button. The testing flag, set in startTest and cleared on the main thread by the result or
 * error, keeps setVisible and the auto-start checkbox from starting a second test. The auto-start
 * choice is stored in the YSDK_MENU preferences, and the acceleration buttons follow
 * AccelerateChecker's state, checked again on every activity resume.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SpeedTestView extends FrameLayout implements FloatingWindow {

    private ImageView networkStrengthIv;
    private TextView netTypeTv;
    private TextView netLossRateTv;
    private TextView startGameAccTv;
    private TextView speedTestView;
    private TextView netDelayTv;
    private LinearLayout netDetailLayout;
    private ImageView retestView;
    private ImageView gameAccStartedView;
    private TextView wifiDelayTv;
    private TextView startTestTv;
    private TextView tipsTv;
    private TextView networkStrengthTv;
    private CheckBox autoStartCheckBox;
    /**
     * Frame animation taken from speedTestView's background in initView; startTest starts it and
     * the arrival of results stops it.
     */
    private AnimationDrawable speedTestAnimation;
    private TextView highLatencyProbTv;
    private ResultCallback4 resultListener;
    /**
     * Supplies AccelerateInfo for the acceleration click and receives show and dismiss calls from
     * the started and retest buttons; may be null.
     */
    private Presenter actionListener;
    /**
     * Created lazily by runOnMainThread on the main looper.
     */
    private Handler mainHandler;
    /**
     * Menu entry whose title, tab tag, picture source and red-point flag are added to reports; may
     * be null.
     */
    private MenuItem iconInfo;
    /**
     * True from startTest until the result or error runnable has run on the main thread.
     */
    private boolean testing = false;
    /**
     * Latest answer from checkGameAccelerating, refreshed on each activity resume.
     */
    private boolean accelerated = false;


    /**
     * Inflates with YsdkCore's context rather than the one passed in, and binds views in initView
     * before updateAccState touches them.
     */
    public SpeedTestView(Context context, MenuItem iconInfo) {
        super(context);
        this.iconInfo = iconInfo;

        LayoutInflater.from(YsdkCore.getInstance().getContext())
                .inflate(ResUtil.getLayoutId("com_tencent_ysdk_speed_test_layout"), this);
        initView();
        accelerated = checkGameAccelerating();
        // Each instance registers its own callback on the application, so the acceleration buttons
        // refresh whenever any activity resumes.
        YsdkCore.getInstance().getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                SpeedTestView.this.accelerated = checkGameAccelerating();
                updateAccState(SpeedTestView.this.accelerated);
            }
        });
        updateAccState(SpeedTestView.this.accelerated);
    }

    /**
     * Network type and strength are fetched asynchronously, and every view change waits for that
     * callback.
     */
    private void showResult(final float wifiDelay, final float lossRate, final float highLatency) {

        AccelerateChecker.queryNetworkInfo(getContext(), new AccelerateCallback() {
            @Override
            public void onNetworkInfo(final int netType, final int netStrength) {
                netTypeTv.setVisibility(VISIBLE);
                networkStrengthIv.setVisibility(VISIBLE);
                networkStrengthTv.setVisibility(VISIBLE);
                netDetailLayout.setVisibility(VISIBLE);
                retestView.setVisibility(VISIBLE);
                speedTestView.setVisibility(GONE);
                speedTestAnimation.stop();
                String blueCor = "#0080FF";
                String orangeCor = "#F08C00";
                int lineColor = 0;
                // Both rates at or below 1.0 give blue, otherwise orange: a loss of 0.5 with a
                // high latency of 1.2 colours all three values orange.
                if (lossRate <= 1.0f && highLatency <= 1.0f) {
                    lineColor = Color.parseColor(blueCor);
                } else {
                    lineColor = Color.parseColor(orangeCor);
                }
                netLossRateTv.setTextColor(lineColor);
                wifiDelayTv.setTextColor(lineColor);
                highLatencyProbTv.setTextColor(lineColor);
                // Rates keep two decimals and the delay none, so 0.5, 23.6 and 1.2 show as 0.50%,
                // 24ms and 1.20%.
                netLossRateTv.setText(String.format("%.2f%%", lossRate));
                wifiDelayTv.setText(String.format("%.0fms", wifiDelay));
                highLatencyProbTv.setText(String.format("%.2f%%", highLatency));
                setNetStrength(netStrength);

                // Type 1 is labelled WiFi, type 0 hides the type and strength views, and any other
                // value is labelled a mobile network.
                if (netType == 1) {
                    netTypeTv.setText(String.format("网络类型: %s", "WiFi"));
                    netDelayTv.setText("WiFi通道延迟");
                } else if (netType == 0) {
                    netTypeTv.setVisibility(GONE);
                    networkStrengthIv.setVisibility(GONE);
                    networkStrengthTv.setVisibility(GONE);
                } else {
                    netTypeTv.setText(String.format("网络类型: %s", "移动网络"));
                    netDelayTv.setText("移动网络延迟");
                }
                // Because this runs after the branch above, for type 0 the strength image is shown
                // again whenever netStrength is 1 to 5, while its label stays hidden.
                setNetStrength(netStrength);
                Map properties = new HashMap();
                properties.put("uni_button_title", "重测一次");
                reportExposure("YSDK_Icon_Button_Retest_Exposure", properties);
            }
        });

    }

    /**
     * Levels 1 to 5 pick the matching bar drawable; any other value, including 0, hides the image.
     */
    private void setNetStrength(int netStrength) {

        int netStrengthResId = -1;
        switch (netStrength) {
            case 1:
                netStrengthResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_1");
                break;
            case 2:
                netStrengthResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_2");
                break;
            case 3:
                netStrengthResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_3");
                break;
            case 4:
                netStrengthResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_4");
                break;
            case 5:
                netStrengthResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_5");
                break;
        }
        if (netStrengthResId == -1) {
            networkStrengthIv.setVisibility(GONE);
        } else {
            networkStrengthIv.setVisibility(VISIBLE);
            networkStrengthIv.setImageResource(netStrengthResId);
        }
    }

    /**
     * Sends a show-type float-window event with fixed fields; the properties map is handed to the
     * report only when iconInfo is set, and then the icon title, its tab tag (while the weak
     * reference still holds), picture source and red-point flag are added to it.
     */
    private void reportExposure(String eventId, Map properties) {
        EventReporter.ReportParams reportParams = new EventReporter.ReportParams();
        reportParams.setEventId(eventId);
        reportParams.setEventLevel(0);
        reportParams.setEventDesc("exposureFloatWindow");
        reportParams.setMonitorTarget(WindowType.FloatWindow);
        reportParams.setEventSubType("1");
        reportParams.setReportCallback(ReportType.Show);
        reportParams.setEventExtra("floatWindow");
        if (properties == null) {
            properties = new HashMap();
        }
        if (iconInfo != null) {
            reportParams.setEventParams(properties);
            properties.put("iconName", iconInfo.getTitle());
            WeakReference<TabTag> ref = iconInfo.getOwnerRef();
            if (ref != null) {
                TabTag tab = ref.get();
                if (tab != null) {
                    properties.put("tab_tag", tab.getTagName());
                }
            }
            properties.put("tab_source", String.valueOf(iconInfo.getPicSource()));
            properties.put("redpoint_status", iconInfo.isRedPointAndroid() ? "1" : "0");
        }
        EventReporter.report(reportParams);
    }


    /**
     * Everything but the trailing percent sign is sized at 28dp and the sign at 18dp: 37 gives
     * "37%", with spans 0 to 2 and 2 to 3.
     */
    private void showLossRate(int finalLossRatePercent) {
        String finalLossRatePercentStr = String.format("%d%%", finalLossRatePercent);
        final SpannableString spannableString = new SpannableString(finalLossRatePercentStr);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(getContext(), 28.0F)), 0, finalLossRatePercentStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(getContext(), 18.0F)), finalLossRatePercentStr.length() - 1, finalLossRatePercentStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text is set through the main handler, so the view is touched on the UI thread
        // whichever thread reports progress.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                speedTestView.setText(spannableString);
            }
        });
    }

    /**
     * The choice is saved even mid-test; while a test runs, the start button keeps its visibility
     * and no new test starts.
     */
    private void onAutoStartChanged(boolean isChecked) {
        saveAutoStart(isChecked);
        if (testing) {
            return;
        }
        if (isChecked) {
            startTestTv.setVisibility(GONE);
            startTest();
        } else {
            startTestTv.setVisibility(VISIBLE);
        }

    }

    /**
     * Defaults to on when nothing is saved, and to off when there is no context to read
     * preferences from.
     */
    private boolean isAutoStartEnabled() {
        SharedPreferences sp2 = getPrefs();
        if (sp2 == null) {
            return false;
        }
        return sp2.getBoolean("key_key_auto_accelerate", true);
    }

    /**
     * Returns null when YsdkCore has no context yet; both callers then treat the setting as
     * unavailable.
     */
    private android.content.SharedPreferences getPrefs() {
        Context context = YsdkCore.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("YSDK_MENU", Context.MODE_PRIVATE);
    }

    private void saveAutoStart(boolean isChecked) {
        SharedPreferences sp2 = getPrefs();
        if (sp2 == null) {
            return;
        }
        PreferenceUtils.putBoolean(sp2, "key_key_auto_accelerate", isChecked);
    }

    private void hideResultViews() {
        netTypeTv.setVisibility(GONE);
        networkStrengthIv.setVisibility(GONE);
        networkStrengthTv.setVisibility(GONE);
        netDetailLayout.setVisibility(GONE);
        retestView.setVisibility(GONE);

    }

    public void setActionListener(Presenter actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs after the current
     * message finishes.
     */
    public void runOnMainThread(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }


    /**
     * Any Throwable from the check counts as not accelerated.
     */
    private boolean checkGameAccelerating() {
        try {
            return AccelerateChecker.isGameAccelerated(getContext().getApplicationContext());

        } catch (Throwable e) {
        }
        return false;
    }


    /**
     * The auto-test switch status reported here comes from the stored preference, not from the
     * checkbox.
     */
    private void reportExposures() {
        Map properties = new HashMap();
        properties.put("uni_button_title", "游戏加速");
        reportExposure("YSDK_Icon_Button_GameSpeed_Exposure", properties);
        boolean enable = isAutoStartEnabled();
        properties = new HashMap();
        properties.put("uni_button_title", "自动测速开关");
        properties.put("switch_status", enable ? "开启" : "关闭");
        reportExposure("YSDK_Icon_Button_AutoTestSwitch_Exposure", properties);
    }

    /**
     * Shows the detail block with "..." placeholders in translucent white plus the retest button;
     * a failing toast is ignored so the views still update.
     */
    private void showNetworkError() {
        try {
            Toast.makeText(getContext(), "网络异常请重试", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
        speedTestView.setVisibility(GONE);
        netDetailLayout.setVisibility(VISIBLE);
        retestView.setVisibility(VISIBLE);
        netTypeTv.setVisibility(GONE);
        networkStrengthIv.setVisibility(GONE);
        networkStrengthTv.setVisibility(GONE);
        netLossRateTv.setText("...");
        netLossRateTv.setTextColor(Color.parseColor("#99FFFFFF"));
        wifiDelayTv.setText("...");
        wifiDelayTv.setTextColor(Color.parseColor("#99FFFFFF"));
        highLatencyProbTv.setText("...");
        highLatencyProbTv.setTextColor(Color.parseColor("#99FFFFFF"));
        Map properties = new HashMap();
        properties.put("uni_button_title", "重测一次");
        reportExposure("YSDK_Icon_Button_Retest_Exposure", properties);
    }


    @Override
    public View getView() {
        return this;
    }

    /**
     * Only becoming visible acts: it reports the exposures every time and starts a test when
     * auto-start is checked and none is running; hiding leaves a running test alone.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            reportExposures();
            if (testing) {
                return;
            }
            if (autoStartCheckBox.isChecked()) {
                startTest();
            }
        }
    }

    /**
     * When accelerated, the started indicator replaces the start button and its tips; otherwise
     * the reverse.
     */
    public void updateAccState(boolean acc) {
        if (acc) {
            gameAccStartedView.setVisibility(VISIBLE);
            startGameAccTv.setVisibility(GONE);
            tipsTv.setVisibility(GONE);
        } else {
            gameAccStartedView.setVisibility(GONE);
            startGameAccTv.setVisibility(VISIBLE);
            tipsTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Looks up every view by resource name and must run before any other method touches those
     * fields.
     */
    public void initView() {
        RelativeLayout rootView = (RelativeLayout) findViewById(ResUtil.getViewId("root_view"));
        netDetailLayout = (LinearLayout) findViewById(ResUtil.getViewId("net_detail_ll"));
        autoStartCheckBox = (CheckBox) findViewById(ResUtil.getViewId("auto_start_speed_test_cb"));
        boolean autoStartSpeed = isAutoStartEnabled();
        Logger2.log("YSDK", "initView autoStartSpeed= " + autoStartSpeed);
        // The saved value is set before the change listener is attached below, so this neither
        // starts a test nor sends a click report.
        autoStartCheckBox.setChecked(autoStartSpeed);
        TextView autoStartTv = (TextView) findViewById(ResUtil.getViewId("auto_start_speed_test_tv"));
        startTestTv = (TextView) findViewById(ResUtil.getViewId("start_speed_test_tv"));
        // With auto-start off, the manual start button is shown instead.
        if (!autoStartSpeed) {
            startTestTv.setVisibility(VISIBLE);
        }
        netTypeTv = (TextView) findViewById(ResUtil.getViewId("net_type_tv"));
        netDelayTv = (TextView) findViewById(ResUtil.getViewId("net_delay_tv"));
        networkStrengthIv = (ImageView) findViewById(ResUtil.getViewId("network_strength_iv"));
        networkStrengthTv = (TextView) findViewById(ResUtil.getViewId("network_strength_tv"));
        netLossRateTv = (TextView) findViewById(ResUtil.getViewId("net_loss_rate_tv"));
        wifiDelayTv = (TextView) findViewById(ResUtil.getViewId("wifi_delay_tv"));
        highLatencyProbTv = (TextView) findViewById(ResUtil.getViewId("high_latency_probability_tv"));
        retestView = (ImageView) findViewById(
                ResUtil.getViewId("retest_speed_tv"));
        gameAccStartedView = (ImageView) findViewById(ResUtil.getViewId("game_acc_started_tv"));
        startGameAccTv = (TextView) findViewById(ResUtil.getViewId("start_game_acc_tv"));
        tipsTv = (TextView) findViewById(ResUtil.getViewId("tips_tv"));
        speedTestView = (TextView) findViewById(ResUtil.getViewId("speed_test_iv"));
        speedTestView.setBackgroundResource(ResUtil.getDrawableId("com_tencent_ysdk_speed_test_animation"));
        speedTestAnimation = (AnimationDrawable) speedTestView.getBackground();

        TextView lossRateDesTv = (TextView) findViewById(ResUtil.getViewId("net_loss_rate_des_tv"));
        TextView highLatencyDesTv = (TextView) findViewById(ResUtil.getViewId("high_latency_des_tv"));
        // Builds the click report from the presenter's AccelerateInfo, or from
        // AccelerateInfo.DEFAULT when there is no presenter.
        startGameAccTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccelerateInfo info = AccelerateInfo.DEFAULT;
                if (actionListener != null) {
                    info = actionListener.getView();
                }
                Map properties = new HashMap();
                AccelerateInfo.putYybInfo(properties, info);
                properties.put("uni_button_title", "游戏加速");
                reportExposure("YSDK_Icon_Button_GameSpeed_Click", properties);
            }
        });

        gameAccStartedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener != null) {
                    actionListener.show();
                }
            }
        });

        // Retest restarts the test first and then asks the presenter to dismiss.
        retestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
                if (actionListener != null) {
                    actionListener.dismiss();
                }
                Map properties = new HashMap();
                properties.put("uni_button_title", "重测一次");
                reportExposure("YSDK_Icon_Button_Retest_Click", properties);
            }
        });
        startTestTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                startTestTv.setVisibility(GONE);
                startTest();
                Presenter listener = actionListener;
            }
        });

        // A user toggle saves the choice, may start a test, and reports the new switch status.
        autoStartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Logger2.log("YSDK", "autoStartSpeed " + isChecked);
                onAutoStartChanged(isChecked);
                Map properties = new HashMap();
                properties.put("uni_button_title", "自动测速开关");
                properties.put("switch_status", isChecked ? "开启" : "关闭");
                reportExposure("YSDK_Icon_Button_AutoTestSwitch_Click", properties);
            }
        });
        Logger2.log("YSDK", "initView AccelerateMenuView report");
        // Starts with no results shown until a test reports.
        hideResultViews();
    }

    /**
     * testing is set here and cleared once the test reports a result or an error, so setVisible
     * and onAutoStartChanged can start a new one afterwards.
     */
    public void startTest() {
        // Set before anything is posted, so a call arriving meanwhile from setVisible or the
        // checkbox sees a test running.
        testing = true;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideResultViews();
                speedTestView.setVisibility(VISIBLE);
                speedTestAnimation.start();
            }
        });
        // A test already running in AccelerateChecker is stopped before the new one starts.
        if (AccelerateChecker.isSpeedTesting()) {
            AccelerateChecker.stopSpeedTest();
        }
        AccelerateChecker.startSpeedTest(getContext(), new SpeedTestCallback() {
            @Override
            public void onResult(final float delay, final float lossRate, final float highLatency) {
                // Results reach the views through the main handler, while resultListener is called
                // directly from this callback.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        testing = false;
                        showResult(delay, lossRate, highLatency);

                    }
                });
                if (resultListener != null) {
                    resultListener.onValuesChanged(delay, lossRate, highLatency);
                }
            }

            @Override
            public void onProgress(float wifiDelay, int finalLossRatePercent) {
                // Each progress step shows the current loss-rate percentage over the animation.
                showLossRate(finalLossRatePercent);
                if (resultListener != null) {
                    resultListener.onResultCode(finalLossRatePercent);
                }
            }

            @Override
            public void onError(Exception e) {
                // The error clears testing on the main thread too, so a retest or auto-start can
                // run afterwards.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        testing = false;
                        showNetworkError();
                    }
                });
                if (resultListener != null) {
                    resultListener.onError(e);
                }

            }
        });
    }
}
