package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the time the game spends in the foreground, once a minute while it is there (the app
 * lifecycle adds it on start and foreground and removes it on background).
 */
public class GameDurationReport extends BaseTask2 {
    private long lastTime = System.currentTimeMillis();

    public GameDurationReport() {
        super("YSDKDuration");
    }

    @Override
    public void onExecute() {
        long now = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf((now - lastTime) / 1000));
        lastTime = now;
        EventReporter2.reportUserEvent("YSDK_Game_Duration", 0, "game duration", params, now, false);
    }
}
