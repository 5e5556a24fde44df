/*
 * Implements QQ account login for the SDK shell. It runs interactive authorization through the
 * tencent instance, re-verifies cached, wake-up and cloud-supplied login records with the server,
 * and queries the user's profile. The public entry points that start work post numbered messages
 * to one of two handlers created in initModule, so initModule must run first. The handlers then
 * enqueue a QqVerifyLoginRequest or RelationQueryTask on HttpRequestDispatcher.
 * LoginResultCallback and RealNameCallback finish a login by pushing the token into the tencent
 * instance, caching and persisting the record, notifying the UserListener and reporting the event.
 * The cached record in localLoginRet is shared by these paths and is re-graded for expiry on every
 * read.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the QQ implementation of the user module; the constructor sets moduleName to "user_qq".
 * Messages 1 to 6 carry work between threads: message 1 runs authorization on loginHandler, and
 * messages 2 to 6 run on messageHandler through dispatchMessage.
 */
public class QQUserModule extends BaseModule implements GuestModule
{
    /**
     * Created in initModule only when an app id is configured. Every use checks it for null, so
     * without an app id authorization fails with flag 1005 and setTencentToken does nothing.
     */
    private Tencent tencent = null;
	/**
	 * One listener is shared by every authorization. Its request context is replaced before each
	 * tencent.login call and each onActivityResult hand-off, so the latest call decides the
	 * loginType and start time that get reported.
	 */
	private QQLoginCallback loginCallback = new QQLoginCallback();
  private Context context = null;
  /**
   * Bound to looper 0 in initModule and used only for message 1.
   */
  private Handler loginHandler = null;
  /**
   * Bound to looper 1 in initModule and carries messages 2 to 6 to dispatchMessage. It stays null
   * until initModule runs, so queryUserInfo and the other posting methods depend on initModule
   * having been called.
   */
  private Handler messageHandler = null;

  private UserListener userListener = null;

  /**
   * In-memory copy of the last saved record. getLocalLoginRet fills it lazily from the table,
   * saveLoginRet replaces it and logout clears it.
   */
  private QQUserLoginRet localLoginRet = null;
  /**
   * Record that parseWakeupIntent builds from a wake-up intent and loginWithLaunchRecordInner
   * consumes.
   */
  private QQUserLoginRet launchLoginRet = null;
  /**
   * Written by loginWithCloudRecordInner just before message 6 is posted, and read by
   * cloudRecordLogin on looper 1.
   */
  private QQUserLoginRet cloudLoginRet;

  public QQUserModule() {
      moduleName = "user_qq";
      Logger2.debug("YSDK_DOCTOR", "new QQUserModule");
  }

  /**
   * Forwards message 1 to loginWithAuthorize on the looper it was built with; any other code is
   * ignored.
   */
  private class LoginHandler extends  Handler
  {
      public LoginHandler(Looper mainLooper) {
          super(mainLooper);
      }

      @Override
      public void handleMessage(Message msg) {
          if (msg.what == 1)
          {
              loginWithAuthorize();
          }
      }
  }
    /**
     * Per-attempt state passed from the start of a login to its callbacks. loginType is 0 for
     * authorization, cloud-record and real-name retries, 1 for local-record login, 2 for auto
     * login and 3 for launch-record login. reportLogin and notifyLoginResult each map these values
     * further.
     */
    protected class LoginRequest {  //待处理的登录请求
      public int loginType;
      /**
       * When true, a failed verification tells AddictionTimeTracker to close its registration
       * window. The flag is also passed to the anti-addiction login check.
       */
      public boolean isAuto = false;
      public QQUserLoginRet loginRet;
      //请求时间戳
      public long timestamp;

    }
    /**
     * Receives the QqVerifyLoginRequest result for one LoginRequest and then completes or fails
     * that login.
     */
    protected class LoginResultCallback implements ResultCallback2 {
      private LoginRequest requestContext;

      public LoginResultCallback(LoginRequest context) {
        this.requestContext = context;
      }

      @Override
      public void onResult(Object object) {
        onLoginResult((QQUserCheckResponse) object);
      }

      /**
       * Only auto login (type 2) can swallow errors. For codes 100000, 100101, 100102 and -65 the
       * failure is dropped without notifying or reporting. For example, type 2 with code -65
       * returns true, while type 1 with the same code goes on to report a 100105 failure.
       */
      private boolean isIgnorableError(QQUserCheckResponse rspContext)
      {
        if ((requestContext.loginType == 2) &&
                ((100000 == rspContext.errorCode)
                        || (100101 == rspContext.errorCode)
                        || (100102 == rspContext.errorCode)
                        || (-65 == rspContext.errorCode))) {
          return true;
        }

        return false;
      }

      public void onLoginResult(QQUserCheckResponse rspContext) {
        Map extraMap;
        if (rspContext.ret == 0) {
          // Merges the server response into the request's own record, so the same object is later
          // cached, saved and handed to the listener.
          this.requestContext.loginRet.fillFrom(rspContext);
          extraMap = new HashMap();
          extraMap.put("isFirst", String.valueOf(rspContext.firstLogin));
          // Auto login skips the anti-addiction check and never notifies the listener on success;
          // it only reports, installs the token and persists the record.
          if (requestContext.loginType == 2) {
            QQUserModule.this.reportLogin(this.requestContext.loginType, this.requestContext.loginRet, extraMap, requestContext.timestamp);
            QQUserModule.this.setTencentToken(this.requestContext.loginRet.open_id, this.requestContext.loginRet.accessToken, this.requestContext.loginRet.accessTokenExpire);
            QQUserModule.this.saveLoginRet(this.requestContext.loginRet);
           } else {
            // A true result means the tracker has taken over. The login is then finished from the
            // RealNameCallback passed here, which repeats the token, save, notify and report steps
            // in its own way.
            if (AddictionTimeTracker.getInstance().checkAntiAddictionLoginRules(rspContext.judgeLoginJson, rspContext.visitorLoginJson, new RealNameCallback(this.requestContext, extraMap), this.requestContext.isAuto)) {
              return;
            }
            // The record is cached by saveLoginRet before notifyLoginResult runs, so a listener
            // that calls getLoginRecord sees the new record.
            QQUserModule.this.reportLogin(this.requestContext.loginType, this.requestContext.loginRet, extraMap, requestContext.timestamp);
            QQUserModule.this.setTencentToken(this.requestContext.loginRet.open_id, this.requestContext.loginRet.accessToken, this.requestContext.loginRet.accessTokenExpire);
            QQUserModule.this.saveLoginRet(this.requestContext.loginRet);
            QQUserModule.this.notifyLoginResult(this.requestContext.loginRet, this.requestContext.loginType);
          }
          } else {
          if (isIgnorableError(rspContext)) {
            return;
          }

          // A failure is reported as a fresh record with flag 100105 that carries the server's
          // errorCode and msg plus the request's open_id; the tokens are not copied.
          QQUserLoginRet ret = new QQUserLoginRet();
          ret.ret = 1;
          ret.flag = 100105;
          ret.errorCode = rspContext.errorCode;
          ret.msg = rspContext.msg;
          ret.open_id = this.requestContext.loginRet.open_id;

          QQUserModule.this.notifyLoginResult(ret, this.requestContext.loginType);
          QQUserModule.this.reportLogin(this.requestContext.loginType, ret, null, requestContext.timestamp);
          // Only loginWithRecord sets isAuto, so only its retries close the registration window
          // here.
          if (this.requestContext.isAuto) {
            AddictionTimeTracker.getInstance().onRegisterWindowClose();
          }
        }
      }
    }

