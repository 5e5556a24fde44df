/*
 * A periodic task that calls UserApi.autoLogin. getInterval reads and clamps the period from
 * switch config and stores it in loginInterval. getNextInterval compares its own config value
 * against that stored period and may overwrite it. getNextInterval therefore depends on
 * getInterval having run first: while loginInterval is still 0, the default next value of 5
 * exceeds it and becomes 0 / 2 = 0.
 */
package com.tencent.ysdk.shell;

/**
 * 自动登录任务
 *
 */
public class AutoLoginTask extends BaseTask2 {
    private int loginInterval = 0;

    public AutoLoginTask() {
        super("YSDKAutoLogin");
    }

    @Override
    public int getInterval() {
        // The value is clamped to the range 10..90. For example, "120" gives 90 and "5" gives 10.
        // An empty or unparsable string gives 30.
        String intervalString = SwitchConfig.getString("YSDK_LOGIN_INTERVAL", "");
        if (!StringUtils.isEmpty(intervalString)) {
            try {
                int maxIntervalInt = 90;
                int lowestIntervalInt = 10;
                int intervalInt = Integer.parseInt(intervalString);
                if (intervalInt > maxIntervalInt) {
                    loginInterval = maxIntervalInt;
                } else if (intervalInt < lowestIntervalInt) {
                    loginInterval = lowestIntervalInt;
                } else {
                    loginInterval = intervalInt;
                }
            } catch (Exception e) {
                e.printStackTrace();
                loginInterval = 30;
            }
        } else {
            loginInterval = 30;
        }
        return loginInterval;
    }

    @Override
    protected int getNextInterval() {
        // The checks run in order. A value above loginInterval becomes half of it (40 with an
        // interval of 30 gives 15). Otherwise a value above 10 becomes 10, and a value below 1
        // becomes 1. Only a value in 1..10 that is not above loginInterval is kept, and that value
        // also replaces loginInterval for later calls.
        int nextLoginTime = SwitchConfig.getInt("YSDK_NEXT_LOGIN_INTERVAL", 5);
        if (nextLoginTime > loginInterval) {
            nextLoginTime = loginInterval / 2;
        } else if (nextLoginTime > 10) {
            nextLoginTime = 10;
        } else if (nextLoginTime < 1) {
            nextLoginTime = 1;
        } else {
            loginInterval = nextLoginTime;
        }
        Logger2.debug("nextLoginTime" + nextLoginTime);
        return nextLoginTime;
    }

    @Override
    public void onExecute() {
        Logger2.debug("YSDK.UserModule", "auto login！");
        UserApi.getInstance().autoLogin();
    }
}
