/*
 * Icon-view interceptor that always requests notch adjustment and takes its notch provider from
 * the fallback adapter of AdapterFactory.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class DefaultModuleTask extends AbstractIconViewInterceptor {
    public DefaultModuleTask(YsdkCore ctx) {
        super(ctx);
    }

    @Override
    protected ViewFactory getNotchProvider() {
        return AdapterFactory.getFallbackAdapter();
    }

    @Override
    protected boolean shouldAdjustForNotch() {
        return true;
    }
}