    /**
     * Listener for the tencent authorization flow. It turns the returned JSON into a
     * QQUserLoginRet and, when a token came back, sends it for server verification.
     * setRequestContext must be called before each login starts, because every callback reads
     * requestContext.
     */
    protected class QQLoginCallback implements IUiListener {
      private QQUserModule.LoginRequest requestContext;


      public QQLoginCallback() {
      }

      public void setRequestContext(QQUserModule.LoginRequest context)
      {
        this.requestContext = context;
      }

      @Override
      public void onComplete(Object arg0) {
        Logger2.debug("QQLoginCallback onComplete");
        // A result that is not JSON is reported with flag 101003, and the attempt ends there.
        if (!(arg0 instanceof JSONObject)) {
          Logger2.debug(" YSDK_LOGIN_QQ", "qq login callback obj err");
          Logger2.debug("QQLoginCallback onComplete ，arg0 instanceof JSONObject ");
          QQUserLoginRet ret = new QQUserLoginRet();
          ret.ret = 1;
          ret.flag = 101003;
          ret.msg = "QQLoginCallback onComplete ，arg0 instanceof JSONObject ";

          QQUserModule.this.reportLogin(this.requestContext.loginType, ret, null, requestContext.timestamp);
          return;
        }
        JSONObject object = (JSONObject)arg0;
        try{
          String accessToken = object.optString("access_token");
          String strExpiration = object.optString("expires_in");
          // parseInt throws on a missing or non-numeric expires_in, which lands in the catch below
          // as flag 101003.
          int expiration = Integer.parseInt(strExpiration);
          QQUserLoginRet ret = new QQUserLoginRet();
          ret.open_id = object.optString("openid");
          // Expiry times are stored as absolute epoch seconds. With currentTime 1,000,000 and
          // expires_in 3600, accessTokenExpire becomes 1,003,600.
          long currentTime = System.currentTimeMillis() / 1000L;
          if(TextUtils.isEmpty(accessToken)) {
            ret.ret = 1;
            ret.flag = 101000;
          }
          else {
            ret.ret = 0;
            ret.flag = 0;
            ret.accessToken = accessToken;
            ret.accessTokenExpire = (currentTime + expiration);
          }
          // getString, unlike optString, throws JSONException when pay_token, pf or pfkey is
          // missing, so these keys are required even after an empty token. The pay token gets a
          // fixed lifetime of 518400 seconds, six days.
          ret.payToken = object.getString("pay_token");
          ret.payTokenExpire = (currentTime + 518400L);
          ret.pf = object.getString("pf");
          ret.pf_key = object.getString("pfkey");
          ret.create_timestamp = System.currentTimeMillis();

          // An empty access token is notified and reported at once, without a server round trip.
          if(ret.ret != 0) {
            Logger2.debug(" YSDK_LOGIN_QQ", "token empty");
            QQUserModule.this.notifyLoginResult(ret, this.requestContext.loginType);
            QQUserModule.this.reportLogin(this.requestContext.loginType, ret, null, requestContext.timestamp);
            return;
          }
          Logger2.debug(" YSDK_LOGIN_QQ", "check token");


          // The request context keeps this record so LoginResultCallback can fill it from the
          // server response.
          this.requestContext.loginRet = ret;
          QQUserModule.LoginResultCallback callback = new QQUserModule.LoginResultCallback(this.requestContext);
          QqVerifyLoginRequest task = new QqVerifyLoginRequest(this.requestContext.loginType, ret, callback);
          HttpRequestDispatcher.getInstance().enqueue(task);
        } catch (Exception e) {
          e.printStackTrace();

          QQUserLoginRet ret = new QQUserLoginRet();
          ret.platform = 1;
          ret.ret = 1;
          ret.flag = 101003;
          ret.msg = e.toString();

          QQUserModule.this.notifyLoginResult(ret, this.requestContext.loginType);
          QQUserModule.this.reportLogin(this.requestContext.loginType, ret, null, requestContext.timestamp);
        }
      }

      /**
       * An authorization error becomes flag 1002, with the UiError code and detail placed in msg.
       */
      @Override
      public void onError(UiError error) {
        Logger2.debug("YSDK_LOGIN", "qq login fail code" + error.errorCode + " , " + error.errorDetail);

        QQUserLoginRet ret = new QQUserLoginRet();
        ret.platform = 1;
        ret.ret = 1;
        ret.flag = 1002;
        ret.msg = "QQLoginCallback onError " + error.errorCode + " " + error.errorDetail;

        QQUserModule.this.notifyLoginResult(ret, this.requestContext.loginType);

        QQUserModule.this.reportLogin(this.requestContext.loginType, ret, null, requestContext.timestamp);
      }

      @Override
      public void onCancel() {
        Logger2.debug("QQLoginCallback onCancel");

        QQUserLoginRet ret = new QQUserLoginRet();
        ret.ret = 1;
        ret.flag = 1001;
        ret.msg = "qq login user canceled";


        QQUserModule.this.notifyLoginResult(ret, this.requestContext.loginType);

        QQUserModule.this.reportLogin(this.requestContext.loginType, ret, null, requestContext.timestamp);
      }

