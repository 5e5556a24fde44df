package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Notch rule that asks the platform's display cutout (API 28 and above).
 */
public class ExtraChainNode extends AbstractIconViewInterceptor {
    public ExtraChainNode(YsdkCore context) {
        super(context);
    }

    @Override
    protected ViewFactory getNotchProvider() {
        return AdapterFactory.getFallbackAdapter();
    }
}
