/*
 * Login strategy that hides the loading indicator, then hands a LoginTask for the given or a new
 * default LoginRequest to DialogUtils.execute.
 */
package com.tencent.ysdk.shell;

/**
 * 登录请求处理类
 */
public class LoginInvoker implements LoginStrategy {
    public LoginInvoker() {
    }

    @Override
    public void start(LoginStrategy.Listener callback) {
        LoadingManager.getInstance().hideLoading();
        LoginRequest request = new LoginRequest();
        dispatchRequest(request, callback);
    }

    @Override
    public void start(LoginRequest request, LoginStrategy.Listener callback) {
        LoadingManager.getInstance().hideLoading();
        dispatchRequest(request, callback);
    }

    private void dispatchRequest(final LoginRequest request, final LoginStrategy.Listener callback) {
        // The LoginTask is not submitted until this outer runnable itself runs.
        DialogUtils.execute(new Runnable() {
            @Override
            public void run() {
                DialogUtils.execute(new LoginTask(request, callback));
            }
        });
    }
}
