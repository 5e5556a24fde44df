/*
 * Shows a message tip view whose layout follows the current activity's orientation. bindData fills
 * the text, keeps the push URL and ids, and loads the icon bitmap on a background thread. showItem
 * then picks a text-only mode with a forced timed close, or a button mode with an optional timed
 * close. dismiss removes the view from the window, runs the bubble command and reports the
 * page-out, and it returns whether the view was still attached. Timed closes and clicks use that
 * result so their reports are not duplicated. Clicks either jump to the URL's tab or page, or
 * close the view.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 横竖屏提示框
 */
public class MsgTipsView2 extends RelativeLayout implements View.OnClickListener {

    private TextView contentView;
    private LinearLayout layoutTips;
    private TextView checkButton;
    private ImageView closeButton;
    private TextView checkContentView;
    private ImageView iconView;

    private String messageId;
    private String sceneId;
    private IBubbleCommand bubbleCommand;
    private String bussinessId;

    /**
     * Set when showItem runs and read by dismiss to report how long the view was shown.
     */
    private long showTimeMillis;

    public MsgTipsView2(Context context) {
        super(context);
        // Orientation comes from YsdkCore's current activity rather than from the context passed
        // in.
        boolean isLandscape = isLandscape(YsdkCore.getInstance().getCurrentActivity());
        int layoutId = isLandscape ? ResUtil.getLayoutId("com_tencent_ysdk_msgbox_tips_view_landscape") : ResUtil.getLayoutId("com_tencent_ysdk_msgbox_tips_view_portrait");
        LayoutInflater.from(context).inflate(layoutId, this);
        // findViews must run after inflate because the ids live in the inflated layout, and
        // bindListeners must follow findViews because it uses those fields.
        findViews();
        bindListeners();
    }

    private String pushButtonUrl;

    private String bgPicUrl;

    private void reportAction(int actionType) {
        String info = ReportUtil.appendPushIdAndBussinessId(pushButtonUrl, messageId, bussinessId);
        ReportUtil.reportExposure(info, actionType, "4");
    }

