package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Self-check (test mode) of what every module needs from the host: the app ids of ysdkconf.ini
 * and the SDK's start provider. The modules check their own parts after it.
 */
class ModuleInitializer {
    /**
     * Each missing setting gets its own report, so one run lists every gap.
     */
    static void initialize() {
        YsdkCore core = YsdkCore.getInstance();
        if (StringUtils.isEmpty(core.getQqAppId())) {
            ManifestChecker.reportError("ysdkconf.ini: QQ_APP_ID is not set", false);
        }
        if (StringUtils.isEmpty(core.getWxAppId())) {
            ManifestChecker.reportError("ysdkconf.ini: WX_APP_ID is not set", false);
        }
        if (StringUtils.isEmpty(core.getOfferId())) {
            ManifestChecker.reportError("ysdkconf.ini: OFFER_ID is not set", false);
        }
        // A null context means the provider never ran, which is taken to mean it is missing from
        // the manifest.
        if (YSDKInitProvider.getApplicationContext() == null) {
            ManifestChecker.reportError("AndroidManifest: provider com.tencent.ysdk.framework.YSDKInitProvider has not been declared", false);
        }
    }
}
