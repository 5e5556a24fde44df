package com.tencent.ysdk.shell;

/**
 * One way of running a phone login (cloud one-click, carrier one-click, SMS), started with or
 * without the request that picked it. Its listener hears the flow's events; a status of 0 asks for
 * the SMS way instead.
 */
public interface LoginStrategy {
    void start(Listener listener);

    /**
     * The request carries the chosen type and whether the user switched from the one-click dialog.
     */
    void start(LoginRequest request, Listener listener);

    interface Listener extends GameEventCallback {
        void onStatus(int status);
    }
}
