package com.tencent.ysdk.shell;

/**
 * Base of the SDK's modules. ModuleManager creates a module, calls onInit (init, initModule,
 * then onPostInit) and, in test mode, onRelease as the module's self-check.
 */
public class BaseModule {
    /** The module's name; ModuleManager keys modules by it when no config name is given. */
    public String tag;
    public String moduleName;

    public void onInit() {
        // init runs initModule, then onPostInit follows. A subclass overriding init without
        // calling super skips initModule.
        init();
        onPostInit();
    }

    public void init() {
        initModule();
    }

    public void initModule() {
    }

    protected void onPostInit() {
    }

    protected void onRelease() {
        // A subclass frees its resources by overriding releaseResources. onRelease runs it.
        releaseResources();
    }

    protected void releaseResources() {
    }

    /** The activity the module shows in is going away. */
    public void onDestroy() {
    }
}
