package com.tencent.ysdk.shell;

/**
 * Login mode 1: the launch account is checked by the cloud login server (CloudLoginRequest); an
 * accepted account comes back as a ReportInfo with the server's pf and pf key.
 */
public class TypeOneLoginHandler implements LoginHandler {
    @Override
    public void onResult(final AccountInfo info, final LoginResultCallback callback) {
        // Invalid account info fails at once with 103104, before any request is sent.
        if (!AccountInfo.isValid(info)) {
            callback.onError(103104, "free login params invalid");
            return;
        }
        CloudLoginRequest request = new CloudLoginRequest(info, new ResultCallback2() {
            @Override
            public void onResponse(Object result) {
                FreeLoginResponse response = (FreeLoginResponse) result;
                // Both the transport ret and the server's dataRet must be 0. Anything else is
                // reported as 103101 with the whole response.
                if (response.ret == 0 && response.dataRet == 0) {
                    callback.onSuccess(new ReportInfo(info, response.pf, response.pfKey));
                } else {
                    callback.onError(103101, "cloud login fail: " + response);
                }
            }
        });
        HttpRequestDispatcher.getInstance().enqueue(request);
    }
}
