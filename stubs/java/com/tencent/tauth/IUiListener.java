// Stand-in for QQ Connect's (the QQ open SDK's) com.tencent.tauth.IUiListener: the answer of a QQ
// sign-in or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
