package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * The "msgBox" module: fetches messages after login (/msg/msg_push) and after pay, and shows them
 * and those the game hands in.
 */
public class MsgBoxModule extends BaseModule {
    private MsgPresenter presenter;

    public MsgBoxModule() {
        tag = "msgBox";
    }

    @Override
    public void onInit() {
        super.onInit();
        // The displayer and presenter refer to each other. The link can only be made once the
        // presenter exists.
        MsgBoxDisplayer displayer = new MsgBoxDisplayer();
        presenter = new MsgPresenter(displayer);
        displayer.attachPresenter(presenter);
    }

    /**
     * Before onInit the presenter is null, and these calls throw.
     */
    public void showMsgItem(MsgItem item) {
        presenter.showMsgItem(item);
    }

    public void showMsgMetas(String json) {
        presenter.showMsgMetas(json);
    }

    public void clearCache() {
        presenter.clearCache();
    }
}
