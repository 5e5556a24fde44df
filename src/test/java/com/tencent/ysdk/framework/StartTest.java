/*
 * Robolectric tests that start the SDK once against a local stub server and check what its start
 * area answers: init and cloud settings, config refreshes, the daily wake-up limit, main-Activity
 * override, version and channel, MAC reporting, activity-result routing, platform detection,
 * dynamic invoke, config-file reads and the plugin host-version range. The static activity and
 * switchAfterInit hold the started state across tests, so every test calls start() first and only
 * the first call does the work. awaitSwitch polls SwitchConfig while idling the main looper,
 * because config answers arrive asynchronously. Tests change the stub server's
 * ConfigPaths.SWITCHES and read UserPaths.received to steer and observe the SDK.
 */
package com.tencent.ysdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginFileInfoBuilder;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.ModuleManager;
import com.tencent.ysdk.shell.SwitchConfig;
import com.tencent.ysdk.shell.UiTestHost;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.WebTestHost;
import com.tencent.ysdk.stub.server.ConfigPaths;
import com.tencent.ysdk.stub.server.StubServer;
import com.tencent.ysdk.stub.server.UserPaths;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The start of the SDK (provider, YSDKApi.init) and the calls of YSDKApi that the start area
 * answers. The SDK lives in singletons, as in one app process: it starts once per test class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Null until the first start(), and also the flag that keeps start() from running its setup
     * twice, whatever order the tests run in.
     */
    private static Activity activity;
    // the cloud switch as the SDK had it right after init (a later test's app has fresh storage)
    private static String switchAfterInit;

    /**
     * The app starts as Android starts it (the provider, then an Activity) and calls init, once:
     * the SDK lives in singletons, as in one app process.
     */
    private static Activity start() throws Exception {
        if (activity == null) {
            // Put on the stub server before it starts and before init, so the very first config
            // answer the SDK fetches already carries "cloud".
            ConfigPaths.SWITCHES.put("YSDK_START_TEST_SWITCH", "cloud");
            StubServer.start();
            Robolectric.setupContentProvider(YSDKInitProvider.class);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            YSDKApi.init();
            // Captured here because the config fetch from init finishes later on another path;
            // reading it now is the only way to see init's own result.
            switchAfterInit = awaitSwitch("YSDK_START_TEST_SWITCH", "cloud");
        }
        return activity;
    }

    /**
     * Polls up to 100 rounds of 100 ms, about 10 s, idling the main looper each round so posted
     * work runs. It returns the last value read, so on timeout the caller's assert shows what the
     * SDK actually holds. If expected is "", the loop never runs and "" comes back unread.
     */
    private static String awaitSwitch(String key, String expected) throws Exception {
        String value = "";
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            value = SwitchConfig.getString(key, "");
        }
        return value;
    }

    @Test
    public void initStartsTheSdkFromTheProviderAndAppliesCloudSettings() throws Exception {
        start();
        assertTrue(YsdkCore.getInstance().isInitialized());
        assertNotNull(ModuleManager.getInstance().getModule("user"));
        assertEquals("cloud", switchAfterInit);
    }

    @Test
    public void sendConfigRequestFetchesTheServersCurrentSettings() throws Exception {
        start();
        // Changed after init, so only a new request can bring "refreshed" into SwitchConfig.
        ConfigPaths.SWITCHES.put("YSDK_START_TEST_SWITCH", "refreshed");
        YSDKApi.sendConfigRequest();
        assertEquals("refreshed", awaitSwitch("YSDK_START_TEST_SWITCH", "refreshed"));
    }

    @Test
    public void configRequestWakesYybUpToTheDailyTimesAgainOnANewDay() throws Exception {
        start();
        PackageInfo yyb = new PackageInfo();
        yyb.packageName = "com.tencent.android.qqdownloader";
        yyb.setLongVersionCode(100);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(yyb);
        ConfigPaths.SWITCHES.put("YSDK_WAKE_SWITCH", "1");
        ConfigPaths.SWITCHES.put("YSDK_WAKE_YYB_MIN_VER", "1");
        YSDKApi.sendConfigRequest();
        // Waiting for this switch shows the server's answer was applied before the wake counters
        // below are set.
        assertEquals("1", awaitSwitch("YSDK_WAKE_YYB_MIN_VER", "1"));
        // yesterday's wake-ups used up that day's 3 (YSDK_WAKE_TIMES' default)
        DebugConfigStore.putLong("KEY_LAST_WAKE_TIME_STAMP", System.currentTimeMillis() - 86400000L);
        // A full count dated 24 hours back: if the counter resets on a new day, today's wake-ups
        // start again from zero.
        DebugConfigStore.putInt("KEY_LAST_WAKE_COUNT", 3);
        // Cleared so only broadcasts sent by the loop below are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Four requests, one more than the daily 3, so a missing cap would show as a fourth
        // broadcast.
        for (int i = 0; i < 4; i++) {
            YSDKApi.sendConfigRequest();
        }
        Callable<Long> wakeUps = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> sent.getAction().endsWith(".action.WAKE_UP")).count();
        assertTrue(UiTestHost.waitFor(() -> wakeUps.call() >= 3));
        // Extra time for a late fourth broadcast to appear before asserting exactly 3.
        Thread.sleep(500);
        assertEquals(3L, (long) wakeUps.call());
    }

    @Test
    public void setMainActivityReplacesTheManifestsMainActivity() throws Exception {
        Activity act = start();
        YsdkCore core = YsdkCore.getInstance();
        // the host's MAIN_ACTIVITY meta-data names its game Activity, not this one
        assertFalse(core.isMainActivity(act));
        // Overrides with this Activity's class name, after which the same Activity counts as main.
        YSDKApi.setMainActivity(act.getClass().getName());
        assertTrue(core.isMainActivity(act));
    }

    @Test
    public void versionEnvironmentAndChannelsAnswerThroughTheDispatch() throws Exception {
        start();
        assertEquals(YsdkCore.getInstance().getVersion(), YSDKApi.getVersion());
        assertFalse(YSDKApi.isCloudEnv());
        // the APK carries no channel comment: the default channel
        assertEquals("00000000", YSDKApi.getChannelId());
        // Only checked for presence, since the test fixes no register channel.
        assertNotNull(YSDKApi.getRegisterChannelId());
    }

    @Test
    public void sensitivePermissionSwitchDecidesWhetherTheMacIsSent() throws Exception {
        start();
        // A fixed MAC set as the Wi-Fi connection info, so the login request's mac parameter can
        // be compared with it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Runs off, then on: each round clears the stub server's record, logs in as guest, waits
        // for the request, and logs out so the next round sends a fresh login. Off must send an
        // empty mac, on the exact address.
        for (boolean allowed : new boolean[] {false, true}) {
            YSDKApi.setSensitivePermissionSwitchStatus(allowed);
            UserPaths.received.clear();
            YSDKApi.login(ePlatform.Guest);
            assertTrue(UiTestHost.waitFor(() -> !UserPaths.received.isEmpty()));
            assertEquals(allowed ? "0a:1b:2c:3d:4e:5f" : "", UserPaths.received.get(0).param("mac"));
            YSDKApi.logout();
        }
    }

    @Test
    public void onActivityResultReachesTheCoreUserAndShare() throws Exception {
        start();
        // Copy-on-write because the listeners may add entries from other threads while the test
        // reads the list.
        final List<String> heard = new CopyOnWriteArrayList<String>();
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                heard.add("login " + ret.flag);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
        // The share API is fetched through the dynamic dispatch by method name and cast to its
        // interface.
        IShareApi share = (IShareApi) YSDKDynamicUtil.invoke("getShareApiInstance");
        share.regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
            }

            @Override
            public void onError(ShareRet ret) {
            }

            @Override
            public void onCancel(ShareRet ret) {
                heard.add("share cancel " + ret.shareType);
            }
        });
        // The Bundle reference before sharing; await until a different one appears, meaning the
        // share reached the Tencent API before any result is fed in.
        Bundle lastShare = Tencent.getLastShareParams();
        share.shareURLToQQFriend("title", "summary", "http://127.0.0.1/game", "", "ext");
        WebTestHost.await(() -> Tencent.getLastShareParams() != lastShare);
        // Cleared so that an "onActivityResult" log under YSDK_DOCTOR can only come from the two
        // calls below.
        ShadowLog.clear();
        // this Activity doesn't hand results on: the test does it as a game's Activity would, with
        // QQ's answers of a user who backed out of the sign-in (11101) and of the share (10103)
        YSDKApi.onActivityResult(11101, Activity.RESULT_CANCELED, new Intent());
        YSDKApi.onActivityResult(10103, Activity.RESULT_CANCELED, new Intent());
        boolean reached = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_DOCTOR")) {
            reached |= "onActivityResult".equals(item.msg);
        }
        assertTrue(reached);
        // The cancelled sign-in must reach the user listener as flag 1001 and the share callback
        // as a cancel of QQFriendURL.
        WebTestHost.await(() -> heard.contains("login 1001") && heard.contains("share cancel QQFriendURL"));
    }

    @Test
    public void platformAppIsSeenOnlyOnceInstalled() throws Exception {
        start();
        // Before the package exists both answers are negative: false and an empty version string.
        assertFalse(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("", YSDKApi.getPlatformAppVersion(ePlatform.QQ));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "9.0.8";
        // Installed after the first checks, so the later answers show the earlier negative result
        // was not kept.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        assertTrue(YSDKApi.isPlatformInstalled(ePlatform.QQ));
        assertEquals("9.0.8", YSDKApi.getPlatformAppVersion(ePlatform.QQ));
    }

    @Test
    public void invokeOfAMissingMethodGivesNullWithoutThrowing() throws Exception {
        start();
        // An unknown method name, even with an argument, yields null from invoke.
        assertNull(YSDKDynamicUtil.invoke("noSuchApi", "x"));
    }

    @Test
    public void configFileReadGivesAnEmptyStringForAMissingKey() throws Exception {
        start();
        // jOOR's Reflect calls readConfigFromFile by name on the core instance.
        Reflect core = Reflect.on(YsdkCore.getInstance());
        assertEquals("1000001", core.call("readConfigFromFile", "ysdkconf.ini", "QQ_APP_ID", "").<String>get());
        // The passed default "dflt" is not returned: a missing key gives "".
        assertEquals("", core.call("readConfigFromFile", "ysdkconf.ini", "NO_SUCH_KEY", "dflt").<String>get());
    }

    @Test
    public void pluginLoadsOnlyInsideItsHostVersionRange() throws Exception {
        start();
        Context ctx = RuntimeEnvironment.getApplication();
        // A minimal zip with a three-byte classes.dex entry, enough to stand as a plugin file for
        // the version check.
        File apk = new File(ctx.getFilesDir(), "plugin.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[] {1, 2, 3});
        zip.close();
        // inRange sets min and max to the host version; tooNew spans host+1 to host+2, so with a
        // host of 5 the range is 6..7 and excludes it.
        int host = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;
        PluginFileInfo inRange = new PluginFileInfoBuilder().setMaxHostVersion(host).setMinHostVersion(host)
                .setPluginVersion(2).setFilePath(apk.getPath()).build();
        PluginFileInfo tooNew = new PluginFileInfoBuilder().setMaxHostVersion(host + 2).setMinHostVersion(host + 1)
                .setPluginVersion(2).setFilePath(apk.getPath()).build();
        // The out-of-range plugin is refused with false before the in-range one loads with true.
        assertFalse(PluginManager.getInstance().loadPlugin(ctx, tooNew, false));
        assertTrue(PluginManager.getInstance().loadPlugin(ctx, inRange, false));
    }
}
