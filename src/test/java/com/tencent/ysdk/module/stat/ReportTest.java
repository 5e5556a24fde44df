/*
 * Tests the statistics side of the SDK. It covers game events and role info sent through YSDKApi,
 * the SDK's own events, crash extras from the game's listener, device ids, delayed reports and
 * stored CGI reports. Events are read back from the list BeaconReport records; event() polls it
 * for the newest event with a given code. start() runs first in every test. It sets ANDROID_ID
 * each time, but starts and logs in the game only on the first call, because game is static.
 */
package com.tencent.ysdk.module.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.tencent.qmsp.oaid2.VendorManager;
import com.tencent.ydk.qimei.sdk.Qimei;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.dynamic.YSDKDynamicUtil;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.BundleData;
import com.tencent.ysdk.shell.DebugConfigStore;
import com.tencent.ysdk.shell.DisplayUtils;
import com.tencent.ysdk.shell.ModuleManager;
import com.tencent.ysdk.shell.ReportTableModel;
import com.tencent.ysdk.shell.UiTestHost;
import com.tencent.ysdk.shell.framework.YsdkCore;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Reports, the crash listener and the device facts, through YSDKApi of the example game. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Shared by all tests and null only until the first start() call.
     */
    private static Activity game;
    // the OAID as the SDK had it right after the first login (a later test's app is a new one)
    private static String oaidAfterLogin;

    /**
     * ANDROID_ID is written before the null check, so every test's application has it, not only
     * the first one.
     */
    private static void start() throws Exception {
        // the device's id, which a device has and Robolectric's doesn't
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3c7e1f9b2d4c60");
        if (game == null) {
            game = UiTestHost.startAndLogin();
            // The login must succeed, but the OAID wait is not asserted, so oaidAfterLogin stays
            // empty if no OAID arrives.
            assertTrue(UiTestHost.waitFor(() -> YSDKApi.getLoginRecord().ret == 0));
            // the OAID is asked for once the first login succeeded
            UiTestHost.waitFor(() -> !YSDKApi.getOAID().isEmpty());
            oaidAfterLogin = YSDKApi.getOAID();
        }
    }

    /** The last event of that code the analytics SDK was given, waiting for it a while. */
    private static Map<String, String> event(String code) throws Exception {
        // A one-element array lets the lambda hand out its find. The scan runs newest first, so
        // the last event with the code wins. waitFor's result is ignored; assertNotNull names the
        // missing code.
        Map<String, String>[] found = new Map[1];
        UiTestHost.waitFor(() -> {
            List<BeaconReport.Event> events = BeaconReport.getInstance().getEvents();
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).code.equals(code)) {
                    found[0] = events.get(i).params;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no event " + code, found[0]);
        return found[0];
    }

    @Test
    public void reportEventReachesTheAnalyticsSdkWithTheCommonParams() throws Exception {
        start();
        HashMap<String, String> data = new HashMap<>();
        data.put("stage", "boss");
        // Passing true as the third argument shows up as real_time "1".
        YSDKApi.reportEvent("game_stage_clear", data, true);
        Map<String, String> event = event("game_stage_clear");
        assertEquals("boss", event.get("stage"));
        assertEquals("1", event.get("real_time"));
        // Besides the game's own key, the event carries the common params: SDK version, login type
        // and id, and package name.
        assertEquals(YsdkCore.getInstance().getVersion(), event.get("sdk_version"));
        assertEquals("qq", event.get("login_type"));
        assertEquals(YSDKApi.getLoginRecord().open_id, event.get("login_id"));
        assertEquals(game.getPackageName(), event.get("package_name"));
    }

    @Test
    public void roleInfoEventCarriesEachValueInTheSlotTheGameGaveIt() throws Exception {
        start();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("guild", "north");
        // the slots as UserApi.reportRoleInfo names them: zone id and name, role id and name,
        // role created, role level, level changed
        YSDKApi.reportGameRoleInfo("z1", "Zone One", "r7", "Hero", 1000L, 12L, 2000L, extra);
        Map<String, String> event = event("YSDK_User_Role_Info");
        assertEquals("z1", event.get("zoneId"));
        assertEquals("Zone One", event.get("zoneName"));
        assertEquals("r7", event.get("roleId"));
        assertEquals("Hero", event.get("roleName"));
        assertEquals("1000", event.get("roleCTime"));
        assertEquals("12", event.get("roleLevel"));
        assertEquals("2000", event.get("roleLevelMTime"));
        assertEquals("north", event.get("guild"));
    }

    @Test
    public void sdkOwnEventsReachTheStatModule() throws Exception {
        start();
        CopyOnWriteArrayList<PayRet> pays = new CopyOnWriteArrayList<>();
        // A recharge while logged in makes the SDK report a pay event; its answer is awaited
        // before the events are read.
        YSDKApi.recharge("1", "60", false, null, "ext", pays::add);
        UiTestHost.waitFor(() -> !pays.isEmpty());
        // Each event() call waits on its own, so these events may arrive in any order.
        assertEquals("cold", event("YSDK_System_Launch").get("launchType"));
        assertEquals(Build.MODEL, event("YSDK_DEVICE_REPORT").get("model"));
        assertEquals("1", event("YSDK_User_Login_Success").get("result"));
        Map<String, String> request = event("ysdkHttpRequest");
        assertEquals("200", request.get("statusCode"));
        assertNotNull(request.get("cost_time"));
        assertEquals("60", event("YSDK_Pay_ReCharge").get("saveValue"));
    }

    @Test
    public void crashModuleAsksTheGamesListenerForItsExtras() throws Exception {
        start();
        YSDKApi.setBuglyListener(new BuglyListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                return "level 3 boss";
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[] {1, 2};
            }
        });
        // The uncaught exception ends the named thread; join returns after it has terminated, and
        // the uncaught handler runs before termination.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("game crashed");
        }, "game-thread");
        crashing.start();
        crashing.join();
        Map<String, String> event = event("YSDK_CRASH");
        assertEquals("level 3 boss", event.get("ext_message"));
        // The bytes {1, 2} appear as two hex digits each, "0102".
        assertEquals("0102", event.get("ext_data"));
        assertEquals("game-thread", event.get("thread"));
        assertTrue(event.get("stack").contains("game crashed"));
    }

    @Test
    public void deviceIdsAndModelComeFromTheIdSdksAndBuild() throws Exception {
        start();
        // The SDK's ids must equal what the id SDKs give for the same context.
        Qimei qimei = Qimei.of(game.getApplicationContext());
        assertEquals(qimei.getQimei16(), YSDKApi.getQImei());
        assertEquals(qimei.getQimei36(), YSDKApi.getQImei36());
        assertEquals(Build.MODEL, YSDKApi.getDeviceModel());
        String[] expected = new String[1];
        // The OAID is fetched straight from VendorManager and compared with the value the SDK held
        // after the first login.
        new VendorManager().getVendorInfo(game, (supported, error, oaid) -> expected[0] = oaid);
        UiTestHost.waitFor(() -> expected[0] != null);
        assertEquals(expected[0], oaidAfterLogin);
    }

    @Test
    public void oaidIsNotAskedForWhenItsCollectionIsSwitchedOff() throws Exception {
        start();
        System.setProperty("ysdk.YSDK_COLLECTION_OAID", "0");
        try {
            // Clears the OAID held in memory and in the debug store, so a value fetched earlier
            // cannot make the check pass.
            DisplayUtils.oaid = "";
            DebugConfigStore.removeValue("key_device_oaid");
            DisplayUtils.init(game.getApplication());
            // Half a second of idling gives an OAID request time to land; the OAID must still be
            // empty afterwards.
            UiTestHost.idle(500);
            assertEquals("", YSDKApi.getOAID());
        } finally {
            // Cleared in finally so the switch never reaches later tests, even when the assertion
            // fails.
            System.clearProperty("ysdk.YSDK_COLLECTION_OAID");
        }
    }

    @Test
    public void delayedReportRunsOnceTheSdkHasStarted() throws Exception {
        start();
        // The API is fetched by method name through the dynamic util and cast to its interface.
        IDelayReportApi api = (IDelayReportApi) YSDKDynamicUtil.invoke("getDelayReportApiInstance");
        boolean[] ran = new boolean[1];
        api.addDelayReport(new DelayReport(() -> ran[0] = true));
        assertTrue(UiTestHost.waitFor(() -> ran[0]));
    }

    /**
     * A minimal CGI report bundle holding only an app id and a command id.
     */
    private static BundleData cgiReport(String commandId) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", "YOUR_REPORT_APP_ID");
        bundle.putString("commandid", commandId);
        return new BundleData(bundle);
    }

    @Test
    public void cgiReportsThatCouldNotBeSentAreStoredForTheNextSend() throws Exception {
        start();
        // Drops stored CGI rows so the counts below start at zero.
        ReportTableModel.deleteReports("report_cgi");
        // Reflect reaches the report module's private item list and methods.
        Reflect module = Reflect.on(ModuleManager.getInstance().getModule("report"));
        List<Object> items = module.get("reportItems");
        items.add(cgiReport("auth"));
        // the report host can't be reached: after its third try the module stores the rows
        module.call("sendReport");
        // The wait ends only when the pending list is drained and exactly one row is stored.
        assertTrue(UiTestHost.waitFor(() -> items.isEmpty() && ReportTableModel.loadReports("report_cgi").size() == 1));
        // the next send takes the stored rows along
        items.add(cgiReport("pay"));
        // The expected bundle holds the stored command "auth" under key "0_3".
        Bundle sent = module.call("buildCgiBundle").get();
        assertEquals("auth", sent.getString("0_3"));
    }

    @Test
    public void cgiStoreKeepsAtMostTwentyRows() throws Exception {
        start();
        ReportTableModel.deleteReports("report_cgi");
        List<BundleData> reports = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            reports.add(cgiReport("cmd" + i));
        }
        // 25 reports are saved, and the load is expected to return the first twenty, cmd0 to
        // cmd19, in order.
        ReportTableModel.saveReports("report_cgi", reports);
        List<?> stored = ReportTableModel.loadReports("report_cgi");
        assertEquals(20, stored.size());
        assertEquals("cmd19", ((BundleData) stored.get(19)).values.get("commandid"));
    }
}
