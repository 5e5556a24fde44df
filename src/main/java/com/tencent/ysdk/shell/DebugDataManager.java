package com.tencent.ysdk.shell;

import android.content.Context;

/**
 * The local debug config: the server domain chosen from the debug tools.
 */
public class DebugDataManager {
    static final String KEY_DEBUG_DOMAIN = "key_debug_http_domain";

    public DebugDataManager(Context context) {
    }

    /** Drops the debug domain, so the next start uses the configured server again. */
    public void clearData() {
        DebugConfigStore.removeValue(KEY_DEBUG_DOMAIN);
        Logger2.info("YSDK", "debug config cleared");
    }
}
