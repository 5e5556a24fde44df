package com.tencent.ysdk.shell;

/**
 * The "h5game" module: when YSDK_H5GAME_SWITCH is on (the default) it opens H5GameJsSdkManager,
 * so a page's login, relation and pay requests reach the SDK.
 */
public class H5GameModule extends BaseModule {

    public H5GameModule() {
        moduleName = "h5game";
    }

    @Override
    public void init() {
        super.init();
        H5GameJsSdkManager.getInstance().enabled = SwitchConfig.getBoolean("YSDK_H5GAME_SWITCH", true);
    }
}