    private void showItem(final MsgItem item) {
        // An empty URL means text-only mode, where the timed close is always scheduled. With a
        // URL, the icon, buttons and check text are shown, and the close is scheduled only if
        // isAutoDismiss.
        if (TextUtils.isEmpty(pushButtonUrl)) {
            contentView.setVisibility(View.VISIBLE);
            // The delay is multiplied by a long, so 5 seconds becomes 5000 ms without int
            // overflow. The reports inside run only if dismiss actually removed the view, so a
            // view already closed by a click reports nothing more.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dismiss()) {
                        reportAction(4);
                        reportClick(1);
                        MsgBarReporter.reportClickToExit(messageId, bussinessId, 2, sceneId);
                    }
                }
            }, item.getShowDelaySec() * 1000L);
        } else {
            iconView.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            checkContentView.setVisibility(View.VISIBLE);
            if (item.isAutoDismiss()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss()) {
                            reportAction(4);
                            reportClick(1);
                            MsgBarReporter.reportClickToExit(messageId, bussinessId, 2, sceneId);
                        }
                    }
                }, item.getShowDelaySec() * 1000L);
            }
        }
        showTimeMillis = System.currentTimeMillis();
        MsgBarReporter.reportPageIn(item.getMessageId(), item.getBussinessId(), item.getSceneId());
    }

    private boolean isLandscape(Activity activity) {
        // Any orientation value other than 1 selects the landscape layout.
        return DisplayUtils.getOrientation(activity) != 1;
    }

    private void bindListeners() {
        layoutTips.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void findViews() {
        layoutTips = findViewById(ResUtil.getId("ysdk_msg_box_tips"));
        iconView = findViewById(ResUtil.getId("ysdk_msg_box_tips_icon"));
        contentView = findViewById(ResUtil.getId("ysdk_msg_box_tips_content"));
        checkContentView = findViewById(ResUtil.getId("ysdk_msg_box_tips_content_check"));
        checkButton = findViewById(ResUtil.getId("ysdk_msg_box_tips_check_button"));
        closeButton = findViewById(ResUtil.getId("ysdk_msg_box_tips_close_button"));
    }

    /**
     * The view is dismissed before the URL is checked, so a tap always closes it. A tab index of
     * -1 means the URL is not a float-icon tab, so the page is opened instead. The jump report is
     * sent in both cases.
     */
    private void onPushClick() {
        dismiss();
        if (StringUtils.isEmpty(pushButtonUrl)) {
            return;
        }
        int tabIndex = FloatIconManager.getInstance().getTabIndex(pushButtonUrl);
        if (tabIndex != -1) {
            FloatIconManager.getInstance().onTabSelected(tabIndex);
        } else {
            PageLauncher.openUrl(YsdkCore.getInstance().getAppContext(), pushButtonUrl, 8);
            reportAction(1);
            reportClick(2);
        }
        MsgBarReporter.reportClickToJump(messageId, bussinessId, sceneId);

    }

    public boolean dismiss() {
        // A null parent means the view is no longer attached, and false lets callers skip their
        // reports. Removal goes through the current activity's WindowManager, so the view must
        // have been added through that activity's window.
        if (getParent() != null) {
            WindowManager windowManager = (WindowManager) YsdkCore.getInstance()
                    .getCurrentActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);

            // The bubble command runs only on a dismiss that actually removed the view.
            if (bubbleCommand != null) {
                bubbleCommand.execute();
            }

            int showTimeSec = (int) (System.currentTimeMillis() - showTimeMillis);
            MsgBarReporter.reportPageOut(messageId, bussinessId, showTimeSec, sceneId);
            return true;
        }
        return false;
    }

    /**
     * @param clickType 1 自动关闭, 2 跳转
     */
    public void reportClick(int clickType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("click_type", String.valueOf(clickType));
        params.put("pushId", String.valueOf(messageId));
        MsgBarReporter.reportWithUser("YSDK_MsgBox_TIP_CLICK", 0, "tips click", params);
    }

    public void bindData(final MsgItem item) {
        // Empty values leave the layout's default text, and likewise for the button text and URL
        // below.
        if (!StringUtils.isEmpty(item.getText())) {
            checkContentView.setText(item.getText());
            contentView.setText(item.getText());
        }
        if (!StringUtils.isEmpty(item.getPushButtonText())) {
            checkButton.setText(item.getPushButtonText());
        }

        // pushButtonUrl must be set before showItem reads it to pick the mode.
        if (!StringUtils.isEmpty(item.getPushButtonUrl())) {
            pushButtonUrl = item.getPushButtonUrl();
        }
        if (!StringUtils.isEmpty(item.getBgPicUrl())) {
            bgPicUrl = item.getBgPicUrl();

            // The bitmap is fetched and decoded off the main thread. Any failure is printed and
            // the icon stays unchanged. Load time is measured on the elapsedRealtime clock and
            // reported only when decoding produced a bitmap.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        URL url = new URL(bgPicUrl);
                        long start = SystemClock.elapsedRealtime();
                        final Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                        if (bitmap != null) {
                            long loadTimeMillis = SystemClock.elapsedRealtime() - start;
                            String info = ReportUtil.appendPushIdAndBussinessId(bgPicUrl, item.getMessageId(), item.getBussinessId());
                            ReportUtil.reportMsgBoxLoadDuration(loadTimeMillis, info, "4");
                            // The bitmap is handed to the icon through post because views may only
                            // be changed on the main thread.
                            iconView.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // showItem runs before the ids are stored, which works because its page-in report reads
        // the item directly and the delayed runnables read the fields only later.
        showItem(item);
        messageId = item.getMessageId();
        sceneId = item.getSceneId();
        bussinessId = item.getBussinessId();
        bubbleCommand = item.getBubbleCommand();
    }

    @Override
    public void onClick(View v) {
        // A tap on the tip body jumps only when a push URL is set. The close button reports an
        // exit of type 1, while the timed close reports type 2.
        if (v == checkButton || (v == layoutTips && !StringUtils.isEmpty(pushButtonUrl))) {
            onPushClick();
        } else if (v == closeButton) {
            dismiss();
            MsgBarReporter.reportClickToExit(messageId, bussinessId, 1, sceneId);
        }
    }
}
