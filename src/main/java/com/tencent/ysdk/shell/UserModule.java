/*
 * Routes game login, wake-up and relation requests to the login backends (TencentHolder,
 * WxApiHolder, GuestLoginManager, PhoneLoginManager, UserLoginManager) and funnels their results
 * back to the game. initModule must run first. It builds the handler that every outgoing message
 * uses, installs one inner listener per backend, and picks loginPlatform from stored records. Each
 * backend listener rewrites the raw flag through its own map method, adjusts loginPlatform and the
 * background auto-login task, then calls notifyLoginResult, which queues delivery to the game and
 * calls inner listeners at once. handleIntent stores loginType, which onResume consumes once and
 * resets to 103004.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.framework.IconCache;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.HashMap;
import java.util.Map;

public class UserModule extends BaseModule implements IUserModule {
  /**
   * Platform of the current or last login. It is set from stored records in initModule, when
   * login() starts a request, by successful backend listeners, and from the platform field of
   * every non-null result passed through notifyLoginResult.
   */
  private ePlatform loginPlatform = ePlatform.None;
  /**
   * Platform of the last intent that a backend recognised in handleIntent; it stays None
   * otherwise.
   */
  private ePlatform intentPlatform = ePlatform.None;
  /**
   * null means undecided. The first handleIntent call fixes it to the intent platform or None, and
   * later calls leave it alone.
   */
  private ePlatform recordedPlatform = null;
  /**
   * Set by handleIntent and consumed by onResume, which acts only on 103002 and then resets it to
   * 103004.
   */
  private int loginType = 103001;
  private UserListener userListener = null;
  private YsdkLoginConfig loginConfig;
  /**
   * Set after YSDKApi.autoLogin so that tryAutoLoginByYsdk starts it at most once per module
   * instance.
   */
  private boolean autoLoginStarted = false;
  /**
   * Set by loginWithUi; when present, notifyLoginAsync delivers to it instead of userListener.
   */
  private CombinedLoginListener uiLoginListener;
  /**
   * Created in initModule and null before then, so every send* method and notifyLoginResult must
   * run after initModule.
   */
  private Handler handler = null;

  public UserModule() {
    moduleName = "user";
  }

  @Override
  public ePlatform getRecordedPlatform() {
    // Defaulting to None here makes the null checks in handleIntent fail, so calling this before
    // handleIntent pins the value to None.
    if (recordedPlatform == null) {
      recordedPlatform = ePlatform.None;
    }
    return recordedPlatform;
  }

  /**
   * Each guard returns silently. Auto-login needs an initialised core, user tips enabled, a
   * loginConfig that is absent or allows auto-login, and a game listener already set.
   */
  private void tryAutoLoginByYsdk() {
    if (autoLoginStarted) {
      return;
    }
    if (!YsdkCore.getInstance().isInitialized()) {
      return;
    }
    if (!YsdkCore.getInstance().isUserTipsEnabled()) {
      return;
    }
    if (loginConfig != null && !loginConfig.isAutoLogin()) {
      return;
    }
    if (userListener == null) {
      return;
    }
    Logger2.debug("YSDK_LOGIN", "autologinByYSDK");
    YSDKApi.autoLogin();
    autoLoginStarted = true;
  }

  @Override
  public void loginWithLocalRecord() {
    loginWithLocalRecord(false);
  }

  /**
   * Valid cloud launch info takes precedence over loginPlatform. Otherwise the backend is picked
   * by loginPlatform, and isAutoLogin is passed through to it unchanged.
   */
  private void loginWithLocalRecord(boolean isAutoLogin) {
    Logger2.warn("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + isAutoLogin);
    boolean cloudLaunchInfoValid = UserLoginManager.getInstance().isCloudLaunchInfoValid();
    Logger2.debug("YSDK.UserModule", "loginWithLocalRecord " + loginPlatform.pfStr()
        + " , cloudLaunchInfoValid= " + cloudLaunchInfoValid);
    if (cloudLaunchInfoValid) {
      Logger2.debug("YSDK.UserModule", "loginWithLocalRecord isCloudLaunchInfoValid true");
      UserLoginManager.getInstance().setupCGLoginInfo();
      UserLoginManager.getInstance().loginWithLocalRecord(isAutoLogin);
      return;
    }
    if (loginPlatform == ePlatform.QQ) {
      TencentHolder.getInstance().loginWithLocalRecord(isAutoLogin);
    } else if (loginPlatform == ePlatform.WX) {
      WxApiHolder.getInstance().loginWithLocalRecord(isAutoLogin);
    } else if (loginPlatform == ePlatform.Guest) {
      Logger2.debug("YSDK_LOGIN_GUEST", "last login platform guest");
      Logger2.debug("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
    } else if (loginPlatform == ePlatform.Phone) {
      PhoneLoginManager.getInstance().loginWithLocalRecord(isAutoLogin);
    } else {
      UserLoginRet ret = new UserLoginRet();
      ret.ret = 1;
      ret.flag = 3100;
      ret.msg = "loginWithLocalRecord use bad login platform ";

      notifyLoginResult(ret);
    }
  }

  /**
   * All listeners share one try block, so an exception from one listener is logged and the
   * listeners after it are skipped.
   */
  private void notifyOnClickLoginListeners() {
    try {
      if (UserApi.getListeners() != null && !UserApi.getListeners().isEmpty()) {
        for (UserOnClickLoginListener listener : UserApi.getListeners()) {
          listener.onClickLogin();
        }
      }
    } catch (Exception e) {
      Logger2.error("UserOnClickLoginListener", "notifyOnClickLoginListener e:" + e);
    }
  }

  /**
   * Only QQ and WX records are read. With a Guest or Phone loginPlatform the local record stays
   * null, so only the launch record can count.
   */
  private int resolveLoginTypeFromRecords() {
    if (loginPlatform == ePlatform.None && intentPlatform == ePlatform.None) {
      return 103001;
    } else {
      UserLoginRet localRecord = null;
      UserLoginRet launchRecord = null;
      if (loginPlatform == ePlatform.QQ) {
        localRecord = TencentHolder.getInstance().getLoginRecord();
      } else if (loginPlatform == ePlatform.WX) {
        localRecord = WxApiHolder.getInstance().getLoginRecord();
      }
      if (intentPlatform == ePlatform.QQ) {
        launchRecord = TencentHolder.getInstance().getLaunchLoginRecord();
      } else if (intentPlatform == ePlatform.WX) {
        launchRecord = WxApiHolder.getInstance().getLaunchLoginRecord();
      }

      boolean sLocalVaild = false;
      boolean sLaunchVaild = false;
      boolean sameUser = false;
      // A record counts as valid only when its open_id is non-empty. sameUser also needs both
      // records valid and their open_ids equal.
      if (localRecord != null && !StringUtils.isEmpty(localRecord.open_id)) {
        sLocalVaild = true;
      }

      if (launchRecord != null && !StringUtils.isEmpty(launchRecord.open_id)) {
        sLaunchVaild = true;
      }

      if (sLocalVaild && sLaunchVaild && localRecord.open_id.equals(launchRecord.open_id)) {
        sameUser = true;
      }
      Logger2.debug("YSDK.UserModule", "localVaild:" + sLocalVaild + ";launchVaild:" + sLaunchVaild
          + ";sameUser:" + sameUser);
      return resolveLoginType(sLocalVaild, sLaunchVaild, sameUser);
    }
  }

  /**
   * Worked cases: local and launch valid with different open_id gives 103003, and with the same
   * open_id gives 103002. Local only gives 103004, launch only gives 103002, and neither gives
   * 103001.
   */
  private int resolveLoginType(boolean sLocalVaild, boolean sLaunchVaild, boolean sameUser) {
    int type;
    if (sLocalVaild) {
      if (sLaunchVaild) {
        if (!sameUser) {
          type = 103003;
        } else {
          type = 103002;
        }
      } else {
        type = 103004;
      }
    } else {
      if (sLaunchVaild) {
        type = 103002;
      } else {
        type = 103001;
      }
    }
    return type;
  }

  /**
   * Cloud launch info wins first, then a WX launch record. A QQ intent platform or None falls to a
   * failure with ret 1 and flag 3100 and no message.
   */
  private void loginWithCloudOrWxRecord() {
    if (UserLoginManager.getInstance().isCloudLaunchInfoValid()) {
      UserLoginManager.getInstance().loginWithLaunchRecord();
    } else if (intentPlatform == ePlatform.WX) {
      Logger2.debug("YSDK_LOGIN_CORE", "wx login with record");
      WxApiHolder.getInstance().loginWithLaunchRecord();
    } else {
      UserLoginRet ret = new UserLoginRet();
      ret.ret = 1;
      ret.flag = 3100;
      notifyLoginResult(ret);
    }
  }

  /**
   * The flag is rewritten in place before posting, so the game sees the mapped 33xx value. A null
   * data is still posted as message 2.
   */
  private void sendWakeupMessage(WakeupRet data) {
    if (data != null) {
      data.flag = mapWakeupRetFlag(data.flag);
    }
    Message message = new Message();
    message.what = 2;
    message.obj = data;
    handler.sendMessage(message);
  }

  /**
   * Example: 103003 becomes 3303, both 103002 and 103004 become 3302, and anything else, such as
   * 103001, becomes 3301.
   */
  private int mapWakeupRetFlag(int flag) {
    Logger2.debug("mapWakeupRetFlag:" + flag);
    switch (flag) {
      case 103002:
        flag = 3302;
        break;
      case 103003:
        flag = 3303;
        break;
      case 103004:
        flag = 3302;
        break;
      default:
        flag = 3301;
        break;
    }
    Logger2.debug("mapWakeupRetFlag:" + flag);
    return flag;
  }

  /**
   * The message is posted before the icon cache step, so a failure there cannot stop delivery. An
   * empty persons vector makes firstElement throw, and the catch only prints the trace.
   */
  private void sendRelationMessage(UserRelationRet data) {
    Message message = new Message();
    message.what = 3;
    message.obj = data;
    handler.sendMessage(message);

    // Cache player info.
    if (data.ret == 0 && 1 == data.info_type) {
      try {
        PersonInfo info = data.persons.firstElement();
        IconCache.getInstance().setIconInfo(info.openId, info.nickName,
            info.pictureMiddle);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs on the handler's looper. It prefers the game's UserListener and otherwise calls
   * NativeUserCallbacks.a; an UnsatisfiedLinkError from that call is logged as a missing listener.
   */
  private void notifyRelationAsync(UserRelationRet data) {
    Logger2.debug("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
    Logger2.debug("YSDK.UserModule", "notifyRelationAsync start " + data.flag);
    DevTips.logRelationNotifyInfo();

    if (null != userListener) {
      userListener.OnRelationNotify(data);
      Logger2.debug("YSDK.UserModule", "mUserListener.OnRelationNotify");
    } else {
      try {
        NativeUserCallbacks.a(data);
        Logger2.debug("YSDK.UserModule", "UserNativeListener.OnRelationNotify");
      } catch (java.lang.UnsatisfiedLinkError e) {
        Logger2.warn("YSDK_DOCTOR", "ERROR-UserListener not set");
      }
    }

    Logger2.debug("YSDK.UserModule", "notifyRelationAsync finished");
  }

  /**
   * Same delivery order as relation notifications. uiLoginListener is not consulted for wake-ups.
   */
  private void notifyWakeupAsync(WakeupRet ret) {
    Logger2.debug("YSDK.UserModule", "notifyWakeupAsync start " + ret.toString());
    DevTips.logWakeupNotifyInfo();
    Logger2.debug("YSDK_DOCTOR", "OK-notifyWakeupAsync");
    if (null != userListener) {
      userListener.OnWakeupNotify(ret);
      Logger2.debug("YSDK.UserModule", "mUserListener.OnWakeupNotify");
    } else {
      try {
        NativeUserCallbacks.a(ret);
        Logger2.debug("YSDK.UserModule", "mUserListener.OnWakeupNotify");
      } catch (java.lang.UnsatisfiedLinkError e) {
        Logger2.warn("YSDK_DOCTOR", "ERROR-UserListener not set");
      }
    }

    Logger2.debug("YSDK.UserModule", "notifyWakeupAsync finished");
  }

  /**
   * notifyLoginResult copies ret.platform into loginPlatform, so this result and the other
   * synthetic failure results, whose platform field is not set here, also change loginPlatform.
   */
  private void notifyWxLoginNotSupported() {
    UserLoginRet ret = new UserLoginRet();
    ret.ret = 1;
    ret.flag = 5002;
    ret.msg = "wx login is not support in sandbox";
    notifyLoginResult(ret);
  }

  private void notifySandboxLoginInfoMissing() {
    UserLoginRet ret = new UserLoginRet();
    ret.ret = 1;
    ret.flag = 5001;
    ret.msg = "sandbox login info not found";
    notifyLoginResult(ret);
  }

  /**
   * A null input becomes a failure with ret 1 and flag -1, and loginPlatform is then left
   * unchanged. The game listener hears later through the handler, while inner listeners are called
   * synchronously on the caller's thread and so hear first.
   */
  private void notifyLoginResult(UserLoginRet ret) {
    if (ret == null) {
      ret = new UserLoginRet();
      ret.ret = 1;
      ret.flag = -1;
      ret.msg = "notify game login ret is null";
    } else {
      loginPlatform = ePlatform.getEnum(ret.platform);
    }
    Logger2.debug("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + ret.ret);
    Message message = new Message();
    message.what = 1;
    message.obj = ret;
    handler.sendMessage(message);
    notifyLoginListeners(ret);
  }

  /**
   * Flags that mapWxLoginFlag passes through unchanged.
   */
  private boolean isLoginErrorFlag(int flag) {
    return flag == 2000
        || flag == 2001
        || flag == 2002
        || flag == 2003
        || flag == 3101
        || flag == 3103;
  }

  /**
   * Flags that mapWxLoginFlag collapses to 3100.
   */
  private boolean isRetryLoginFlag(int flag) {
    return flag == 102003
        || flag == 3100;
  }

  /**
   * Example: 1001, 1004, 1005, 3101 and 3103 pass through, 101001 and 101002 become 3100, and any
   * other non-zero flag such as 1003 becomes 1002.
   */
  private int mapQqLoginFlag(int flag) {
    if (flag == 0) {
      return 0;
    }

    if (flag == 1001
        || flag == 3103
        || flag == 1004
        || flag == 1005) {
      return flag;
    }

    if (flag == 3100) {
      return 3100;
    }

    if (flag == 3101) {
      return flag;
    }

    if (flag == 101001 || flag == 101002) {
      return 3100;
    }

    return 1002;
  }

  /**
   * Checks run in the order success, error, retry. For example 102001 becomes 0, 2002 stays 2002,
   * 102003 becomes 3100 and an unknown flag becomes 2004. Unlike the other mappers it is
   * package-private.
   */
  int mapWxLoginFlag(int flag) {
    if (isLoginSuccessFlag(flag)) {
      return 0;
    } else if (isLoginErrorFlag(flag)) {
      return flag;
    } else if (isRetryLoginFlag(flag)) {
      return 3100;
    } else {
      return 2004;
    }
  }

  /**
   * Only 0, 3100, 3101 and 3103 survive; every other flag becomes 3000.
   */
  private int mapGuestLoginFlag(int flag) {
    int iRetFlag;
    switch (flag) {
      case 0:
        iRetFlag = 0;
        break;
      case 3100:
        iRetFlag = 3100;
        break;
      case 3101:
        iRetFlag = 3101;
        break;
      case 3103:
        iRetFlag = 3103;
        break;
      default:
        iRetFlag = 3000;
    }

    return iRetFlag;
  }

  private boolean isLoginSuccessFlag(int flag) {
    return flag == 0
        || flag == 102001
        || flag == 102002;
  }

  /**
   * Runs on the caller's thread with no try block, so an exception from one listener propagates
   * and skips the rest. Class names are logged only when debug is enabled.
   */
  private void notifyLoginListeners(UserLoginRet ret) {
    if (UserApi.getInnerListeners() != null
        && UserApi.getInnerListeners().size() > 0) {
      for (LoginNotifyListener list : UserApi.getInnerListeners()) {
        if (YsdkCore.getInstance().isDebugEnabled())
          Logger2.debug("YSDK.UserModule", list.getClass().toString());
        list.OnLoginNotify(ret);
      }
    }
  }

  /**
   * Only 0 and 3201 are kept; every other flag becomes -1.
   */
  private int mapRelationRetFlag(int flag) {
    Logger2.debug("mapRelationRetFlag:" + flag);

    switch (flag) {
      case 0:
      case 3201:
        break;
      default:
        flag = -1;
    }

    Logger2.debug("mapRelationRetFlag:" + flag);
    return flag;
  }

  /**
   * Example: 9004 passes through, 104009 becomes 3100, and an unlisted flag such as 9002 becomes
   * 9000.
   */
  private int mapPhoneLoginFlag(int flag) {
    if (flag == 0
        || flag == 3101
        || flag == 3103
        || flag == 9001
        || flag == 9004
        || flag == 9005) {
      return flag;
    }

    if (flag == 104009) {
      flag = 3100;
      return flag;
    }

    return 9000;
  }

  /**
   * Used for UserLoginManager results: 0 and 3100 are kept and everything else becomes 3104.
   */
  private int mapAutoLoginFlag(int flag) {
    if (flag == 0) {
      return 0;
    }

    if (flag == 3100) {
      return 3100;
    }

    return 3104;
  }

  @Override
  public void initModule() {
    super.initModule();
    Logger2.debug("YSDK.UserModule", "UserModule init start");
    // The handler is bound to the looper from YsdkCore.getLooper(0), so game notifications run on
    // that looper's thread rather than the caller's.
    Looper looper = YsdkCore.getInstance().getLooper(0);
    handler = new UserMessageHandler(looper);

    // Listeners are installed before records are read, so each backend reports through the flag
    // mapping that matches its platform.
    TencentHolder.getInstance().setUserListener(new QqLoginListener());
    WxApiHolder.getInstance().setUserListener(new WxLoginListener());

    GuestLoginManager.getInstance().setUserListener(new GuestLoginListener());
    UserLoginManager.getInstance().setUserListener(new DefaultLoginListener());
    PhoneLoginManager.getInstance().setUserListener(new PhoneLoginListener());

    // Pick the login platform from the local login records.
    UserLoginRet qqRet = TencentHolder.getInstance().getLoginRecord();
    UserLoginRet wxRet = WxApiHolder.getInstance().getLoginRecord();
    UserLoginRet phoneRet = PhoneLoginManager.getInstance().getLoginRecord();

    // With both QQ and WX records at ret 0, the later update_timestamp wins and a tie goes to WX.
    // Phone counts only when neither has ret 0, Guest is never chosen, and loginPlatform otherwise
    // stays None.
    if (qqRet.ret != 0 && wxRet.ret == 0) {
      loginPlatform = ePlatform.WX;
    } else if (qqRet.ret == 0 && wxRet.ret != 0) {
      loginPlatform = ePlatform.QQ;
    } else if (qqRet.ret == 0 && wxRet.ret == 0) {
      if (qqRet.update_timestamp > wxRet.update_timestamp) {
        loginPlatform = ePlatform.QQ;
      } else {
        loginPlatform = ePlatform.WX;
      }
    } else if (phoneRet.ret == 0) {
      loginPlatform = ePlatform.Phone;
    }

    Logger2.debug("YSDK.UserModule", "mLoginPlatform= " + loginPlatform.pfStr());
    Logger2.debug("YSDK.UserModule",
        "UserModule init end：" + loginPlatform.platformStr());
  }

  @Override
  public void onActivityCreated(Activity activity) {
  }

  /**
   * With no extras, or when neither backend recognises the intent, loginType becomes 103004 and no
   * wake-up message is sent. QQ gets the intent before WX.
   */
  @Override
  public void handleIntent(Intent intent) {

    Logger2.debug("YSDK_DOCTOR", "handleIntent");
    if (intent == null || intent.getExtras() == null) {
      Logger2.debug("YSDK.UserModule", "not start from special platform, local login");
      Logger2.debug("YSDK_LOGIN_CORE", "local login");
      if (recordedPlatform == null) {
        recordedPlatform = ePlatform.None;
      }
      loginType = 103004;
      return;
    }

    Logger2.debug("YSDK_DOCTOR", intent);

    WakeupRet ret = TencentHolder.getInstance().handleIntent(intent);
    if (ret == null) {
      Logger2.debug("YSDK.UserModule", "qq login handle intent is null");
      ret = WxApiHolder.getInstance().handleIntent(intent);
    }

    if (ret == null) {
      Logger2.warn("YSDK.UserModule", "wx handleIntent ret is null");

      if (recordedPlatform == null) {
        recordedPlatform = ePlatform.None;
      }
      Logger2.debug("YSDK_LOGIN_CORE", "qq wx not handle intent");
      loginType = 103004;
      return;
    }

    Logger2.debug("YSDK.UserModule", ret.toString());
    intentPlatform = ePlatform.getEnum(ret.platform);
    if (recordedPlatform == null) {
      recordedPlatform = intentPlatform;
    }
    int iflag;
    // 103004 and 103002 from the backend are kept. Any other flag is replaced by the record-based
    // decision and written back into ret.
    if (103004 == ret.flag || 103002 == ret.flag) {
      iflag = ret.flag;
    } else {
      iflag = resolveLoginTypeFromRecords();
      ret.flag = iflag;
    }

    // sendWakeupMessage remaps ret.flag afterwards, but iflag was copied first, so loginType keeps
    // the 1030xx value while the game receives the 33xx one.
    sendWakeupMessage(ret);

    loginType = iflag;
    Logger2.debug("YSDK_LOGIN_CORE", "login from special platform "
        + intentPlatform.name() + " , loginType " + loginType);

    Logger2.debug("YSDK.UserModule", "mWakeUpLoginType:" + loginType);
  }

  /**
   * Only inner listeners hear about logout; the game listener gets no message from this path. The
   * timed re-login stops, so it cannot log the user back in.
   */
  @Override
  public void logout() {
    Logger2.debug("YSDK.UserModule", "logout");
    BackgroundTaskManager.getInstance().removeTask("YSDKAutoLogin");
    WxApiHolder.getInstance().logout();
    TencentHolder.getInstance().logout();
    GuestLoginManager.getInstance().logout();
    UserLoginManager.getInstance().logout();
    PhoneLoginManager.getInstance().logout();

    // notifyLoginResult is bypassed, so loginPlatform keeps its old value and getLoginRet still
    // reads the previous platform's record.
    UserLoginRet ret = new UserLoginRet();
    ret.setLoginType(3);
    ret.ret = 1;
    ret.flag = 3100;
    ret.msg = "user logout";
    notifyLoginListeners(ret);
  }

  @Override
  public void login(ePlatform platform) {
    // Click listeners run first, even when a check below rejects the request.
    notifyOnClickLoginListeners();
    // Check order: WX in sandbox fails with 5002, platform value 1 in sandbox without valid info
    // fails with 5001, and the JiWanSanboxModule check fails with 10001; only then is any backend
    // tried.
    if (platform.val() == ePlatform.WX.val() && SandboxConfig.isSandboxEnabled()) {
      Map map = new HashMap<>();
      map.put("packageName", SandboxConfig.getPackageName());
      StatisticReporter.getInstance().report(303, map);
      notifyWxLoginNotSupported();
      return;
    }

    if (platform.val() == 1 && SandboxConfig.isSandboxEnabled() && !UserLoginManager.getInstance()
        .checkLoginInfoValid(platform.val())) {
      StatisticReporter.getInstance().report(401, null);
      notifySandboxLoginInfoMissing();
      return;
    }
    if (JiWanSanboxModule.getInstance().checkQqLoginRequired(platform)) {
      UserLoginRet ret = new UserLoginRet();
      ret.ret = 1;
      ret.flag = 10001;
      ret.msg = "not support this platform " + platform.pfStr();
      notifyLoginResult(ret);
      return;
    }
    // 云游戏
    if (UserLoginManager.getInstance().isCloudLaunchInfoValid()) {
      UserLoginManager.getInstance().login(platform);
      return;
    }

    if (platform == ePlatform.Phone) {
      PhoneLoginManager.getInstance().login();
      loginPlatform = ePlatform.Phone;
    } else {
      // In a cloud environment, a true result from cgInnerLogin means the request was taken over,
      // so no direct backend login starts.
      if (UserLoginManager.getInstance().isCloudEnv()) {
        // 新云游戏宿主环境自己处理
        if (UserLoginManager.getInstance().cgInnerLogin(platform)) {
          return;
        }
      }

      // loginPlatform is set as soon as the request starts, before any result arrives.
      if (platform == ePlatform.QQ) {
        TencentHolder.getInstance().login();
        loginPlatform = ePlatform.QQ;
      } else if (platform == ePlatform.WX) {
        WxApiHolder.getInstance().login();
        loginPlatform = ePlatform.WX;
      } else if (platform == ePlatform.Guest) {
        GuestLoginManager.getInstance().login();
        loginPlatform = ePlatform.Guest;
      } else {
        Logger2.debug("YSDK.UserModule", "bad platform id");
      }
    }
  }

  /**
   * Only QQ and WX are handled; for any other platform the listener is never called.
   */
  @Override
  public void queryUserInfo(ePlatform pf, UserRelationListener listener) {
    Logger2.debug("YSDK.UserModule", "queryUserInfo");
    if (pf == ePlatform.QQ) {
      TencentHolder.getInstance().queryUserInfo(listener);
    } else if (pf == ePlatform.WX) {
      WxApiHolder.getInstance().queryUserInfo(listener);
    }
  }

  @Override
  public void loginWithUi(YsdkLoginConfig loginConfig, Activity activity,
      IYsdkLoginCallback outLoginListener) {
    // Stored so that tryAutoLoginByYsdk can later honour its auto-login setting.
    this.loginConfig = loginConfig;

    String className = loginConfig.getCouponViewShownInActivityClassName();
    if (!TextUtils.isEmpty(className)) {
      // save activity name for coupon view
      YsdkCore.getInstance().setMainActivity(className);
    }

    Logger2.debug("YSDK_LOGIN", "loginWithUi activity= " + activity.toString());
    YsdkInnerLoginControllerImpl controller = new YsdkInnerLoginControllerImpl();
    Logger2.debug("YSDK_LOGIN", "controller= " + controller);
    // A new controller and listener are made on each call, replacing the previous uiLoginListener
    // that notifyLoginAsync prefers.
    uiLoginListener = new YsdkInnerLoginListener(this.loginConfig, outLoginListener,
        controller);
    AddictionTimeTracker.getInstance().addLoginListener(uiLoginListener);
    YSDKLoginManager.getInstance().showLoginUi(loginConfig, activity, controller);
  }

  @Override
  public void setUserListener(UserListener listener) {
    Logger2.debug("YSDK_DOCTOR", "OK-setUserListener");
    userListener = listener;
    // 如果jar支持自动拉起登录UI，setUserListener之后尝试拉起登录UI
    tryAutoLoginByYsdk();
    Logger2.debug("YSDK.UserModule", "mUserListener = " + userListener.toString());
  }

  /**
   * Delivery priority is uiLoginListener, then userListener, then NativeUserCallbacks.a, with
   * UnsatisfiedLinkError logged as a missing listener.
   */
  @Override
  public void notifyLoginAsync(UserLoginRet data) {
    Logger2.debug("YSDK.UserModule", "notifyLoginAsync start " + data.toString());
    Logger2.debug("YSDK_DOCTOR", "OK-notifyGameLoginAsync");
    DevTips.logLoginNotifyInfo();
    if (null != uiLoginListener) {
      uiLoginListener.OnLoginNotify(data);
    } else if (null != userListener) {
      userListener.OnLoginNotify(data);
      Logger2.debug("YSDK.UserModule", "mUserListener.OnLoginNotify");
    } else {
      try {
        NativeUserCallbacks.a(data);
        Logger2.debug("YSDK.UserModule", "UserNativeListener.OnLoginNotify");
      } catch (java.lang.UnsatisfiedLinkError e) {
        Logger2.warn("YSDK_DOCTOR", "ERROR-UserListener not set");
      }
    }

    Logger2.debug("YSDK.UserModule", "notifyLoginAsync finished");
  }

  @Override
  public void autoLoginIfEnabled() {
    // The switch defaults to true when unset. Auto-login passes true as isAutoLogin, unlike the
    // public loginWithLocalRecord.
    boolean autoLoginSwitch = SwitchConfig.getBoolean("YSDK_AUTO_LOGIN_SWITCH", true);
    if (autoLoginSwitch) {
      loginWithLocalRecord(true);
    } else {
      Logger2.debug("YSDK.UserModule", "ysdk auto login has been closed!");
    }
  }

  /**
   * A cloud record is checked before loginPlatform. The flag is remapped in place on the object
   * the backend returns, except for Phone, whose record is returned unmapped.
   */
  @Override
  public UserLoginRet getLoginRet() {
    UserLoginRet loginRet;
    if (UserLoginManager.getInstance().userCloudLoginRecord()) {
      loginRet = UserLoginManager.getInstance().getLoginRecord();
      loginRet.flag = mapAutoLoginFlag(loginRet.flag);
    } else if (loginPlatform == ePlatform.QQ) {
      loginRet = TencentHolder.getInstance().getLoginRecord();
      loginRet.flag = mapQqLoginFlag(loginRet.flag);
    } else if (loginPlatform == ePlatform.WX) {
      loginRet = WxApiHolder.getInstance().getLoginRecord();
      loginRet.flag = mapWxLoginFlag(loginRet.flag);
    } else if (loginPlatform == ePlatform.Guest) {
      loginRet = GuestLoginManager.getInstance().getLoginRet();
      loginRet.flag = mapGuestLoginFlag(loginRet.flag);
    } else if (loginPlatform == ePlatform.Phone) {
      loginRet = PhoneLoginManager.getInstance().getLoginRecord();
    } else {
      Logger2.debug("YSDK.UserModule", "login platform is null");

      // With no known platform, a fresh failure with ret 1 and flag 3100 is returned.
      loginRet = new UserLoginRet();
      loginRet.ret = 1;
      loginRet.flag = 3100;
    }

    return loginRet;
  }

  @Override
  public ePlatform getLoginPlatform() {
    return loginPlatform;
  }

  @Override
  public void onResume(Activity activity) {
    Logger2.debug("YSDK_DOCTOR", "onResume:" + loginType);
    Logger2.debug("YSDK_LOGIN_CORE", "onResume login type " + loginType);
    // Only 103002 triggers a login. The reset that follows means one intent causes at most one
    // resume-time login.
    if (103002 == loginType) {
      loginWithCloudOrWxRecord();
    }

    loginType = 103004;
  }

  @Override
  public boolean onResumeLogin(boolean b) {
    if (b) {
      loginWithCloudOrWxRecord();
    } else {
      loginWithLocalRecord(false);
    }

    loginType = 103004;

    return true;
  }

  @Override
  public String getRegChannel2() {
    // Goes through getLoginRet, so it uses the same platform choice and flag remapping.
    UserLoginRet ret = getLoginRet();
    return ret.getRegChannel();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 记录OnActivityResult日志
    if (YsdkCore.getInstance().isTestMode()) {
      Logger2.debug("YSDK_DOCTOR", data);
    }

    // Both backends always receive the result; their return values are only logged.
    boolean tencentHandled = TencentHolder.getInstance().onActivityResult(requestCode, resultCode, data);
    Logger2.debug("YSDK_DOCTOR", "QQLogin onActivityResult:" + tencentHandled);

    boolean uiLoginHandled = UserLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    Logger2.debug("YSDK_DOCTOR", "QQLogin onActivityResult:" + uiLoginHandled);
  }

  protected class UserMessageHandler extends Handler {
    public UserMessageHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // Codes 1, 2 and 3 carry login, wake-up and relation results; other codes are ignored.
      switch (msg.what) {
        case 1:
          UserLoginRet ret = (UserLoginRet) msg.obj;
          notifyLoginAsync(ret);
          break;
        case 2:
          WakeupRet wRet = (WakeupRet) msg.obj;
          notifyWakeupAsync(wRet);
          break;
        case 3:
          UserRelationRet userRet = (UserRelationRet) msg.obj;
          notifyRelationAsync(userRet);
          break;
      }
    }
  }

  /**
   * Whatever the outcome, the auto-login task is removed, and loginPlatform becomes Guest only on
   * flag 0.
   */
  protected class GuestLoginListener implements UserListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      ret.flag = mapGuestLoginFlag(ret.flag);
      if (ret.flag == 0) {
        loginPlatform = ePlatform.Guest;
      }
      BackgroundTaskManager.getInstance().removeTask("YSDKAutoLogin");
      notifyLoginResult(ret);
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
      ret.flag = mapRelationRetFlag(ret.flag);
      sendRelationMessage(ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet data) {
      sendWakeupMessage(data);
    }
  }

  /**
   * Success schedules AutoLoginTask and failure removes it. Unlike the other listeners, relation
   * flags are not remapped here.
   */
  protected class PhoneLoginListener implements UserListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      ret.flag = mapPhoneLoginFlag(ret.flag);
      if (ret.flag == 0) {
        loginPlatform = ePlatform.Phone;
        BackgroundTaskManager.getInstance().addTask(new AutoLoginTask());
      } else {
        BackgroundTaskManager.getInstance().removeTask("YSDKAutoLogin");
      }
      notifyLoginResult(ret);
      LoginResultHandler.getInstance().handleLoginResult(ret);
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
      sendRelationMessage(ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet data) {
      sendWakeupMessage(data);
    }
  }

  /**
   * Order: map the flag, update platform and task, notify the game and inner listeners, then
   * LoginResultHandler, then JiWanSanboxModule.
   */
  protected class QqLoginListener implements UserListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      ret.flag = mapQqLoginFlag(ret.flag);
      if (ret.flag == 0) {
        loginPlatform = ePlatform.QQ;
        BackgroundTaskManager.getInstance().addTask(new AutoLoginTask());
      } else {
        BackgroundTaskManager.getInstance().removeTask("YSDKAutoLogin");
      }

      notifyLoginResult(ret);
      LoginResultHandler.getInstance().handleLoginResult(ret);

      JiWanSanboxModule.getInstance().handleLoginRet(ret);
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
      ret.flag = mapRelationRetFlag(ret.flag);
      sendRelationMessage(ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet data) {
      sendWakeupMessage(data);
    }
  }

  /**
   * Same sequence as QqLoginListener, with the flag mapped by mapWxLoginFlag.
   */
  protected class WxLoginListener implements UserListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      ret.flag = mapWxLoginFlag(ret.flag);
      if (ret.flag == 0) {
        loginPlatform = ePlatform.WX;
        BackgroundTaskManager.getInstance().addTask(new AutoLoginTask());
      } else {
        BackgroundTaskManager.getInstance().removeTask("YSDKAutoLogin");
      }

      notifyLoginResult(ret);
      LoginResultHandler.getInstance().handleLoginResult(ret);

      JiWanSanboxModule.getInstance().handleLoginRet(ret);
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
      ret.flag = mapRelationRetFlag(ret.flag);
      sendRelationMessage(ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet data) {
      sendWakeupMessage(data);
    }
  }

  /**
   * Handles UserLoginManager results. It always removes the auto-login task and sets loginPlatform
   * only through notifyLoginResult's copy of ret.platform.
   */
  protected class DefaultLoginListener implements UserListener {

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
      ret.flag = mapAutoLoginFlag(ret.flag);
      Logger2.debug("YSDK_LOGIN", "UserModule#OnLoginNotify>>>flag:" + ret.flag);
      BackgroundTaskManager.getInstance().removeTask("YSDKAutoLogin");
      notifyLoginResult(ret);
      LoginResultHandler.getInstance().handleLoginResult(ret);
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
      ret.flag = mapRelationRetFlag(ret.flag);
      sendRelationMessage(ret);
    }

    @Override
    public void OnWakeupNotify(WakeupRet data) {
      sendWakeupMessage(data);
    }
  }
}
