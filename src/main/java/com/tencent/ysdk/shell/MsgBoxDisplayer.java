/*
 * Displays message-box items in one of four ways chosen by message type: a pop-up view, a tips
 * bubble across the top of the screen, a toast, or an H5 page. showMessage waits the message's
 * delay on a core looper, then queues a floating-window command for the view kinds or shows the
 * toast at once, and reports the display. Each queued command later sets the shared currentMsg and
 * calls its show method. That method reports the step, clones the message, attaches a
 * BubbleCommand to the clone and adds or binds the view.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager2;
import com.tencent.ysdk.shell.framework.web.browser.BrowserController;

import java.util.HashMap;

public class MsgBoxDisplayer implements MsgBoxModule2 {

    /**
     * Only the tips view is stored here, so dismissFloatingView affects the latest tips view and
     * not pop views.
     */
    private MsgTipsView2 floatingView;
    private WindowManager windowManager;
    /**
     * Shared by reportEvent and the show methods; it must be set before any of them runs, since
     * reportEvent reads it without a null check.
     */
    private MsgItem currentMsg;
    private MsgPresenter presenter;


    /**
     * Appends currentMsg's push id and business id to stepType and reports that with the message's
     * duration. Callers pass a picture or H5 URL as stepType and a one-character sub-type per
     * display kind.
     */
    private void reportEvent(String stepType, String subType) {
        ReportUtil.reportPreLoadDuration(currentMsg.getDuration(), ReportUtil.appendPushIdAndBussinessId(stepType, currentMsg.getMessageId(), currentMsg.getBussinessId()), subType, false);
    }

    private WindowManager obtainWindowManager() {
        YsdkCore ysdkCore = YsdkCore.getInstance();
        // Re-fetched on every add from the current activity, so views attach to whichever activity
        // is in front at that moment.
        windowManager = (WindowManager) ysdkCore.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    private void showTipsView() {
        try {
            reportEvent(currentMsg.getBgPicUrl(), "4");
            floatingView = new MsgTipsView2(YsdkCore.getInstance().getContext());
            MsgItem msgItem = currentMsg.cloneSelf();
            BubbleCommand command = new BubbleCommand(msgItem);
            msgItem.setBubbleCommand(command);
            // Arguments are height then width: wrap-content height and the full screen width.
            addFloatingViewWithSize(floatingView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.getScreenWidth(floatingView.getContext()));
            floatingView.bindData(msgItem);
        } catch (Exception e) {
        }
    }

    private void showToast() {
        try {
            Toast.makeText(YsdkCore.getInstance().getAppContext(), currentMsg.getText(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Not wrapped in try/catch, unlike the other show methods; it runs inside
     * BaseFloatingWindowCommand.execute, whose catch handles an exception. The bubble command runs
     * once the browser finishes.
     */
    private void showH5View() {
        final HashMap<String, String> param = new HashMap<>();
        param.put("pushId", this.currentMsg.getMessageId());
        param.put("businessId", this.currentMsg.getBussinessId());
        reportEvent(this.currentMsg.getH5Url(), "3");
        MsgItem msgItem = this.currentMsg.cloneSelf();
        final BubbleCommand command = new BubbleCommand(msgItem);
        msgItem.setBubbleCommand(command);

        // The URL gets the push and business ids appended as well, while the same ids also go in
        // param.
        PageLauncher.open(YsdkCore.getInstance().getContext(),
                ReportUtil.appendPushIdAndBussinessId(msgItem.getH5Url(), msgItem.getMessageId(), msgItem.getBussinessId()),
                null,
                8, param,
                new BrowserController.BrowserListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(int i) {
                        // The bubble command runs on finish whatever code the browser passes.
                        command.execute();
                    }

                    @Override
                    public void onRelease() {
                    }
                }
        );
    }


    private void showPopView() {
        try {
            reportEvent(currentMsg.getBgPicUrl(), "2");
            MsgItem msgItem = this.currentMsg.cloneSelf();
            BubbleCommand bubbleCommand = new BubbleCommand(msgItem);
            msgItem.setBubbleCommand(bubbleCommand);
            MsgTipsView tipsView = new MsgTipsView(YsdkCore.getInstance().getContext());
            addFloatingView(tipsView);
            tipsView.bindData(msgItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addFloatingView(View floatingView) {
        windowManager = obtainWindowManager();
        // A view that already has a parent is skipped, so the same view is not added to the window
        // manager twice.
        if (floatingView.getParent() == null) {
            WindowManager.LayoutParams wml = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            wml.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wml.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wml.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(floatingView, wml);
        }
    }

    public void addFloatingViewWithSize(View floatingView, int height, int width) {
        windowManager = obtainWindowManager();
        if (floatingView.getParent() == null) {
            WindowManager.LayoutParams wml = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            wml.height = height;
            wml.width = width;
            wml.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Not focusable keeps key input with the window underneath, and not touch-modal passes
            // touches outside the bubble to the windows behind it.
            wml.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            wml.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(floatingView, wml);
        }
    }


    @Override
    public void showMessage(final MsgItem msg) {
        if (msg == null) {
            Logger2.logError("YSDK MSGBOX", "Msg is null please check it");
            return;
        }
        YsdkCore core = YsdkCore.getInstance();
        Looper curLooper = core.getLooper(0);
        Handler handler = new Handler(curLooper);
        // Seconds become milliseconds in long arithmetic, e.g. 5 becomes 5000 ms; a negative delay
        // is clamped to 0 so the runnable runs as soon as the looper reaches it.
        long interval = msg.getShowAfterSec() * 1000L;
        if (interval < 0) {
            interval = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // currentMsg is set again when each queued command executes, so overlapping
                    // messages keep their own reporting target.
                    currentMsg = msg;
                    BaseFloatingWindowCommand command = null;
                    String eventName = "";
                    String method = "";
                    // Types 1, 2 and 4 go through the floating-window queue; type 3 is shown
                    // straight away; any other type returns here without queuing or reporting.
                    switch (msg.getMessageType()) {
                        case 1:
                            command = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void doExecute() {
                                    currentMsg = msg;
                                    showPopView();
                                }
                            };
                            eventName = "YSDK_MsgBox_POP";
                            method = "showPopView";
                            break;
                        case 2:
                            command = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void doExecute() {
                                    currentMsg = msg;
                                    showTipsView();
                                }
                            };
                            eventName = "YSDK_MsgBox_SHOW_TIPS";
                            method = "showTipsView";
                            break;
                        case 3:
                            command = null;
                            showToast();
                            eventName = "YSDK_MsgBox_SHOW_TOAST";
                            method = "showToast";
                            break;
                        case 4:
                            command = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void doExecute() {
                                    currentMsg = msg;
                                    showH5View();
                                }
                            };
                            eventName = "YSDK_MsgBox_SHOW_H5";
                            method = "showH5View";
                            break;
                        default:
                            return;
                    }
                    // The report is sent once the command is queued or the toast shown, not when a
                    // queued view actually appears.
                    if (command != null) FloatingWindowManager2.getInstance().addCommand(command);
                    MsgBarReporter.reportMsg(eventName, 0, method, msg.getMessageId(), msg.getH5Url(), msg.getSceneId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, interval);
    }

    /**
     * The presenter is started as soon as it is attached.
     */
    public void attachPresenter(MsgPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }

    @Override
    public void attachPresenter(Object presenter) {
        // Any object other than a MsgPresenter fails the cast with ClassCastException.
        attachPresenter((MsgPresenter) presenter);
    }

    public void dismissFloatingView() {
        if (this.floatingView != null) {
            this.floatingView.dismiss();
        }
    }


}
