/*
 * Runs a phone-number OAuth exchange. startOauth queues an OauthRequest built from the access
 * token and the token in the masked-phone response. The answer arrives later on the dispatcher's
 * callback: a nonzero ret goes to onError with ret, flag and msg, and zero goes to onSuccess.
 */
package com.tencent.ysdk.shell;

public class PhoneOauthPresenter {

    private ApiCallback callback;

    public PhoneOauthPresenter(ApiCallback callback) {

        this.callback = callback;
    }

    private void notifyResult(ApiResult result) {

        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private void doOauth(String accessToken, GetMaskPhoneResponse response) {
        OauthRequest oauthRequest = new OauthRequest(accessToken, response.getToken(), new ResultCallback2() {
            @Override
            public void onResult(Object obj) {
                // The result object is expected to be an ApiResult.
                handleResult((ApiResult) obj);
            }

            public void handleResult(ApiResult result) {

                if(result.ret != 0) {
                    callback.onError(result.ret, result.flag, result.msg);
                    return;
                }

                notifyResult(result);
            }
        });

        HttpRequestDispatcher.getInstance().enqueue(oauthRequest);
    }

    public void startOauth(String accessToken, GetMaskPhoneResponse response) {

        try {

            // Only exceptions raised while building or queueing the request are caught here; the
            // result itself arrives later.
            doOauth(accessToken, response);

        } catch (Exception exp) {
            Logger2.error("YSDK.PhoneOauthPresenterImpl", "oauth fail " + exp.getMessage());
        }
    }
}