      @Override
      public void onWarning(int cade) {
        Logger2.debug("YSDK_USER_QQ", "QQLoginCallback onWarning " + cade);
      }
    }
    /**
     * Runs dispatchMessage on the looper it was built with, which initModule sets to looper 1.
     */
    private class MessageHandler extends Handler
    {

      public MessageHandler(Looper mainLooper) {
      super(mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {
      QQUserModule.this.dispatchMessage(msg);
    }
  }

  @Override
  public void initModule() {
    Logger2.debug("YSDK_USER_QQ", "QQUserModule init start");
    this.context = YsdkCore.getInstance().getAppContext();
    String appId = YsdkCore.getInstance().getQqAppId();
    // Without an app id the tencent instance stays null. The module still creates its handlers and
    // loads the cached record.
    boolean valid = !StringUtils.isEmpty(appId);
    if (valid) {
      DevTips.logOpenSdkException();

      this.tencent = Tencent.createInstance(appId, this.context);
      Tencent.setIsPermissionGranted(true, DisplayUtils.getDeviceModel());
    }
    else {
      Logger2.warn("appid or appkey may be null");
    }

    Logger2.debug("YSDK_USER_QQ", "OpenSDK: " + "3.5.14.lite");
    Logger2.debug("YSDK_USER_QQ", "QQClient: " + YsdkCore.getInstance().getPlatformAppInfo(ePlatform.QQ));


    // Looper 0 serves the authorization message, and looper 1 serves the record, query, retry and
    // cloud messages.
    Looper mainLooper = YsdkCore.getInstance().getLooper(0);
    this.loginHandler = new LoginHandler(mainLooper);
    Looper workLooper = YsdkCore.getInstance().getLooper(1);
    this.messageHandler = new MessageHandler(workLooper);

    // getLocalLoginRet grades the record's expiry as it loads it. The record's open id and token
    // are then pushed into the tencent instance, so the instance holds the cached session before
    // any new login.
    QQUserLoginRet ret = getLocalLoginRet();
    this.localLoginRet = ret;
    if (ret != null) {
      setTencentToken(this.localLoginRet.open_id, this.localLoginRet.accessToken, this.localLoginRet.accessTokenExpire);
    }

    Logger2.debug("YSDK_USER_QQ", "QQUserModule init end");
  }

  @Override
  protected void onPostInit()
  {
  }

  /**
   * Returns null for a missing intent, for missing extras, or when there is neither a "qq_m"
   * platform id nor a current_uin extra. Otherwise the intent is parsed into a WakeupRet.
   */
  @Override
  public WakeupRet handleIntent(Intent intent)
  {
    Logger2.debug("YSDK_DOCTOR", "QQ handleIntent");
    if (null == intent) {
      return null;
    }

    Bundle extras = intent.getExtras();
    if (null == extras) {
      return null;
    }
    // The platform id is read from "platformId" first, then from "platform".
    String platformId = extras.getString("platformId");
      if (StringUtils.isEmpty(platformId)) {
          platformId = extras.getString("platform");
      }

      // An intent with a current_uin is accepted even when its platform id is absent or different.
      if ("qq_m".equals(platformId)) {
          return parseWakeupIntent(intent);
      } else if (!StringUtils.isEmpty(extras.getString("current_uin"))) {
          return parseWakeupIntent(intent);
      }

      return null;
  }

  /**
   * Clears both cached records and the stored table. The tencent session is ended only when it is
   * still valid, and cloudLoginRet is left as it is.
   */
  @Override
  public void logout()
  {

    Logger2.debug("YSDK_DOCTOR", "QQ OK-logout");

    this.localLoginRet = null;
    this.launchLoginRet = null;

    QQUserTableModel.clearLoginRet();


    if ((this.tencent != null) && (this.tencent.isSessionValid()))
      this.tencent.logout(this.context);
  }

  @Override
  public void setUserListener(UserListener listener)
  {
    Logger2.debug("YSDK_DOCTOR", "QQ OK-setUserListener");
    this.userListener = listener;
  }

  /**
   * The listener travels in msg.obj. A null listener sends the result to the UserListener instead.
   */
  @Override
  public void queryUserInfo(UserRelationListener relationListener)
  {
    Logger2.debug("YSDK_USER_QQ", "QQ OK-queryUserInfo");

    Message msg = this.messageHandler.obtainMessage(4);
    msg.obj = relationListener;
    this.messageHandler.sendMessage(msg);
  }

  /**
   * isAuto chooses between auto login (type 2) and local-record login (type 1) once
   * dispatchMessage runs.
   */
  @Override
  public void loginWithLocalRecord(boolean isAuto)
  {
    Logger2.debug("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");

    Message msg = new Message();
    msg.what = 2;
    msg.obj = Boolean.valueOf(isAuto);

    this.messageHandler.sendMessage(msg);
  }

  /**
   * Runs on the caller's thread and grades the cached record in place. It always returns an
   * object, because getLocalLoginRet never yields null.
   */
  @Override
  public UserLoginRet getLoginRecord()
  {
    Logger2.debug("YSDK_USER_QQ", "QQ OK-getLoginRecord");
    Logger2.debug("YSDK.UserModule", "getLoginRecord");
    return toUserLoginRet(getLocalLoginRet());
  }

  /**
   * Only logs; no login result is sent for this call.
   */
  @Override
  public void guestLogin()
  {
    Logger2.debug("YSDK_DOCTOR", "QQ not support this kind of login");
  }

   /**
    * Posts message 3. handleIntent must first have stored a record from a wake-up intent, or the
    * attempt fails with flag 3100.
    */
   @Override
   public void loginWithLaunchRecord2()
   {
     Logger2.debug("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");

     Message msg = new Message();
     msg.what = 3;

     this.messageHandler.sendMessage(msg);
   }

  /**
   * Context for one user-info query: the start time for the report, the open id used for the cache
   * fallback, and the optional listener.
   */
  protected class RelationQueryState {
    public long startTime = 0L;
    public String openId = "";
    public UserRelationListener listener = null;

    protected RelationQueryState() {
    }
  }

  @Override
  public Object getTencent()
  {
    return this.tencent;
  }

  /**
   * Null until a wake-up intent has been parsed, and null again after logout.
   */
  @Override
  public UserLoginRet getLaunchLoginRet()
  {
    return this.launchLoginRet;
  }

   /**
    * Runs on looper 1 and routes each message code to its handler; unknown codes are ignored.
    */
   private void dispatchMessage(Message msg) {
     Object isAutoObject;
     switch (msg.what) {
       case 2:
         isAutoObject = msg.obj;
         // Anything other than Boolean.TRUE, including a null obj, is treated as a non-auto
         // local-record login.
         if ((isAutoObject instanceof Boolean) && (((Boolean)isAutoObject).booleanValue())) {
           Logger2.info("YSDK_USER_QQ", "localLoginAsync is auto!!!");

           autoLogin();
         } else {
           Logger2.info("YSDK_USER_QQ", "localLoginAsync is not auto!!!");
           loginWithLocalRecordInner();
         }
         break;

       case 3:
         loginWithLaunchRecordInner();
         break;

       // A missing or wrong-typed obj still runs the query, with a null listener.
       case 4:
         UserRelationListener listener = null;
         isAutoObject = msg.obj;
         if ((isAutoObject instanceof UserRelationListener))
           listener = (UserRelationListener)isAutoObject;
         else {
           Logger2.info("YSDK_USER_QQ", "queryUserInfoAsync listener is null");
         }
         queryUserInfoInner(listener);
         break;
       // Posted by RealNameCallback.onError, with arg1 carrying the error code and obj the record
       // to retry. An obj of any other type is dropped.
       case 5:
          isAutoObject = msg.obj;
          if ((isAutoObject instanceof QQUserLoginRet)) {
            QQUserLoginRet ret = (QQUserLoginRet)isAutoObject;
            loginWithRecord(ret, msg.arg1);
          }
          break;
       case 6:
          cloudRecordLogin();
          break;

       default:
         break;
     }
   }


   /**
    * Turns a RelationQueryTask result into a UserRelationRet and falls back to the local cache for
    * certain error codes. It then delivers the result to the query's listener or, when none was
    * given, to the UserListener.
    */
   private class RelationQueryCallback implements ResultCallback2
   {
     private QQUserModule.RelationQueryState queryState;

     public RelationQueryCallback(QQUserModule.RelationQueryState vctQueryState)
     {
       this.queryState = vctQueryState;
     }

     @Override
     public void onResult(Object obj)
     {
       onQueryResult((QQUserInfoResult)obj);
     }

     public void onQueryResult(QQUserInfoResult resutContext) {
       PersonInfo temp;
       UserRelationRet ret = new UserRelationRet();
       ret.info_type = 1;
       ret.platform = 1;

       // A success with no person info is treated as a failure, with flag 3201 and ticket 4.
       if (resutContext.ret == 0) {
         PersonAvatarInfo info = resutContext.personInfo;
         //判空
         if (info == null)
         {
           ret.ret = 1;
           ret.flag = 3201;
           ret.msg = resutContext.toString();

           QQUserModule.this.reportUserInfo(4, ret.flag, ret.msg, this.queryState.openId, null, this.queryState.startTime);
         }
         else
         {
           ret.ret = 0;
           ret.flag = 0;
           ret.msg = "qq query user info succ!";


           ret.persons.add(info);

           QQUserModule.this.reportUserInfo(0, ret.flag, ret.msg, this.queryState.openId, null, this.queryState.startTime);
         }
       } else { if ((100000 == resutContext.errorCode)
                || (100101 == resutContext.errorCode)
                || (100102 == resutContext.errorCode)
                || (-65 == resutContext.errorCode)) {

         // For codes 100000, 100101, 100102 and -65 the stored profile for the query's open id is
         // used. A missing row or an empty openId reports ticket 2 with flag 100105; a hit reports
         // ticket 1 as a success.
         temp = QQUserTableModel.queryPersonInfo(queryState.openId);
         if ((temp == null) || (StringUtils.isEmpty(temp.openId))) {
           ret.ret = 1;
           ret.flag = 100105;
           ret.msg = ("qq query user info from local cache failed!" + resutContext.toString());

           QQUserModule.this.reportUserInfo(2, ret.flag, ret.msg, this.queryState.openId, null, this.queryState.startTime);
         }
         else
         {
           ret.ret = 0;
           ret.flag = 0;
           ret.msg = "qq query user info succ from local cache!";

           ret.persons.add(temp);

           QQUserModule.this.reportUserInfo(1, ret.flag, ret.msg, this.queryState.openId, null, this.queryState.startTime);
         }
       }
       else
       {
         // Any other error fails with flag 100105 and ticket 4.
         ret.ret = 1;
         ret.flag = 100105;
         ret.msg = resutContext.toString();

         QQUserModule.this.reportUserInfo(4, ret.flag, ret.msg, this.queryState.openId, null, this.queryState.startTime);
       }
       }

       // Only one receiver gets the result: the listener passed to queryUserInfo if there is one,
       // otherwise the UserListener.
       if (this.queryState.listener != null) {
         Logger2.debug("notify relation to :" + this.queryState.listener.toString());
         this.queryState.listener.OnRelationNotify(ret);
       } else {
         QQUserModule.this.notifyRelation(ret);
       }
     }
   }

   /**
    * Drops the result without a trace when no UserListener has been set.
    */
   private void notifyRelation(UserRelationRet ret) {
     if ((this.userListener != null) && (ret != null))
     {
       this.userListener.OnRelationNotify(ret);
     }
   }

   /**
    * Builds the public login result with platform 1. For a non-null record it adds two tokens,
    * type 1 for the access token and type 2 for the pay token, each with its absolute expiry in
    * seconds. A null record yields a result with no tokens.
    */
   private UserLoginRet toUserLoginRet(QQUserLoginRet ret) {
     Logger2.debug("YSDK_USER_QQ", "QQUserLoginRet2UserLoginRet");
     UserLoginRet userLoginRet = new UserLoginRet(ret);

     userLoginRet.platform = 1;
     if (ret != null) {
       UserToken token = new UserToken();
       token.type = 1;
       token.value = ret.accessToken;
       token.expiration = ret.accessTokenExpire;
       userLoginRet.token.add(token);
       token = new UserToken();
       token.type = 2;
       token.value = ret.payToken;
       token.expiration = ret.payTokenExpire;

       userLoginRet.token.add(token);
     }

     return userLoginRet;
   }

   private QQUserLoginRet readLoginRetFromDb() {
     QQUserLoginRet ret;
     Logger2.debug("YSDK_USER_QQ", "read Last QQUserLoginRet Form DB");

     ret = QQUserTableModel.queryLatestLoginRet();
     return ret;
   }

   /**
    * Replaces the in-memory cache and writes the table with the same object, so later changes to
    * that object also show in the cache.
    */
   private void saveLoginRet(QQUserLoginRet ret) {
     Logger2.debug("YSDK_USER_QQ", "save QQUserLoginRet To DB");
     this.localLoginRet = ret;
     QQUserTableModel.saveLoginRet(ret);
   }

   /**
    * ticket tells how the query ended: 0 server success, 1 cache hit, 2 cache miss, 3 no valid
    * local token, 4 server failure. A passed extraMap is reused and gets the ticket key added.
    */
   private void reportUserInfo(int ticket, int code, String msg, String openId, Map<String, String> extraMap, long reportStart) {
     Map newMap = new HashMap();
     if (extraMap != null) {
       newMap = extraMap;
     }
     newMap.put("ticket", ticket + "");
     EventReporter2.reportEvent("YSDK_User_UserInfo_QQ", code, msg, 1, openId, newMap, reportStart, true);
   }

   /**
    * Handles only request codes 11101 and 10102, handing the data to Tencent.onActivityResultData
    * with the shared loginCallback; it returns false for any other code.
    */
   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data)
   {
     Logger2.debug("YSDK_USER_QQ", "onActivityResult requestCode:" + requestCode);
     Logger2.debug("YSDK_USER_QQ", "onActivityResult resultCode:" + resultCode);

     if ((requestCode == 11101) || (requestCode == 10102)) {
       // A fresh type 0 context replaces the one set in loginWithAuthorize, so the reported start
       // time is the moment the activity result arrived.
       LoginRequest loginRequest = new LoginRequest();
       loginRequest.loginType = 0;
       loginRequest.timestamp = System.currentTimeMillis();
       this.loginCallback.setRequestContext(loginRequest);
       Tencent.onActivityResultData(requestCode, resultCode, data, this.loginCallback);
       return true;
     }
     return false;
   }

