package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * The SDK's WeChat entry activity (the one WxEntryConfigChecker falls back to when the game has no
 * package.wxapi.WXEntryActivity): WeChat starts it with its reply in wx_* extras, and it hands the
 * intent to the SDK, then closes.
 */
public class YSDKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK gets WeChat's reply before the activity closes.
        YsdkCore.getInstance().handleIntent(getIntent());
        // Finishes at once, so handling the reply leaves no screen of this activity open.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so a later getIntent returns this reply, not the one the
        // activity was started with.
        setIntent(intent);
        YsdkCore.getInstance().handleIntent(intent);
        finish();
    }
}
