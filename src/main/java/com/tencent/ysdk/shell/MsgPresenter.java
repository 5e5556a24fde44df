package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * Joins the message box's data side (MsgBoxManager: pushed and fetched messages) to its display
 * side.
 */
public class MsgPresenter implements MsgBoxManager.MsgBoxCallback {
    private final MsgBoxModule2 view;
    private MsgBoxManager manager;

    public MsgPresenter(MsgBoxModule2 view) {
        this.view = view;
    }

    /** Starts the data side: it fetches messages after each login and hands them back here. */
    public void start() {
        manager = new MsgBoxManager(this);
    }

    /**
     * Fetched messages and those the game hands in take the same path to the display.
     */
    @Override
    public void onMsgItem(MsgItem item) {
        view.showMessage(item);
    }

    public void showMsgItem(MsgItem item) {
        view.showMessage(item);
    }

    /**
     * Needs start() first, because the manager is null until then.
     */
    public void showMsgMetas(String json) {
        manager.loadJson(json);
    }

    public void clearCache() {
        manager.clearCache();
    }
}