   /**
    * Maps the login type to a report login type. 0 gives "1" with ReportType.Click; 1 gives "7" or
    * "8" depending on isUserTipsEnabled; 2 gives "3"; 3 gives "4"; any other value gives "0" with
    * ReportType.Default. flag 0 selects reportLoginSuccess, and any other flag reportLoginFail.
    */
   private void reportLogin(int ticket, QQUserLoginRet loginRet, Map<String, String> extraMap, long start) {
     Map newMap;
     Logger2.debug("reportQQLogin");
     ReportType type = ReportType.Default;
     String loginType = "0";
     switch (ticket) {
       case 0:
         type = ReportType.Click;
         loginType = "1";
         break;
       case 1:
          loginType = YsdkCore.getInstance().isUserTipsEnabled()?"7":"8";
         break;
       case 2:
          loginType = "3";
         break;
       case 3:
         loginType = "4";
         break;
     }

     // A caller's extras map is written into rather than copied. The isFirst key set by
     // LoginResultCallback is therefore overwritten below with getUserType.
     if (extraMap != null) {
        newMap = extraMap;
     }
     else
     {
        newMap = new HashMap();
     }
      // A failure while filling the map is printed, and the event is still sent with whatever keys
      // were already added.
      try {
          newMap.put("ticket", ticket + "");

          newMap.put("isFirst", String.valueOf(loginRet.getUserType()));
          newMap.put("channel", YsdkCore.getInstance().getHostUrl());
          newMap.put("regChannel", loginRet.getRegChannel());
          newMap.put("offerid", YsdkCore.getInstance().getOfferId());
          newMap.put("loginType", loginType);
          newMap.put("loginPlatform", "qq");
          newMap.put("loginErrorCode", String.valueOf(loginRet.flag));
          newMap.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));
          newMap.put("loginIsVisitor", AddictionTimeTracker.getInstance().isVisitor() ? "1" : "0");
          Logger2.debug("loginIsVisitor" + (AddictionTimeTracker.getInstance().isVisitor() ? "1" : "0"));
      } catch (Exception e){
          e.printStackTrace();
      }

