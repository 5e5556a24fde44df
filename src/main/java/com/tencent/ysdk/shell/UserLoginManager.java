/*
 * Sits between the caller and the module registered as "user_free_login". That module is looked up
 * twice, as a CloudUserApi for cloud queries and as a GuestModule for login actions, and each role
 * is cached separately. setUserListener registers this object with the module, so every login
 * callback passes through OnLoginNotify. There the last result is kept and the platform is
 * rewritten when login or loginWithMemory set an override. setLoginInfo parses the raw launch
 * string into cloudLaunchInfo, reports it and pushes it to the cloud module; setupCGLoginInfo
 * later pushes the same object as launch info.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class UserLoginManager implements UserListener, IFreeLoginUserApi {

    private static volatile UserLoginManager instance;

    /**
     * The raw launch string from setLoginInfo; checkLoginInfoValid treats an empty or null value
     * as invalid.
     */
    private String loginInfo;
    /**
     * Nothing in this class reassigns this field, so getLoginPlatformFormInfo returns
     * ePlatform.QQ.
     */
    private ePlatform loginPlatform = ePlatform.QQ;
    private GuestModule loginProxy;
    private UserListener userListener;
    /**
     * The object last passed to OnLoginNotify, read by loginBeforeCheck.
     */
    private UserLoginRet lastLoginRet;
    /**
     * Starts as the default so readers get a value before setLoginInfo runs.
     */
    private AccountInfo cloudLaunchInfo = AccountInfo.createDefault();
    private CloudUserApi cgInterface;

    private String cloudUserId;
    private String cloudLoginToken;
    /**
     * Set by login and loginWithMemory and kept until the next such call; null leaves the module's
     * platform untouched.
     */
    private ePlatform platformOverride;

    private UserLoginManager() {
    }

    public static UserLoginManager getInstance() {
        if (instance == null) {
            synchronized (UserLoginManager.class) {
                if (instance == null) {
                    instance = new UserLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Like getLoginProxy, this caches only a found module, so a missing one is looked up again on
     * every call. The same registered object may serve both roles.
     */
    private CloudUserApi getCgInterface() {
        if (cgInterface != null) {
            return cgInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule userModule = moduleManager.getModule("user_free_login");
            if (userModule instanceof CloudUserApi) {
                cgInterface = ((CloudUserApi) userModule);
            }
        }
        return cgInterface;
    }

    private GuestModule getLoginProxy() {
        if (loginProxy != null) {
            return loginProxy;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule userModule = moduleManager.getModule("user_free_login");
            if (userModule instanceof GuestModule) {
                loginProxy = ((GuestModule) userModule);
            }
        }
        return loginProxy;
    }

    /**
     * lastLoginRet and the object forwarded to the listener are the same reference, so both carry
     * the overridden platform. For example, after login(ePlatform.QQ) every later notification
     * reports ePlatform.QQ.val() until the override is changed.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        lastLoginRet = ret;
        // 指定了登录平台时，覆盖回调中的平台
        if (ret != null && platformOverride != null) {
            ret.platform = platformOverride.val();
        }
        Logger2.debug("YSDK_LOGIN", "OnLoginNotify>>>");
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        if (userListener != null) {
            userListener.OnRelationNotify(ret);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        if (userListener != null) {
            userListener.OnWakeupNotify(ret);
        }
    }

    public AccountInfo getCloudLaunchInfo() {
        if (cloudLaunchInfo == null) {
            return AccountInfo.createDefault();
        }
        return cloudLaunchInfo;
    }

    /**
     * The module receives this object rather than the caller's listener, so the override and
     * lastLoginRet are applied first. A later call replaces the stored listener.
     */
    public void setUserListener(UserListener listener) {
        userListener = listener;
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.setUserListener(this);
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("setUserListener"));
        }
    }

    public void loginWithLocalRecord(boolean isFresh) {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.loginWithLocalRecord(isFresh);
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("loginWithLocalRecord"));
        }
    }

    public boolean checkLoginInfoValid(int platform) {
        return checkLoginInfoValid(platform, false);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            return loginProxy.onActivityResult(requestCode, resultCode, data);
        }
        Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("onActivityResult"));
        return false;
    }


    /**
     * Example: with loginInfo "abc" and a non-Guest platform the result is true; an empty
     * loginInfo gives false for any platform.
     */
    public boolean checkLoginInfoValid(int platform, boolean ysdkApiFilter) {
        boolean valid = !TextUtils.isEmpty(loginInfo) && (platform != ePlatform.Guest.val());
        Logger2.info("YSDK", "isLoginInfoVaild>>>isValid:" + valid + ", platform:" + platform);
        // 需要上报信息,才上报
        if (ysdkApiFilter) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.ret = -1;
            // A valid result is reported with flag 103103 and an invalid one with 103102, both
            // with ret -1.
            errorInfo.flag = valid ? 103103 : 103102;
            errorInfo.msg = valid
                    ? "login info is valid"
                    : "login info is inValid, platform" + platform + ", loginInfo:" + loginInfo;
            // This timestamp is in seconds, unlike the millisecond times used by ReportHelper3.
            FreeLoginUserModule.reportFreeLoginEvent(errorInfo, System.currentTimeMillis() / 1000);
        }

        return valid;
    }

    /**
     * Returns false when the cloud module is missing; otherwise the module decides for the given
     * platform.
     */
    public boolean cgInnerLogin(ePlatform platform) {
        Logger2.debug("YSDK_CG_LOGIN", "cgInnerLogin " + platform.pfStr());
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            Logger2.error("YSDK", "cgInnerLogin is null");
            return false;
        }
        return cloudUserApi.canLoginPlatform(platform);
    }

    public void login(ePlatform forceLoginPlatform) {
        // The override is stored before the module starts logging in, so the callback that follows
        // is rewritten; passing null clears it.
        platformOverride = forceLoginPlatform;
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.login();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("login"));
        }
    }

    /**
     * The record comes straight from the module and does not pass through the override applied in
     * OnLoginNotify.
     */
    public UserLoginRet getLoginRecord() {
        GuestModule loginProxy = getLoginProxy();
        UserLoginRet loginRet;
        if (loginProxy != null) {
            loginRet = loginProxy.getLoginRecord();
        } else {
            Logger2.debug("YSDK_LOGIN", "getLoginRecord>>>null");
            loginRet = new UserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 1005;
        }
        return loginRet;
    }

    /**
     * Same override handling as login, but the module's background login is started instead.
     */
    public void loginWithMemory(ePlatform forcePlatform) {
        platformOverride = forcePlatform;
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.loginInBackground();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("loginWithMemory"));
        }
    }

    @Override
    public boolean canUseH5Pay() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return false;
        }

        return cloudUserApi.canUseH5Pay();
    }

    public String getCloudLoginToken() {
        return cloudLoginToken;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    @Override
    public String getClientOfferId() {
        // This and the other cloud getters return an empty string, false or 0 when the cloud
        // module is not registered.
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return "";
        }
        String clientOfferId = cloudUserApi.getClientOfferId();
        Logger2.debug("YSDK_CG_LOGIN", "getClientOfferId clientOfferId= " + clientOfferId);
        return clientOfferId;
    }

    @Override
    public String getClientOpenId() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return "";
        }
        String clientOpenId = cloudUserApi.getClientOpenId();
        Logger2.debug("YSDK_CG_LOGIN", "getClientOpenId clientOpenId= " + clientOpenId);
        return clientOpenId;
    }

    @Override
    public String getCloudBizId() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return "";
        }
        return cloudUserApi.getCloudBizId();
    }

    @Override
    public String getCloudChannelId() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return "";
        }
        return cloudUserApi.getCloudChannelId();
    }

    @Override
    public String getCloudPlatformId() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return "";
        }
        return cloudUserApi.getCloudPlatformId();
    }

    @Override
    public String getLinkId() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return "";
        }
        String linkId = cloudUserApi.getLinkId();
        Logger2.debug("YSDK_CG_LOGIN", "getLinkId linkId= " + linkId);
        return linkId;
    }

    @Override
    public String getLoginInfo() {
        return loginInfo;
    }

    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return loginPlatform;
    }

    @Override
    public int getSupportLoginPlatforms() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return 0;
        }
        return cloudUserApi.getSupportLoginPlatforms();
    }

    public void loginWithLaunchRecord() {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.loginWithLaunchRecord();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("loginWithLaunchRecord"));
        }
    }

    public void logout() {
        GuestModule loginProxy = getLoginProxy();
        if (loginProxy != null) {
            loginProxy.logout();
        } else {
            Logger2.error("YSDK_LOGIN_FREE", ErrorMessages.formatPrompt("logout"));
        }
    }

    @Override
    public boolean isCloudEnv() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            return false;
        }
        boolean cloudEnv = cloudUserApi.isCloudEnv();
        Logger2.debug("YSDK_CG_LOGIN", "isCloudEnv= " + cloudEnv);
        return cloudEnv;
    }

    /**
     * Requires a non-null launch info whose message type MsgTypeChecker reports as handled.
     */
    @Override
    public boolean isCloudLaunchInfoValid() {
        AccountInfo launchInfo = cloudLaunchInfo;
        return launchInfo != null && MsgTypeChecker.isHandledType(launchInfo.getMsgType());
    }

    @Override
    public boolean isDebug() {
        return YsdkCore.getInstance().isDebugEnabled();
    }

    /**
     * Starts a background login and then copies whatever lastLoginRet holds at that moment into
     * ret. If the module notifies later, ret carries the previous notification. It returns ret's
     * platform, or 0 when ret is null.
     */
    @Override
    public int loginBeforeCheck(ePlatform platform, UserLoginRet ret) {
        loginWithMemory(platform);
        if (ret != null) {
            ret.copy(lastLoginRet);
        }
        Logger2.debug("YSDK_LOGIN", "loginBeforeCheck return");
        return ret != null ? ret.platform : 0;
    }

    @Override
    public void sendGameEvent(String jsonStrParam) {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            Logger2.error("YSDK", "sendGameEvent but cgUserInterface is null");
            return;
        }
        cloudUserApi.sendGameEvent(jsonStrParam);
    }

    /**
     * The launch info is parsed before reporting because the report uses its getReportInfo map,
     * tagged with the current login record. It is then pushed to the cloud module as identity info
     * when that module exists.
     */
    @Override
    public void setLoginInfo(String info) {
        Logger2.debug("YSDK_LOGIN", "setLoginInfo>>>");
        loginInfo = info;
        GameInfoParser infoParser = new GameInfoParser();
        cloudLaunchInfo = infoParser.parseGameInfo(loginInfo);
        ReportHelper3.reportEventWithLogin("FreeLoginInfoActivity", 0, "", cloudLaunchInfo.getReportInfo());
        Logger2.debug("YSDK_CG_LOGIN", "cgInfo= " + cloudLaunchInfo.toString());
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi != null) {
            cloudUserApi.setIdentityInfo(cloudLaunchInfo);
        }
        Logger2.debug("YSDK_CG_LOGIN", "fill cgInfo");
    }

    /**
     * Sends the current cloudLaunchInfo; before any setLoginInfo call that is the default object.
     */
    @Override
    public void setupCGLoginInfo() {
        CloudUserApi cloudUserApi = getCgInterface();
        if (cloudUserApi == null) {
            Logger2.error("YSDK", "setupCGLoginInfo but cgUserInterface is null");
            return;
        }
        cloudUserApi.setLaunchInfo(cloudLaunchInfo);
    }

    /**
     * True only for launch info that AccountInfo.isValid accepts and whose message type is type
     * one or type seven.
     */
    @Override
    public boolean userCloudLoginRecord() {
        boolean isTypeOneOrSeven = AccountInfo.isValid(cloudLaunchInfo) && (MsgTypeChecker.isTypeOne(cloudLaunchInfo.getMsgType())
                || MsgTypeChecker.isTypeSeven(cloudLaunchInfo.getMsgType()));
        Logger2.debug("YSDK_CG_LOGIN", "userCloudLoginRecord= " + isTypeOneOrSeven);
        return isTypeOneOrSeven;
    }
}
