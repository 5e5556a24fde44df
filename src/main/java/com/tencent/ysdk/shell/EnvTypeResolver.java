/*
 * Classifies the running environment as a single string label. Conditions are checked in a fixed
 * priority order, the first match is returned, and normal is returned when none applies. Order
 * matters when several conditions hold: a cloud session that is also an emulator reports
 * cloudgame.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class EnvTypeResolver {
    public static String getEnvType() {
        // 优先判断聚玩沙箱
        if (JiWanSanboxModule.getInstance().isAvailable()) {
            return "jiwan";
        }

        // 云游戏
        if (UserLoginManager.getInstance().isCloudEnv()) {
            return "cloudgame";
        }

        if (EmulatorDetector.isSyzsEmu()) {
            return "syzs_emu";
        }

        if (EmulatorDetector.isYybEmu()) {
            return "yyb_emu";
        }

        // bbg
        if (MsgTypeChecker.isTypeSeven(UserLoginManager.getInstance().getCloudLaunchInfo().getMsgType())) {
            return "bbg";
        }

        // 判断是否wd环境
        if (isYybWd()) {
            return "yyb_wd";
        }

        return "normal";
    }

    /**
     * 判断是否wd环境
     * @return 是否
     */
    private static boolean isYybWd() {
        // A missing debug entry gives the empty default, and a non-string value is treated as
        // empty, so only the exact string yyb_wd enables this environment.
        Object obj = DebugConfigStore.get("key_yyb_wd", "");
        String tag = "";
        if (obj instanceof String) {
            tag = (String) obj;
        }

        // key_yyb_wd的值如果不为空，且值等于yyb_wd则认为是wd
        return !TextUtils.isEmpty(tag) && tag.equals("yyb_wd");
    }
}