      int flag = loginRet.flag;
      String msg = loginRet.msg;
      int platform = loginRet.platform;
      String openId = loginRet.open_id;
      if (flag == 0)
          EventReporter2.reportLoginSuccess(flag, msg, platform, openId, newMap, start, true, type, "");
      else
          EventReporter2.reportLoginFail(flag, msg, platform, openId, newMap, start, true, type, "");
   }

   /**
    * Posts message 1 to loginHandler so that authorization runs on looper 0.
    */
   @Override
   public void loginWithQQ()
   {
     Logger2.debug("YSDK_DOCTOR", "QQ OK-login");
     Message msg = new Message();
     msg.what = 1;
     loginHandler.sendMessage(msg);
   }
    /**
     * Starts interactive authorization, whose outcome arrives later in loginCallback.
     * LoginReporter here records only whether the attempt could start (0) or not (-1).
     */
    private void loginWithAuthorize() {
        int retCode = 0;
        DevTips.logQqLoginTroubleshoot();
        //获取当前activity，开发者需要保证loginactivity的正确性
        Activity activity = YsdkCore.getInstance().getLoginActivity();

        //若未在主工程rewrite所有activitiy的onActivityResult方法，则抛异常。
        if (YsdkCore.getInstance().isDebugEnabled() && activity != null && !hasOnActivityResult(activity)) {
            // The exception is thrown only so it can be caught and logged. The Toast shows the
            // same text, and authorization is abandoned without notifying the listener.
            String errorMsg = activity.getLocalClassName() + "没有实现onActivityResult的方法，同时需要调用super.onActivityResult和YSDKApi.onActivityResult这两个方法";
            try {
                throw new Exception(errorMsg);
            } catch (Exception e) {
                Logger2.error("YSDK_USER_QQ", "authLoginAsync:" + e);
                //弹出Toast警告开发者
                Toast.makeText(YsdkCore.getInstance().getAppContext(), errorMsg, Toast.LENGTH_LONG).show();
                return;
            }
        }

        //防止QQ登录失败时，Activity处于销毁状态
        if (activity == null || activity.isFinishing()) {
            activity = YsdkCore.getInstance().getCurrentActivity();
        }


        // A null tencent instance (no app id) or the lack of any usable activity fails with flag
        // 1005.
        if ((this.tencent != null) && (activity != null)) {
            //先取消QQ登录的授权再执行sdk登录
            setTencentToken("", "", 0L);

            Logger2.info("YSDK_USER_QQ", activity.toString());
            LoginRequest loginRequest = new LoginRequest();
            //获取登录请求发起时间时间戳
            loginRequest.timestamp = System.currentTimeMillis();
            // Set before tencent.login, because loginCallback reads this context in every
            // callback.
            loginRequest.loginType = 0;
            loginCallback.setRequestContext(loginRequest);
            this.tencent.login(activity, "all", loginCallback);
        }
        else {
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.ret = 1;
            ret.flag = 1005;
            ret.msg = "qq sdk init failed";


            this.notifyLoginResult(ret, 0);
            QQUserModule.this.reportLogin(0, ret, null, System.currentTimeMillis());
            retCode = -1;
        }

        LoginReporter.reportLoginResult(retCode, "1", ePlatform.QQ);
    }

    /**
     * Verifies the cached record with the server as login type 1. A missing or expiring record
     * (ret not 0) fails at once with flag 3100.
     */
    private void loginWithLocalRecordInner()
    {
        Logger2.debug("localLoginAsync");
        QQUserLoginRet ret = getLocalLoginRet();
        // For example, an access token with less than a day left was already marked ret 1 by
        // getLocalLoginRet, so retCode becomes -1 here.
        int retCode = ret != null && ret.ret == 0 ? 0 : -1;
        if (retCode == 0) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = ret;
            //获取登录请求发起时间时间戳
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 1;
            LoginResultCallback callback = new LoginResultCallback(loginRequest);



            QqVerifyLoginRequest task = new QqVerifyLoginRequest(loginRequest.loginType, ret, callback);
            HttpRequestDispatcher.getInstance().enqueue(task);
        } else {
            ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "qq local token invalid";


            this.notifyLoginResult(ret, 1);
            QQUserModule.this.reportLogin(1, ret, null, System.currentTimeMillis());
        }

        // The report type follows isUserTipsEnabled, matching the "7"/"8" mapping in reportLogin.
        String loginReportType = YsdkCore.getInstance().isUserTipsEnabled()?"7":"8";
        LoginReporter.reportLoginResult(retCode, loginReportType, ePlatform.QQ);

    }

    /**
     * Requires a record from parseWakeupIntent with ret 0. Only records with platform 1 are sent
     * for verification, as type 3.
     */
    private void loginWithLaunchRecordInner() {
        int retCode;
        QQUserLoginRet ret;
        if ((this.launchLoginRet == null) || (this.launchLoginRet.ret != 0)) {
            ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "qq launch token invalid";


            this.notifyLoginResult(ret, 3);
            QQUserModule.this.reportLogin(3, ret, null, System.currentTimeMillis());
            retCode = -1;
        }
        else {
            retCode = 0;
            if (this.launchLoginRet.platform == 1) {
                launchLoginWithRecord(this.launchLoginRet);
            }

        }
        LoginReporter.reportLoginResult(retCode, "4", ePlatform.QQ);
    }

    /**
     * Retries server verification of a record as type 0 after a real-name error. loginFrom, the
     * error code from RealNameCallback.onError, is passed to setVisitorSwitch. A null record ends
     * the retry without any notice.
     */
    private void loginWithRecord(QQUserLoginRet ret, int loginFrom)
    {
        if (ret == null) {
            return;
        }

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.loginRet = ret;
        //获取登录请求发起时间时间戳
        loginRequest.timestamp = System.currentTimeMillis();
        loginRequest.loginType = 0;
        // isAuto is set so that a failure here closes the tracker's registration window, and so the
        // tracker is told the login was automatic.
        loginRequest.isAuto = true;
        LoginResultCallback callback = new LoginResultCallback(loginRequest);

        QqVerifyLoginRequest task = new QqVerifyLoginRequest(loginRequest.loginType, ret, callback);
        task.setVisitorSwitch(loginFrom);
        HttpRequestDispatcher.getInstance().enqueue(task);
    }


    /**
     * Sends the wake-up record for verification as type 3. LoginResultCallback then takes the
     * non-auto path, which includes the anti-addiction check.
     */
    private void launchLoginWithRecord(QQUserLoginRet ret) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.loginRet = ret;
        //获取登录请求发起时间时间戳
        loginRequest.timestamp = System.currentTimeMillis();
        loginRequest.loginType = 3;
        LoginResultCallback callback = new LoginResultCallback(loginRequest);

        QqVerifyLoginRequest task = new QqVerifyLoginRequest(loginRequest.loginType, ret, callback);
        HttpRequestDispatcher.getInstance().enqueue(task);
    }

    /**
     * Stamps the login type onto the record before converting it; type 3 reaches the game as type
     * 0, and unknown types leave it unchanged. A null record becomes a 1002 error, and nothing is
     * delivered when no UserListener is set. The record is changed in place, so callers holding it
     * also see the new type.
     */
    private void notifyLoginResult(QQUserLoginRet ret, int loginType)
    {
        if (ret == null) {
            ret = new QQUserLoginRet();
            ret.ret = 1;
            ret.flag = 1002;
            ret.msg = "notify game login ret is null";
        }

        switch (loginType) {
            case 0:
                ret.setLoginType(0);
                break;
            case 1:
                ret.setLoginType(1);
                break;
            case 2:
                ret.setLoginType(2);
                break;
            case 3:
                ret.setLoginType(0);
                break;
            default:
                break;
        }

        if ((this.userListener != null) && (ret != null)) {
            UserLoginRet userLoginRet = toUserLoginRet(ret);
            this.userListener.OnLoginNotify(userLoginRet);
        }
    }

    /**
     * getDeclaredMethod looks only at the activity's own class. An override inherited from a
     * superclass is therefore not found, and the result is false.
     */
    public static boolean hasOnActivityResult(Activity activity) {
        Method method = null;
        try {
            method = activity.getClass().getDeclaredMethod("onActivityResult", new Class[]{Integer.TYPE, Integer.TYPE, Intent.class});
        } catch (NoSuchMethodException e) {
            Logger2.error("YSDK_USER_QQ", "hasOnActivityResult: false, NoSuchMethodException:" + e);
        }
        return method != null;
    }

    /**
     * Works like loginWithLocalRecordInner but as type 2. On success LoginResultCallback skips the
     * anti-addiction check and the listener, and it drops the listed server errors without a
     * trace.
     */
    private void autoLogin()
    {
        Logger2.debug("autoLoginAsync");
        QQUserLoginRet ret = getLocalLoginRet();
        int retCode = ret != null && ret.ret == 0 ? 0 : -1;
        if (retCode == 0) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = ret;
            //获取登录请求发起时间时间戳
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 2;
            LoginResultCallback callback = new LoginResultCallback(loginRequest);

            QqVerifyLoginRequest task = new QqVerifyLoginRequest(loginRequest.loginType, ret, callback);
            HttpRequestDispatcher.getInstance().enqueue(task);
        } else {
            ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "qq local token invalid";


            this.notifyLoginResult(ret, 2);
            QQUserModule.this.reportLogin(2, ret, null, System.currentTimeMillis());
        }

        LoginReporter.reportLoginResult(retCode, "2", ePlatform.QQ);
    }

    /**
     * Called only after handleIntent has checked that extras is non-null. It builds the WakeupRet
     * returned to the caller and also stores a login record in launchLoginRet for
     * loginWithLaunchRecordInner.
     */
    private WakeupRet parseWakeupIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // openid falls back to current_uin, the extra that can let the intent through
        // handleIntent.
        String openId = extras.getString("openid");
        if (StringUtils.isEmpty(openId)) {
            openId = extras.getString("current_uin");
        }

        WakeupRet ret = new WakeupRet();
        ret.ret = 0;
        ret.platform = 1;
        ret.open_id = openId;
        ret.ext_info = ErrorMessages.bundleToPairs(extras);

        QQUserLoginRet userRet = new QQUserLoginRet();
        userRet.platform = 1;
        userRet.open_id = openId;

        String accessToken = extras.getString("atoken");
        String payToken = extras.getString("ptoken");
        // The record is marked ret 0 only when both tokens are present. Otherwise it keeps the
        // starting ret of a new QQUserLoginRet and carries no tokens.
        if ((!StringUtils.isEmpty(accessToken)) && (!StringUtils.isEmpty(payToken))) {
            long currentTime = System.currentTimeMillis() / 1000L;

            userRet.flag = 103002;
            userRet.accessToken = accessToken;
            userRet.accessTokenExpire = (currentTime + 7776000L); //3 * 30 * 24 * 60 * 60  90天后过期
            userRet.payToken = payToken;
            userRet.payTokenExpire = (currentTime + 518400L); //6 * 24 * 60 * 60   6天后过期

            userRet.ret = 0;
            userRet.flag = 0;
        }

        // pfKey is copied whether or not the tokens were present.
        String pfKey = extras.getString("pfKey");
        if (!StringUtils.isEmpty(pfKey)) {
            userRet.pf_key = pfKey;
        }

        // A later wake-up replaces the stored record.
        this.launchLoginRet = userRet;
        return ret;
    }

    /**
     * Verifies the record stored by loginWithCloudRecordInner as type 0. Unlike the local record,
     * it is not graded for expiry first; only the ret it already has is checked.
     */
    private void cloudRecordLogin()
    {
        Logger2.debug("cgInnerLoginAsync");
        QQUserLoginRet ret = this.cloudLoginRet;
        int retCode = ret != null && ret.ret == 0 ?
                0
                : -1;
        if (retCode == 0) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.loginRet = ret;
            //获取登录请求发起时间时间戳
            loginRequest.timestamp = System.currentTimeMillis();
            loginRequest.loginType = 0;
            LoginResultCallback callback = new LoginResultCallback(loginRequest);

            QqVerifyLoginRequest task = new QqVerifyLoginRequest(loginRequest.loginType, ret, callback);
            HttpRequestDispatcher.getInstance().enqueue(task);
        } else {
            ret = new QQUserLoginRet();
            ret.platform = 1;
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "qq local token invalid";


            this.notifyLoginResult(ret, 0);
            QQUserModule.this.reportLogin(0, ret, null, System.currentTimeMillis());
        }

    }


   /**
    * The field is written before the message is sent, so the handler on looper 1 reads this
    * record.
    */
   private void loginWithCloudRecordInner(QQUserLoginRet record)
   {
     Logger2.debug("YSDK_CG_LOGIN", "loginWithCloudRecordInner");
     this.cloudLoginRet = record;

     Message msg = new Message();
     msg.what = 6;
     this.messageHandler.sendMessage(msg);
   }

    /**
     * Any type other than QQUserLoginRet is answered at once, on the caller's thread, with ret -1
     * and flag 3100 sent straight to the UserListener. A QQUserLoginRet is passed on for
     * verification on looper 1.
     */
    @Override
    public void loginWithCloudRecord(UserLoginRet loginRet) {
        Logger2.debug("YSDK_CG_LOGIN", "loginWithCloudRecord");
        if (!(loginRet instanceof QQUserLoginRet)) {
            Logger2.error("YSDK_CG_LOGIN", "userLoginRet type error");
            loginRet = new QQUserLoginRet();
            loginRet.ret = -1;
            loginRet.flag = 3100;
            this.userListener.OnLoginNotify(loginRet);
        } else {
            loginWithCloudRecordInner((QQUserLoginRet) loginRet);
        }
        //qqmodule对外只处理qqusermoduleloginret，对其他的不处理
    }

    /**
     * Returns the cached record, loading it from the table on first use, and rewrites its ret and
     * flag in place from the expiry times. It never returns null: a null table row makes the
     * toString call throw, and the catch returns a new record with flag 101000.
     */
    private QQUserLoginRet getLocalLoginRet() {
        QQUserLoginRet ret;
        Logger2.debug("YSDK_USER_QQ", "getQQUserLoginRet");
        ret = this.localLoginRet;
        try {
            if (ret == null) {
                Logger2.debug("YSDK.UserModule", "qqUserModule getLoginRecord == null");
                this.localLoginRet = readLoginRetFromDb();

                ret = this.localLoginRet;
                Logger2.debug("YSDK.UserModule", "qqUserModule mLocalLoginRet= " + ret.toString());
            }

            long currentTime = System.currentTimeMillis() / 1000L;
            // The access token must have more than 86400 seconds (one day) left, and the pay token
            // more than 43200 (twelve hours). Example: now 1,000,000 and accessTokenExpire
            // 1,050,000 gives 1,000,000 > 963,600, so the flag becomes 101001.
            if (currentTime > ret.accessTokenExpire - 86400L) {
                Logger2.debug("YSDK.UserModule", "getLoginRecord 2");
                ret.ret = 1;
                ret.flag = 101001;
            }
            else if (currentTime > ret.payTokenExpire - 43200L) {
                Logger2.debug("YSDK.UserModule", "getLoginRecord 3");
                ret.ret = 1;
                ret.flag = 101002;
            }
            else {
                Logger2.debug("YSDK.UserModule", "getLoginRecord 4");
                ret.ret = 0;
                ret.flag = 0;
            }
            Logger2.debug("YSDK_USER_QQ", "getQQUserLoginRet：" + ret.flag);
        }
        catch (Exception e) {
            Logger2.error("YSDK_USER_QQ", "getQQUserLoginRet " + e.getMessage());
            ret = new QQUserLoginRet();
            ret.ret = 1;
            ret.flag = 101000;
            ret.msg = "token empty";
        }

        return ret;
    }

    /**
     * Runs on looper 1. A valid local record starts a RelationQueryTask with its open id and
     * access token; otherwise flag 3100 goes straight to the listener or the UserListener, and
     * ticket 3 is reported.
     */
    private void queryUserInfoInner(UserRelationListener relationListener) {
        Logger2.debug("queryUserInfoAsync");
        UserLoginRet ret = getLocalLoginRet();
        int retCode = ret != null && ret.ret == 0 ?
                0
                : -1;
        if (retCode == 0) {
            // This second call returns the same cached object, graded again.
            QQUserLoginRet localRet = (QQUserLoginRet)getLocalLoginRet();

            RelationQueryState queryState = new RelationQueryState();
            //获取查询用户信息请求的时间戳
            queryState.startTime = System.currentTimeMillis();

            queryState.openId = localRet.open_id;
            queryState.listener = relationListener;

            RelationQueryCallback queryCallback = new RelationQueryCallback(queryState);
            RelationQueryTask queryTask = new RelationQueryTask(localRet.open_id, localRet.accessToken, queryCallback);
            HttpRequestDispatcher.getInstance().enqueue(queryTask);
        } else {
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.info_type = 1;
            relationRet.platform = 1;
            relationRet.ret = 1;
            relationRet.flag = 3100;
            if (relationListener != null) {
                Logger2.debug("notify relation to :" + relationListener.toString());
                relationListener.OnRelationNotify(relationRet);
            } else {
                notifyRelation(relationRet);
            }

            reportUserInfo(3, relationRet.flag, relationRet.msg, ret.open_id, null, System.currentTimeMillis());
        }
    }

    /**
     * Null ids and tokens become empty strings. The tencent API takes a lifetime rather than an
     * expiry, so the stored absolute expiry is turned into seconds left: expiry 1,003,600 at now
     * 1,000,000 passes "3600". Nothing happens while tencent is null.
     */
    private void setTencentToken(String openId, String accessToken, long expiration)
    {
        String tempOpenId = openId == null ? "" : openId;
        String tempAccessToken = accessToken == null ? "" : accessToken;
        if (this.tencent != null) {
            this.tencent.setOpenId(tempOpenId);
            long currentTimestamp = System.currentTimeMillis() / 1000;
            long expirationTimeStamp = expiration - currentTimestamp;
            this.tencent.setAccessToken(tempAccessToken, expirationTimeStamp+"");
        }
    }

    /**
     * Completes a non-auto login that AddictionTimeTracker took over. onResult and onPause finish
     * it as a success, installing the token and saving the record. onStart and onStop fail it with
     * 3103 or 3101 without saving, and onError retries through message 5.
     */
    private class RealNameCallback implements InstructionCallback {
        private LoginRequest requestContext;
        private Map extraMap;

        public RealNameCallback(LoginRequest context, Map extra) {
            requestContext = context;
            extraMap = extra;
        }

        @Override
        public void onResult(AntiAddictRet antRet) {
            QQUserModule.this.setTencentToken(requestContext.loginRet.open_id, requestContext.loginRet.accessToken, requestContext.loginRet.accessTokenExpire);
            QQUserModule.this.saveLoginRet(requestContext.loginRet);
            // The flag is set on the same object that saveLoginRet just cached, so the cached
            // record carries it too.
            this.requestContext.loginRet.hasAddictInstructions = true;
            QQUserModule.this.notifyLoginResult(this.requestContext.loginRet, this.requestContext.loginType);
            QQUserModule.this.reportLogin(this.requestContext.loginType, this.requestContext.loginRet, extraMap, requestContext.timestamp);
        }

        @Override
        public void onError(int errorCode) {
            // The retry runs through dispatchMessage case 5 on looper 1, not on the thread that
            // called onError.
            Message message = new Message();
            message.what = 5;
            message.arg1 = errorCode;
            message.obj = this.requestContext.loginRet;
            QQUserModule.this.messageHandler.sendMessage(message);
        }

        @Override
        public void onPause() {
            // The record is forced to success, with msg "visitor login", before it is installed
            // and saved.
            this.requestContext.loginRet.ret = 0;
            this.requestContext.loginRet.flag = 0;
            this.requestContext.loginRet.msg = "visitor login";
            QQUserModule.this.setTencentToken(this.requestContext.loginRet.open_id, this.requestContext.loginRet.accessToken, this.requestContext.loginRet.accessTokenExpire);
            QQUserModule.this.saveLoginRet(this.requestContext.loginRet);

            QQUserModule.this.notifyLoginResult(this.requestContext.loginRet, requestContext.loginType);
            QQUserModule.this.reportLogin(this.requestContext.loginType, this.requestContext.loginRet, extraMap, requestContext.timestamp);
        }

        @Override
        public void onStart() {
            this.requestContext.loginRet.ret = 1;
            this.requestContext.loginRet.flag = 3103;
            this.requestContext.loginRet.msg = "user need register realname";

            QQUserModule.this.notifyLoginResult(this.requestContext.loginRet, this.requestContext.loginType);
            QQUserModule.this.reportLogin(this.requestContext.loginType, this.requestContext.loginRet, extraMap, requestContext.timestamp);
        }

        @Override
        public void onStop() {
            this.requestContext.loginRet.ret = 1;
            this.requestContext.loginRet.flag = 3101;
            this.requestContext.loginRet.msg = "user not register realname";

            QQUserModule.this.notifyLoginResult(this.requestContext.loginRet, this.requestContext.loginType);
            QQUserModule.this.reportLogin(this.requestContext.loginType, this.requestContext.loginRet, extraMap, requestContext.timestamp);
        }
    }
}
