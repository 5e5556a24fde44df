/*
 * Builds the icon touch handler by giving an IconTouchStrategy the app context and listener, then
 * registering the default node before the extra node as notch rules.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YsdkCore;

public class ChainFactory {
    /**
     * 创建图标触摸策略，并加入默认规则和额外规则
     */
    public static IconTouchHelper createChain(YsdkCore core, IconTouchHelper.TouchListener touchListener) {
        IconTouchStrategy recommendStrategy = new IconTouchStrategy(core.getAppContext(), touchListener);
        DefaultChainNode defaultRule = new DefaultChainNode(core);
        ExtraChainNode extraRule = new ExtraChainNode(core);
        recommendStrategy.addNotchRule(defaultRule);
        recommendStrategy.addNotchRule(extraRule);
        return recommendStrategy;
    }
}
