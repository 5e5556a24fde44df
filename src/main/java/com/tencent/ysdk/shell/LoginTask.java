package com.tencent.ysdk.shell;

/**
 * The SMS login's first screen: shows the phone-number dialog, with back enabled when the user
 * came from the one-click dialog.
 */
public class LoginTask implements Runnable {
    private final LoginRequest request;
    private final LoginStrategy.Listener listener;

    public LoginTask(LoginRequest request, LoginStrategy.Listener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        // isFromSwitch enables back on the phone-number dialog, and the listener is handed to the
        // dialog.
        DialogUtils.show(new SendPhoneSmsDialog(request.isFromSwitch(), listener));
    }
}
