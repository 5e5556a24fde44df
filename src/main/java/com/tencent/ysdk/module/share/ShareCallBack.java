package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

/**
 * The game's listener for share results.
 */
public interface ShareCallBack {
    void onSuccess(ShareRet ret);

    /**
     * ret carries the result code and message; the codes are listed in ShareRet.
     */
    void onError(ShareRet ret);

    void onCancel(ShareRet ret);
}
