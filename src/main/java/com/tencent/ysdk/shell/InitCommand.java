/*
 * Handles a cloud game init command. The constructor converts the hex argument to a UTF-8 string,
 * and execute parses it into CgInitInfo. Only in a cloud environment does it report an init event
 * and then load OkHttp on TaskExecutor and report the load result code. When the info is null or
 * dynamic loading is disabled, the result is reported with codes 103113 and 103114 without
 * loading. Outside the cloud environment nothing is reported.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class InitCommand extends NamedBase {
    private String cmdUrl;

    public InitCommand(String arg) {
        super(arg);
        // Converted once here; execute parses this stored string.
        cmdUrl = HexUtils.hexToUtf8(arg);
    }

    private void loadOkhttpIfNeeded(final CgInitInfo cgInitInfo) {
        if (!UserLoginManager.getInstance().isCloudEnv()) {
            Logger2.debug("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed is not cloudEnv");
            return;
        }

        //上报初始化事件
        reportCgInit(cgInitInfo);

        if (cgInitInfo == null) {
            Logger2.debug("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed cgInitInfo is null");
            reportLoadResult(null, 103113);
            return;
        }
        if (!cgInitInfo.isDynamicLoadOkhttp()) {
            Logger2.debug("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed isDynamicLoadOkhttp false");
            reportLoadResult(null, 103114);
            return;
        }

        // Runs off the calling thread. The cloud check is repeated when the task runs, so a task
        // that starts after the environment stops being cloud reports nothing.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed start");
                if (!UserLoginManager.getInstance().isCloudEnv()) {
                    Logger2.debug("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed not cloudEnv");
                    return;
                }
                int ret = OkhttpLoader.prepareOkhttp();

                Logger2.debug("YSDK_CG_LOGIN", "dynamicLoadOkhttpIfNeed load result stateCode= " + ret);
                //加载结果上报事件
                reportLoadResult(cgInitInfo, ret);
            }
        });
    }


    /**
     * stateCode becomes the event's result code. In a cloud environment the event name becomes
     * YSDK_Cloud_Init_Event, and the login mode (when the info is not null) plus okhttpExists and
     * okioExists are added as "1" or "0".
     */
    private void reportLoadResult(CgInitInfo cgInitInfo, int stateCode) {
        Map<String, String> actReportMap = new HashMap();
        UserLoginRet userLoginRet = new UserLoginRet();
        // A fresh UserLoginRet is filled from the current login record to supply platform and
        // open_id.
        UserApi.getInstance().fillLoginRecord(userLoginRet);

        actReportMap.put("offerid", YsdkCore.getInstance().getOfferId());
        actReportMap.put("channel", YsdkCore.getInstance().getHostUrl());

        String reportEvent = "YSDK_Cloud_Dynamic_Load_Okhttp_Result";

        if (UserLoginManager.getInstance().isCloudEnv()) {
            reportEvent = "YSDK_Cloud_Init_Event";
            if (cgInitInfo != null) {
                actReportMap.put("cloudLoginMode", String.valueOf(cgInitInfo.getLoginMode()));
            }

            actReportMap.put("isCloudEnv", "1");
            actReportMap.put("cloudOkhttpExists", boolToString(OkhttpLoader.okhttpExists));
            actReportMap.put("cloudOkioExists", boolToString(OkhttpLoader.okioExists));
        }

        EventReporter2.reportEventWithTarget(reportEvent, stateCode, "dynamic load okhttp result", userLoginRet.platform,
                userLoginRet.open_id, actReportMap, System.currentTimeMillis(), true,
                ReportType.Default, "");
    }

    /**
     * Same shape as reportLoadResult, but with result code 0, a different non-cloud event name,
     * and the okhttpPrepared and okioPrepared flags instead of the exists flags.
     */
    private void reportCgInit(CgInitInfo cgInitInfo) {
        Map<String, String> actReportMap = new HashMap();
        UserLoginRet userLoginRet = new UserLoginRet();
        UserApi.getInstance().fillLoginRecord(userLoginRet);

        actReportMap.put("offerid", YsdkCore.getInstance().getOfferId());
        actReportMap.put("channel", YsdkCore.getInstance().getHostUrl());

        String reportEvent = "YSDK_User_Login_Request";

        if (UserLoginManager.getInstance().isCloudEnv()) {
            reportEvent = "YSDK_Cloud_Init_Event";
            if (cgInitInfo != null) {
                actReportMap.put("cloudLoginMode", String.valueOf(cgInitInfo.getLoginMode()));
            }

            actReportMap.put("isCloudEnv", "1");
            actReportMap.put("cloudOkhttpExists", boolToString(OkhttpLoader.okhttpPrepared));
            actReportMap.put("cloudOkioExists", boolToString(OkhttpLoader.okioPrepared));
        }

        EventReporter2.reportEventWithTarget(reportEvent, 0, "cg init report", userLoginRet.platform,
                userLoginRet.open_id, actReportMap, System.currentTimeMillis(), true,
                ReportType.Default, "");

    }

    private String boolToString(boolean in) {
        return in ? "1" : "0";
    }

    @Override
    public void execute() {
        Logger2.debug("YSDK_CG_LOGIN", "CGInitCommand execute");

        //解析云游戏的CG后台下发的cmd
        CgInitInfo cgInitInfo = CgInitInfo.parse(cmdUrl);

        loadOkhttpIfNeeded(cgInitInfo);
    }
}
