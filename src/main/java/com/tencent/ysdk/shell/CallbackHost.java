/*
 * Registers a callback that receives a phone-verify result together with an accompanying object.
 */
package com.tencent.ysdk.shell;

public interface CallbackHost {


    void registerCallback(Callback callback);

    interface Callback {

        void onResult(PhoneVerifyLoginRequest.PhoneVerifyResultInfo result, Object object);
    }

}
