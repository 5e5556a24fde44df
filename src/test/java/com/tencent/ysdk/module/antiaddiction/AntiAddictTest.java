/*
 * Runs the anti-addiction flow against a local stub server: each test logs in, starts or ends game
 * timing through YSDKApi or AddictionTimeTracker, then checks the requests recorded in
 * PayPaths.received and the notices that reached the listeners. Server answers are steered per
 * test through the system property ysdk.stub.playLimitSeconds and the PayPaths.certifications map.
 * Replies arrive on other threads, so results are collected in copy-on-write lists and the tests
 * wait for them with waitUntil instead of asserting at once.
 */
package com.tencent.ysdk.module.antiaddiction;

import static com.tencent.ysdk.module.pay.PayTest.loginQq;
import static com.tencent.ysdk.module.pay.PayTest.waitUntil;
import static com.tencent.ysdk.module.pay.PayTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.AddictionTimeTracker;
import com.tencent.ysdk.shell.BackgroundTaskManager;
import com.tencent.ysdk.shell.InstructionCallback;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.floatingwindow.AntiAddictionDialog;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowserManager;
import com.tencent.ysdk.stub.server.PayPaths;
import com.tencent.ysdk.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * In PAUSED looper mode, tasks posted to the main thread run only when the main looper is idled,
 * as the settling loop in certificationWithoutLoginGivesTheServerError does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AntiAddictTest {
    /**
     * These lists are written from SDK callback threads while the test thread polls them, which is
     * why they are copy-on-write.
     */
    private final List<AntiAddictRet> timeLimits = new CopyOnWriteArrayList<>();
    private final List<AntiAddictRet> loginLimits = new CopyOnWriteArrayList<>();
    /**
     * Labels recorded by loginCallback, in call order, so a test can assert which instruction
     * callbacks fired and in what sequence.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Each method records one label: onStart realName, onStop notRealName, onPause visitor,
     * onError finish, onResult limit.
     */
    private final InstructionCallback loginCallback = new InstructionCallback() {
        @Override
        public void onStart() {
            calls.add("realName");
        }

        @Override
        public void onStop() {
            calls.add("notRealName");
        }

        @Override
        public void onPause() {
            calls.add("visitor");
        }

        @Override
        public void onError(int visitorSwitch) {
            calls.add("finish");
        }

        @Override
        public void onResult(AntiAddictRet ret) {
            calls.add("limit");
        }
    };

    @Before
    public void setUp() {
        // Clearing the shared request log lets index-based checks such as received.get(1) count
        // only this test's requests.
        StubServer.start();
        PayPaths.received.clear();
        // Runs the SDK's init provider and brings a GameActivity up to resumed before any API
        // call.
        Robolectric.setupContentProvider(YSDKInitProvider.class);
        Robolectric.buildActivity(GameActivity.class).setup();
        // A new listener is registered each test, so notices land in this test's fresh lists.
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                loginLimits.add(ret);
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                timeLimits.add(ret);
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // When ending succeeds, the end report (factType 13) is awaited so it cannot reach the
        // server after the next setUp has cleared the log.
        boolean ended = YSDKApi.setAntiAddictGameEnd();
        YSDKApi.logout();
        if (ended) {
            waitUntil(() -> factTypes().contains("13"));
        }
        // Removes the zero play limit so it does not carry into later tests.
        System.clearProperty("ysdk.stub.playLimitSeconds");
    }

    /**
     * The factType values of /hope/judgeTiming requests, in the order the stub received them.
     */
    static List<String> factTypes() {
        return PayPaths.received.stream().filter(r -> "/hope/judgeTiming".equals(r.path))
                .map(r -> r.param("factType")).collect(Collectors.toList());
    }

    @Test
    public void gameStartAndEndReportTheirFactTypes() throws Exception {
        YSDKApi.setAntiAddictLogEnable(true);
        // Starting before login fails; with logging enabled, the refusal is still written under
        // the YSDK_AntiAddiction tag.
        assertFalse(YSDKApi.setAntiAddictGameStart());
        assertFalse(ShadowLog.getLogsForTag("YSDK_AntiAddiction").isEmpty());
        loginQq();
        assertTrue(YSDKApi.setAntiAddictGameStart());
        // A second start while timing runs, and a second end after it has stopped, both return
        // false.
        assertFalse(YSDKApi.setAntiAddictGameStart());
        assertTrue(YSDKApi.setAntiAddictGameEnd());
        assertFalse(YSDKApi.setAntiAddictGameEnd());
        // Reports are asynchronous, so the list is sorted before comparing: 11 is the start and 13
        // the end.
        waitUntil(() -> factTypes().size() == 2);
        assertEquals(List.of("11", "13"), factTypes().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void durationTaskPastTheLimitBringsATimeLimitInstruction() throws Exception {
        UserLoginRet login = loginQq();
        assertTrue(YSDKApi.setAntiAddictGameStart());
        waitUntil(() -> factTypes().size() == 1);
        // Set after the start report has arrived, so only the duration report gets the zero play
        // limit.
        System.setProperty("ysdk.stub.playLimitSeconds", "0");
        // Runs the YSDKGameDuration task at once instead of waiting for it.
        BackgroundTaskManager.getInstance().getTask("YSDKGameDuration").execute();
        waitUntil(() -> !timeLimits.isEmpty());
        assertEquals(1, timeLimits.size());
        AntiAddictRet ret = timeLimits.get(0);
        assertEquals(2, ret.type);
        assertEquals("play_time_0", ret.getTraceRuleName());
        assertFalse(ret.getTraceId().isEmpty());
        // The duration report is the second judgeTiming request, factType 12, and received.get(1)
        // is that same request, carrying the user's openid.
        assertEquals("12", factTypes().get(1));
        assertEquals(login.open_id, PayPaths.received.get(1).param("openid"));
    }

    @Test
    public void certificationOfTheLoggedInUser() throws Exception {
        UserLoginRet login = loginQq();
        List<CertificationRect> answers = new CopyOnWriteArrayList<>();
        YSDKApi.queryCertification(answers::add);
        waitUntil(() -> answers.size() == 1);
        // An empty entry for this openid makes the stub answer the next query with 6001 instead of
        // the real-name, adult reply.
        PayPaths.certifications.put(login.open_id, new int[0]);
        YSDKApi.queryCertification(answers::add);
        waitUntil(() -> answers.size() == 2);
        assertEquals(0, answers.get(0).ret);
        assertEquals(1, answers.get(0).isRealName);
        assertEquals(1, answers.get(0).adultType);
        assertEquals(6001, answers.get(1).ret);
        // Removed so the entry cannot affect later tests.
        PayPaths.certifications.remove(login.open_id);

        // a guest's game start and certification query reach the server too
        YSDKApi.logout();
        UserLoginRet guest = login(ePlatform.Guest);
        assertTrue(YSDKApi.setAntiAddictGameStart());
        waitUntil(() -> factTypes().contains("11"));
        YSDKApi.queryCertification(answers::add);
        waitUntil(() -> answers.size() == 3);
        assertEquals(0, answers.get(2).ret);
        // The newest recorded request is the guest's certification query, which must carry the
        // guest's openid.
        assertEquals(guest.open_id, PayPaths.received.get(PayPaths.received.size() - 1).param("openid"));
    }

    @Test
    public void certificationWithoutLoginGivesTheServerError() throws Exception {
        // a login from a record an earlier test left may still be in flight: let it settle, then log out
        for (int i = 0; i < 20; i++) {
            // Twenty rounds advance the paused main looper by 1 s in total while background
            // threads get about 400 ms of real time to post a login result before the logout.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        YSDKApi.logout();
        List<CertificationRect> answers = new CopyOnWriteArrayList<>();
        YSDKApi.queryCertification(answers::add);
        waitUntil(() -> answers.size() == 1);
        // 3100 is what the server answers when no user is logged in.
        assertEquals(3100, answers.get(0).ret);
    }

    @Test
    public void executeReportCarriesTraceAndRule() throws Exception {
        loginQq();
        assertFalse(YSDKApi.isVisitorState());
        // Set before the start, so the start report itself brings the time-limit instruction
        // without running the duration task.
        System.setProperty("ysdk.stub.playLimitSeconds", "0");
        assertTrue(YSDKApi.setAntiAddictGameStart());
        waitUntil(() -> !timeLimits.isEmpty());
        AntiAddictRet ret = timeLimits.get(0);
        // The execute time is passed in milliseconds and reported in whole seconds, so
        // 1700000000123 is sent as 1700000000.
        YSDKApi.reportAntiAddictExecute(ret, 1700000000123L);
        waitUntil(() -> PayPaths.received.stream().anyMatch(r -> "/hope/reportExecute".equals(r.path)));
        StubServer.Request report = PayPaths.received.stream()
                .filter(r -> "/hope/reportExecute".equals(r.path)).findFirst().orElse(null);
        assertNotNull(report);
        assertEquals(ret.getTraceId(), report.param("traceId"));
        assertEquals(ret.getTraceRuleName(), report.param("ruleName"));
        assertEquals("1700000000", report.param("executeTime"));
    }

    @Test
    public void backgroundEndsAndForegroundRestartsTheTiming() throws Exception {
        loginQq();
        assertTrue(YSDKApi.setAntiAddictGameStart());
        waitUntil(() -> factTypes().size() == 1);
        // Going to the background ends timing with factType 13 and removes the duration task;
        // coming back sends 11 again and registers a new task.
        AddictionTimeTracker.getInstance().onAppBackground();
        waitUntil(() -> factTypes().size() == 2);
        assertEquals(null, BackgroundTaskManager.getInstance().getTask("YSDKGameDuration"));
        AddictionTimeTracker.getInstance().onAppForeground();
        waitUntil(() -> factTypes().size() == 3);
        assertEquals(List.of("11", "13", "11"), factTypes());
        assertNotNull(BackgroundTaskManager.getInstance().getTask("YSDKGameDuration"));
    }

    /**
     * Builds a server answer with one type 1 instruction: for family f, traceId is trace-f and
     * ruleName is f_rule, which the assertions match against.
     */
    static JSONObject judge(String ruleFamily) throws Exception {
        JSONObject instruction = new JSONObject().put("type", 1).put("ruleFamily", ruleFamily)
                .put("ruleName", ruleFamily + "_rule").put("title", "T").put("content", "C")
                .put("url", "http://127.0.0.1/realname");
        return new JSONObject().put("ret", 0).put("traceId", "trace-" + ruleFamily)
                .put("instructions", new JSONArray().put(instruction));
    }

    @Test
    public void loginInstructionsGoToTheListenerOrTheRealNamePage() throws Exception {
        loginQq();
        AddictionTimeTracker tracker = AddictionTimeTracker.getInstance();
        // An answer with ret 0 but no instructions leaves nothing to act on, so the check returns
        // false.
        assertFalse(tracker.checkAntiAddictionLoginRules(new JSONObject().put("ret", 0), null, loginCallback, false));
        // Family login_limit is delivered to onLoginLimitNotify with the instruction's title and
        // the answer's traceId.
        assertTrue(tracker.checkAntiAddictionLoginRules(judge("login_limit"), null, loginCallback, false));
        waitUntil(() -> !loginLimits.isEmpty());
        assertEquals("T", loginLimits.get(0).title);
        assertEquals("trace-login_limit", loginLimits.get(0).getTraceId());

        // Family xg_smrz opens browser 2, calls loginCallback's onResult then onStart, and sends
        // an execute report with ruleName xg_smrz_rule.
        assertTrue(tracker.checkAntiAddictionLoginRules(judge("xg_smrz"), null, loginCallback, false));
        waitUntil(() -> WebBrowserManager.getBrowser(2) != null);
        assertNotNull(WebBrowserManager.getBrowser(2));
        assertEquals(List.of("limit", "realName"), calls);
        waitUntil(() -> PayPaths.received.stream().anyMatch(r -> "/hope/reportExecute".equals(r.path)));
        assertTrue(PayPaths.received.stream().anyMatch(r -> "xg_smrz_rule".equals(r.param("ruleName"))));
    }

    @Test
    public void realNameRuleMakesAVisitorOrClosesTheRegisterWindow() throws Exception {
        List<String> closed = new CopyOnWriteArrayList<>();
        YSDKApi.setAntiRegisterWindowCloseListener(() -> closed.add("closed"));
        AddictionTimeTracker tracker = AddictionTimeTracker.getInstance();
        // With the last argument true and visitorSwitch 0, the register-window close listener
        // fires, visitor state stays off, and no loginCallback method runs.
        assertTrue(tracker.checkAntiAddictionLoginRules(judge("xg_smrz"),
                new JSONObject().put("visitorSwitch", 0), loginCallback, true));
        waitUntil(() -> !closed.isEmpty());
        assertEquals(List.of("closed"), closed);
        assertFalse(YSDKApi.isVisitorState());

        // visitorSwitch 1 with visitorLoginState 0 turns visitor state on and calls onStop then
        // onPause; no login happens anywhere in this test.
        assertTrue(tracker.checkAntiAddictionLoginRules(judge("xg_smrz"),
                new JSONObject().put("visitorSwitch", 1).put("visitorLoginState", 0), loginCallback, true));
        assertTrue(YSDKApi.isVisitorState());
        assertEquals(List.of("notRealName", "visitor"), calls);
    }

    @Test
    public void timeLimitShowsTheDialogWhenTheLoginUiListens() throws Exception {
        loginQq();
        List<AntiAddictRet> uiLimits = new CopyOnWriteArrayList<>();
        // With a login listener on the tracker, a time limit also shows AntiAddictionDialog, whose
        // title view must show the instruction's title.
        AddictionTimeTracker.getInstance().addLoginListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                uiLimits.add(ret);
            }
        });
        try {
            System.setProperty("ysdk.stub.playLimitSeconds", "0");
            assertTrue(YSDKApi.setAntiAddictGameStart());
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AntiAddictionDialog);
            assertEquals(1, uiLimits.size());
            TextView title = dialog.findViewById(ResUtil.getId("com_tencent_ysdk_antiaddiction_dialog_title"));
            assertEquals(uiLimits.get(0).title, title.getText().toString());
            dialog.dismiss();
        } finally {
            // Runs even when an assertion fails, handing null to addLoginListener once the checks
            // are done.
            AddictionTimeTracker.getInstance().addLoginListener(null);
        }
    }
}
