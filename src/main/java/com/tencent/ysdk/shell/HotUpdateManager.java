/*
 * Singleton that acts only for stage 0 or 1 with YSDK_HOT_UPDATE_SWITCH enabled (default true). It
 * then reports a hot update request and enqueues a PullConfigRequest. The callback reports the raw
 * response, then hands the sdk config JSON to a new RuleConfigResolver, but only when retCode is 0
 * and that config is present.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;

import org.json.JSONObject;

public class HotUpdateManager {

    private static volatile HotUpdateManager instance;

    private HotUpdateManager() {
    }

    public static HotUpdateManager getInstance() {
        // Double-checked lazy creation; the volatile field makes the published instance visible to
        // other threads.
        if (instance == null) {
            synchronized (BuglyApi.class) {
                if (instance == null) {
                    instance = new HotUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在阶段0或1且热更新开关打开时，拉取热更新配置
     */
    public void checkHotUpdateSwitch(int stage) {
        if (stage != 0 && stage != 1) {
            return;
        }

        boolean isHotUpdateSwitchOpen = SwitchConfig.getBoolean("YSDK_HOT_UPDATE_SWITCH", true);
        if (!isHotUpdateSwitchOpen) {
            Logger2.info("YSDK ConfigSettingsManager", "YSDK_HOT_UPDATE_SWITCH = false");
            return;
        } else {
            Logger2.info("YSDK ConfigSettingsManager", "YSDK_HOT_UPDATE_SWITCH = true");
        }
        HotUpdateCallback callback = new HotUpdateCallback();
        PullConfigRequest request = new PullConfigRequest(callback);
        DynamicEventReporter.reportHotUpdateRequest();
        HttpRequestDispatcher.getInstance().enqueue(request);
    }

    private static class HotUpdateCallback implements ResultCallback2<PullConfigResponse> {

        @Override
        public void handleResponse(PullConfigResponse bundle) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The response is reported before the retCode check, so failed pulls are reported too.
            // A null response is sent as an empty string.
            hashMap.put("response", bundle.getResponse() != null ? bundle.getResponse().toString() : "");
            DynamicEventReporter.reportHotUpdateResponse(hashMap);

            if (bundle.retCode != 0) {
                return;
            }

            JSONObject sdkConfigJson = bundle.getSdkConf();
            if (sdkConfigJson == null) {
                return;
            }

            RuleConfigResolver configResolver = new RuleConfigResolver();

            configResolver.resolveConfig(sdkConfigJson);
        }
    }
}
