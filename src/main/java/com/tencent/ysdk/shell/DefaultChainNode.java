package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Notch rule that asks the provider picked for this device's ROM.
 */
public class DefaultChainNode extends AbstractIconViewInterceptor {
    public DefaultChainNode(YsdkCore context) {
        super(context);
    }

    @Override
    protected ViewFactory getNotchProvider() {
        return AdapterFactory.getAdapter();
    }
}
