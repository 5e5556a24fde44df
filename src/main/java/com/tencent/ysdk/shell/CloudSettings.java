/*
 * Fetches remote switch settings for the SDK and reports each request and response as events.
 * pullCloudSettings builds request parameters for one of two scenes and enqueues an HTTP request.
 * Its SwitchResponseListener stores a usable config and then hands the result to
 * handleSwitchResponse for reporting. Scene 0 also hashes the native library and runs the wake-up
 * step. Scene 1 is started by the login listener that the constructor registers, after a
 * successful login. The singleton computes the library search directories once, at construction,
 * and getSoMd5 falls back to them.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppLifecycleHandler;
import com.tencent.ysdk.shell.framework.YsdkCore;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSettings implements ICloudSettingApi {
   /**
    * volatile so the double-checked locking in getInstance hands other threads a fully constructed
    * instance.
    */
   private static volatile CloudSettings instance = null;
   /**
    * Directories from java.library.path, each ending in a slash, or null when the property is
    * absent.
    */
   private final String[] libraryPaths;

   private CloudSettings() {
      this.libraryPaths = findLibraryPaths();
      // The listener is registered as soon as the singleton exists, so each later qualifying login
      // pulls scene 1 settings.
      UserApi.addInnerListener(new CloudSettings.CloudLoginListener());
   }

   public static CloudSettings getInstance() {
      // The first check skips the lock once the instance exists; the second check, inside the
      // lock, stops two threads from both constructing one.
      if (instance == null) {
         synchronized(CloudSettings.class) {
            if (instance == null) {
               instance = new CloudSettings();
            }
         }
      }

      return instance;
   }

   /**
    * Turns a response into a YSDK_Switch_Receive event. A null result gives code -1 plus a
    * response-null error code, ret 0 gives code 0 plus the switch details, and any other ret gives
    * -1 with that ret as request_status.
    */
   private void handleSwitchResponse(ConfigResult configResult) {
      UserLoginRet loginRet = new UserLoginRet();
      // Supplies the platform and open id that the event carries.
      UserApi.getInstance().fillLoginRecord(loginRet);
      Map<String, String> extra = new HashMap();
      String msg = "";
      int errorCode = 0;
      ReportType type = ReportType.Default;
      if (configResult == null) {
         errorCode = -1;
         extra.put("request_status", String.valueOf(-1));
         extra.put("error_code", String.valueOf(IconErrorCode.Code.PULL_CONFIG_RESPONSE_NULL.getValue()));
         msg = "pull switch response";
         type = ReportType.Default;
      } else if (configResult.ret == 0) {
         extra.put("request_status", String.valueOf(0));
         errorCode = 0;
         msg = "pull switch response succ";
         this.putSwitchInfo(extra, configResult.sdkConf);
         type = ReportType.Default;
      } else {
         errorCode = -1;
         extra.put("request_status", String.valueOf(configResult.ret));
         msg = "pull switch response fail";
         type = ReportType.Default;
      }

      EventReporter2.reportEventWithTarget("YSDK_Switch_Receive", errorCode, msg, loginRet.platform, loginRet.open_id, extra, System.currentTimeMillis(), true, type, "");
   }

   /**
    * Adds the raw config string and the icon switch as "1" or "0"; an empty config adds nothing. A
    * null bundle is replaced by a local map, which is not returned to the caller.
    */
   private void putSwitchInfo(Map<String, String> bundle, String sdkConfig) {
      if (TextUtils.isEmpty(sdkConfig)) {
         return;
      }

      if (bundle == null) {
         bundle = new HashMap();
      }

      try {
         Logger2.info("YSDK Settings", "configInfo = " + sdkConfig);
         bundle.put("switch_status", sdkConfig);
         // The icon switch comes from SwitchConfig, not from the sdkConfig string, and defaults to
         // off.
         boolean iconSwitch = SwitchConfig.getBoolean("YSDK_ICON_SWITCH", false);
         bundle.put("icon_switch_status", iconSwitch ? "1" : "0");
      } catch (Exception e) {
         Logger2.error("YSDK Settings", e.getLocalizedMessage());
      }
   }

   /**
    * Splits the search path on ':' and adds a trailing slash, because getSoMd5 appends the library
    * name directly; for example "/a:/b/" becomes "/a/" and "/b/".
    */
   private static String[] findLibraryPaths() {
      String pathString = System.getProperty("java.library.path");
      if (pathString == null) {
         return null;
      }

      String[] paths = pathString.split(":");

      for(int i = 0; i < paths.length; ++i) {
         if (!paths[i].endsWith("/")) {
            paths[i] = paths[i] + "/";
         }
      }

      return paths;
   }

   /**
    * Collects the wake-up switches and the stored history of the last wake into a WakeUpParameter
    * and passes it to WakeUpManager. Unless configured, waking stays off (it needs
    * YSDK_WAKE_SWITCH == 1), with counts of 3.
    */
   private void pullCloudSettingsAfterStart() {
      String packageName;
      int wakeUpTimes;
      int wakeUpInterval;
      Logger2.info("YSDK Settings", "pullCloudSettingsAfterStart");
      boolean wakeAble = SwitchConfig.getInt("YSDK_WAKE_SWITCH", 0) == 1;
      wakeUpTimes = SwitchConfig.getInt("YSDK_WAKE_TIMES", 3);
      wakeUpInterval = SwitchConfig.getInt("YSDK_WAKE_RETRY_TIMES", 3);
      // The minimum version defaults to Long.MAX_VALUE, both when the switch is absent and when
      // its text fails to parse.
      long mininumVersionCodeRequired = ErrorMessages.parseLongOrDefault(SwitchConfig.getString("YSDK_WAKE_YYB_MIN_VER", Long.toString(Long.MAX_VALUE)), Long.MAX_VALUE);
      // The casts assume the store returns a Long and an Integer for these keys; any other type
      // throws ClassCastException here.
      long lastWakeTimeInterval = ((Long) DebugConfigStore.get("KEY_LAST_WAKE_TIME_STAMP", 0L));
      int lastWakeCount = ((Integer)DebugConfigStore.get("KEY_LAST_WAKE_COUNT", 0));
      packageName = "com.tencent.android.qqdownloader";
      PackageInfo packageInfo = PackageUtils3.getPackageInfo2(YsdkCore.getInstance().getAppContext(), packageName);
      WakeUpInfo wakeUpInfo = new WakeUpInfo(lastWakeTimeInterval, lastWakeCount);
      WakeUpParameter wakeUpParameter = new WakeUpParameter(wakeAble, wakeUpTimes, wakeUpInterval, mininumVersionCodeRequired, packageInfo, wakeUpInfo);
      WakeUpManager.getInstance().wakeUp(wakeUpParameter);
   }

   /**
    * Emits YSDK_Switch_Request with code 0 and no extra map, then lets the lifecycle handler
    * report the first activation.
    */
   private void reportSwitchRequest() {
      UserLoginRet loginRet = new UserLoginRet();
      UserApi.getInstance().fillLoginRecord(loginRet);

      String msg = "pull switch request";
      EventReporter2.reportEventWithTarget("YSDK_Switch_Request", 0, msg, loginRet.platform, loginRet.open_id, null, System.currentTimeMillis(),  true, ReportType.Default, "");
      AppLifecycleHandler.reportFirstActive();
   }

   /**
    * Request type 0 sends device and build details; type 1 sends the logged-in user. Any other
    * value returns without sending or reporting anything.
    */
   public void pullCloudSettings(int requestType) {
      Logger2.info("YSDK Settings", "pullCloudSettings：" + requestType);
      CloudRequestParams config = new CloudRequestParams();
      config.appId = YsdkCore.getInstance().getQqAppId();
      switch (requestType) {
         case 0:
            config.scene = 0;
            // Hashes the library synchronously, on the caller's thread, before the request is
            // built.
            config.soMd5 = getSoMd5();
            config.hostUrl = YsdkCore.getInstance().getHostUrl();
            config.model = DisplayUtils.getDeviceModel();
            StatHelper.getSdkChannel();
            int densityDpi =  YsdkCore.getInstance().getAppContext().getResources().getDisplayMetrics().densityDpi;
            config.screenDensity = String.valueOf(densityDpi);
            config.manufacturer =  Build.MANUFACTURER;
            config.version = YsdkCore.getInstance().getVersion();
            config.channel = YsdkCore.getInstance().getChannel();
            config.loginType = YsdkCore.getInstance().getLoginType();
            config.netType = NetUtil.getNetworkType(YsdkCore.getInstance().getAppContext());
            SwitchResponseListener listener = new SwitchResponseListener(config);
            CloudSettingsRequest request = new CloudSettingsRequest(config, listener);
            HttpRequestDispatcher.getInstance().enqueue(request);
            // Runs as soon as the request is enqueued, without waiting for its response, so it
            // reads the switch values held at that moment.
            this.pullCloudSettingsAfterStart();
            break;
         case 1:
            config.scene = 1;
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            // Only a login record whose flag is 0 is used; otherwise nothing is requested and no
            // request event is sent.
            if (loginRet.flag != 0) {
               return;
            }

            config.openId = loginRet.open_id;
            config.platform = loginRet.platform;
            config.regChannelId = loginRet.getRegChannel();
            SwitchResponseListener listener2 = new SwitchResponseListener(config);
            CloudSettingsRequest request2 = new CloudSettingsRequest(config, listener2);
            HttpRequestDispatcher.getInstance().enqueue(request2);
            break;
         default:
            return;
      }

      // Reached only on the two paths that enqueued a request.
      this.reportSwitchRequest();
   }

   /**
    * Tries three places in turn and hashes the first file found: the app's native library
    * directory plus the mapped name (such as libYSDK.so), then the class loader's findLibrary,
    * then each java.library.path directory. It returns "" when no file exists.
    */
   public String getSoMd5() {
      Logger2.info("YSDK Settings", "getSoMd5");
      String libPath = "";

      try {
         // nativeLibraryDir is read only on API levels above 8; older levels fall through to the
         // class-loader lookup.
         if (Build.VERSION.SDK_INT > 8) {
            libPath = YsdkCore.getInstance().getAppContext().getApplicationInfo().nativeLibraryDir;
         } else {
            libPath = "";
         }
      } catch (Exception e) {
         e.printStackTrace();
         libPath = "";
      }

      String libPath_ = null;
      if (libPath == null || libPath.equals("")) {
         // Only an app's PathClassLoader can look the library up (a JVM host's loader can't).
         ClassLoader classLoader = YsdkCore.getInstance().getCurrentActivity().getClassLoader();
         if (classLoader instanceof PathClassLoader) {
            libPath_ = ((PathClassLoader) classLoader).findLibrary("YSDK");
         }
      } else {
         libPath_ = libPath + "/" + System.mapLibraryName("YSDK");
      }

      // findLibrary gives null when the library isn't packaged
      File soFile = new File(libPath_ == null ? "" : libPath_);
      Logger2.info("YSDK Settings", soFile.exists());
      if (!soFile.exists()) {
         String libName = System.mapLibraryName("YSDK");
         Logger2.info("YSDK Settings", libName.toString());
         List<String> paths = new ArrayList();
         String[] soPathsArray = this.libraryPaths;
         int len = soPathsArray.length;

         // Probes the directories in order and stops at the first file that exists, so earlier
         // entries win.
         for(int i = 0; i < len; ++i) {
            String libraryPath = soPathsArray[i];
            String path = libraryPath + libName;
            paths.add(path);
            File tmpFile = new File(path);
            if (tmpFile.exists()) {
               soFile = new File(path);
               break;
            }
         }
      }

      Logger2.info("YSDK Settings", soFile.toString());
      String md5 = "";
      if (soFile.exists()) {
         md5 = UrlHasher.hashFile(soFile);
      }

      Logger2.info("YSDK Settings", md5);
      return md5;
   }

   /**
    * Pulls scene 1 settings only when the login both succeeded (ret 0) and has flag 0.
    */
   private class CloudLoginListener implements LoginNotifyListener {
      private CloudLoginListener() {
      }

      @Override
      public void OnLoginNotify(UserLoginRet loginRet) {
         if (loginRet.ret == 0 && loginRet.flag == 0) {
            CloudSettings.this.pullCloudSettings(1);
         }

      }
   }

   /**
    * Keeps the request parameters so the response can be tied back to the scene, platform and open
    * id that were sent.
    */
   private class SwitchResponseListener implements ResultCallback2 {
      private CloudRequestParams config = null;

      public SwitchResponseListener(CloudRequestParams config) {
         this.config = config;
      }

      public void onResponse(ConfigResult configResult) {
         Logger2.info( configResult.toString());
         // The config is saved only when ret is 0 and sdkConf is non-empty; the login identity
         // from the request is saved just before it.
         if (configResult.ret == 0 && !StringUtils.isEmpty(configResult.sdkConf)) {
            Logger2.info("YSDK Settings", "parse config");
            SdkConfigStore.getInstance().saveLoginInfo(this.config.platform, this.config.openId);
            SdkConfigStore.getInstance().saveConfig(configResult.sdkConf);
         }

         Map<String, String> report = new HashMap();
         report.put("scene", String.valueOf(this.config.scene));
         UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
         int platform = 0;
         String openId = "";
         // Prefers the current valid login; otherwise it takes the platform sent with the request
         // and leaves the open id empty.
         if (loginRet.flag == 0) {
            platform = loginRet.platform;
            openId = loginRet.open_id;
         } else {
            platform = this.config.platform;
         }

         // Each response therefore yields two events: this YSDK_CLOUD event and the
         // YSDK_Switch_Receive event sent by handleSwitchResponse.
         EventReporter2.reportEvent("YSDK_CLOUD", configResult.errorCode, configResult.errorMsg, platform, openId, report, System.currentTimeMillis(), false);
         CloudSettings.this.handleSwitchResponse(configResult);
      }

      /**
       * The cast throws ClassCastException for any object that is not a ConfigResult.
       */
      @Override
      public void onResponse(Object o) {
         onResponse((ConfigResult) o);
      }
   }
}
