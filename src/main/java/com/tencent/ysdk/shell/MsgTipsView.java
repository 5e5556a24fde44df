/*
 * Builds a vertical, nearly opaque pop panel for one message: close mark, 240×120 dp picture,
 * title, text and a link button. bindData fills the panel and reports the page view. A click first
 * calls dismiss, which removes the panel from the window and runs the message's bubble command.
 * The click then reports a jump or an exit. bindData must run before any click, because onClick
 * reads item without checking it.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The message box's pop view (message type 1): picture, title, text, a button that opens the
 * message's link and a close button.
 */
public class MsgTipsView extends LinearLayout implements View.OnClickListener {
    private final ImageView picView;
    private final TextView titleView;
    private final TextView textView;
    private final Button pushButton;
    private final TextView closeButton;
    /**
     * Set only by bindData. dismiss treats a null item as having no bubble command, but onClick
     * uses it directly.
     */
    private MsgItem item;

    public MsgTipsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.parseColor("#F2202127"));
        int pad = DensityUtil.dp2px(context, 12);
        setPadding(pad, pad, pad, pad);
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setTextColor(Color.WHITE);
        addView(closeButton, new LayoutParams(-2, -2));
        picView = new ImageView(context);
        addView(picView, new LayoutParams(DensityUtil.dp2px(context, 240), DensityUtil.dp2px(context, 120)));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(-2, -2));
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#A6FFFFFF"));
        addView(textView, new LayoutParams(-2, -2));
        pushButton = new Button(context);
        addView(pushButton, new LayoutParams(-2, -2));
        closeButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);
    }

    public void bindData(MsgItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        textView.setText(item.getText());
        pushButton.setText(item.getPushButtonText());
        // With no link the push button is gone, so the close mark is the only way out.
        pushButton.setVisibility(StringUtils.isEmpty(item.getPushButtonUrl()) ? View.GONE : View.VISIBLE);
        DensityUtil.loadImageAsync(picView, item.getBgPicUrl());
        MsgBarReporter.reportPageIn(item.getMessageId(), item.getBussinessId(), item.getSceneId());
    }

    /** Removes the view from its window and runs the message's follow-up (the icon bubble). */
    public boolean dismiss() {
        // A panel that was never added, or was already dismissed, returns false. It does not call
        // removeView a second time or run the bubble command again.
        if (getParent() == null) {
            return false;
        }
        // Removal uses the current activity's window manager, so the panel is expected to have
        // been added to that activity's window.
        WindowManager wm = (WindowManager) YsdkCore.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this);
        IBubbleCommand command = item == null ? null : item.getBubbleCommand();
        if (command != null) {
            command.execute();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the bubble command has run and the panel is gone before the tab
        // or page opens.
        dismiss();
        if (v == pushButton) {
            String url = item.getPushButtonUrl();
            // A link that matches a float-menu tab opens that tab. -1 means no match, and the link
            // then goes to PageLauncher with browser type 8: http(s) opens in the SDK browser, any
            // other scheme opens in the app that handles it.
            int tabIndex = FloatIconManager.getInstance().getTabIndex(url);
            if (tabIndex != -1) {
                FloatIconManager.getInstance().onTabSelected(tabIndex);
            } else {
                PageLauncher.openUrl(YsdkCore.getInstance().getAppContext(), url, 8);
            }
            MsgBarReporter.reportClickToJump(item.getMessageId(), item.getBussinessId(), item.getSceneId());
        } else {
            // Any click other than the push button, which here means the close mark, counts as an
            // exit.
            MsgBarReporter.reportClickToExit(item.getMessageId(), item.getBussinessId(), 1, item.getSceneId());
        }
    }
}
