/*
 * Tests the user calls of YSDKApi: QQ, guest, phone SMS and cloud free login, switch user, logout,
 * auto login, profile queries, and wakeups from WeChat and QQ launches. Before each test,
 * startGame brings up the server, the init provider and GameActivity, installs LISTENER and drains
 * its queues. Answers are read from those static queues by next(), which idles the paused main
 * looper between polls. nextNotAuto skips login notifies of type 2, which come from the timed
 * re-login an earlier login started. dialog() and smsSeqSent() poll the same way for shown dialogs
 * and server requests.
 */
package com.tencent.ysdk.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.HexUtils;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.SendPhoneSmsDialog;
import com.tencent.ysdk.shell.SmsVerifyDialog;
import com.tencent.ysdk.shell.framework.AppLifecycleHandler;
import com.tencent.ysdk.shell.libware.ui.view.AutoSeparateEditText;
import com.tencent.ysdk.stub.TestUsers;
import com.tencent.ysdk.stub.server.StubServer;
import com.tencent.ysdk.stub.server.UserPaths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The user jobs through YSDKApi, against the sign-in stand-ins and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserLoginTest {
    /**
     * Static queues fed by LISTENER; they are cleared in startGame, so answers from an earlier
     * test or the automatic login do not leak into the next.
     */
    static final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<>();
    static final BlockingQueue<WakeupRet> wakeups = new LinkedBlockingQueue<>();
    static final BlockingQueue<UserRelationRet> relations = new LinkedBlockingQueue<>();

    /**
     * Each callback only enqueues, so the test thread decides when to read an answer.
     */
    static final UserListener LISTENER = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            logins.add(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            wakeups.add(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            relations.add(ret);
        }
    };

    /**
     * Order matters: SDK and activity first, then the listener, then settling, and only then the
     * clears.
     */
    @Before
    public void startGame() throws InterruptedException {
        startHost();
        Robolectric.buildActivity(GameActivity.class).setup();
        YSDKApi.setUserListener(LISTENER);
        // Setting the listener can start an automatic login; settling lets it finish, so the
        // clears drop its notifies.
        settle();
        logins.clear();
        wakeups.clear();
        relations.clear();
    }

    /** The stand-in server and the app's start, on a device that has an Android id. */
    static void startHost() {
        // ANDROID_ID is written before the provider initialises the SDK, so initialisation finds a
        // device id.
        StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(YSDKInitProvider.class);
    }

    /**
     * Runs main-looper tasks due within the next 10 ms of simulated time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets what the SDK started on its own (the auto login at the first listener) finish. */
    static void settle() throws InterruptedException {
        // Fifteen rounds give 150 ms of looper time and about 300 ms of real sleep.
        for (int i = 0; i < 15; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Lets the SDK's threads and the main looper run until the queue has an answer (10 s at most). */
    static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // poll() does not block, so the loop interleaves looper idling; 500 rounds of 20 ms sleep
        // cap the wait at about 10 s.
        for (int i = 0; i < 500; i++) {
            T item = queue.poll();
            if (item != null) {
                return item;
            }
            idle();
            Thread.sleep(20);
        }
        // Failing here names the cause, instead of returning null into the test.
        throw new AssertionError("no answer from the SDK");
    }

    /** The answer to a login, past the results of the timed re-login an earlier login started. */
    static UserLoginRet login(ePlatform platform) throws InterruptedException {
        YSDKApi.login(platform);
        return nextNotAuto();
    }

    static UserLoginRet nextNotAuto() throws InterruptedException {
        UserLoginRet ret = next(logins);
        // Login type 2 is the same value the timed re-login sends to the server in the auto login
        // test.
        while (ret.getLoginType() == 2) {
            ret = next(logins);
        }
        return ret;
    }

    @Test
    public void qqLoginVerifiesTokensWithServerAndSavesRecord() throws Exception {
        UserLoginRet ret = login(ePlatform.QQ);
        assertEquals(ret.msg, 0, ret.ret);
        assertEquals(0, ret.flag);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        String openId = TestUsers.openId("qq", "1000001");
        assertEquals(openId, ret.open_id);
        // Both tokens must resolve back to the same user's open id.
        assertEquals(openId, TestUsers.openIdOf(ret.getAccessToken()));
        assertEquals(openId, TestUsers.openIdOf(ret.getPayToken()));
        assertFalse(ret.pf.isEmpty());
        assertFalse(ret.pf_key.isEmpty());

        // A successful login is kept as the record, and its pf and pf_key are returned by the
        // getters.
        UserLoginRet record = YSDKApi.getLoginRecord();
        assertEquals(0, record.ret);
        assertEquals(openId, record.open_id);
        assertEquals(ret.pf, YSDKApi.getPf());
        assertEquals(ret.pf_key, YSDKApi.getPfKey());
    }

    @Test
    public void qqCancelAndErrorGiveTheirFlags() throws Exception {
        // cancelNext and failNext affect only the next QQ sign-in; the two results are expected
        // with flags 1001 and 1002.
        Tencent.cancelNext();
        UserLoginRet cancel = login(ePlatform.QQ);
        assertEquals(1, cancel.ret);
        assertEquals(1001, cancel.flag);

        Tencent.failNext(new UiError(-2, "network", "no network"));
        UserLoginRet error = login(ePlatform.QQ);
        assertEquals(1, error.ret);
        assertEquals(1002, error.flag);
    }

    @Test
    public void guestLoginGetsGuestRecordAndKeepsItsOpenId() throws Exception {
        UserLoginRet ret = login(ePlatform.Guest);
        assertEquals(ret.msg, 0, ret.ret);
        assertEquals(ePlatform.Guest.val(), ret.platform);
        assertFalse(ret.open_id.isEmpty());
        // The guest token, type 5, resolves to the guest's open id.
        assertEquals(ret.open_id, TestUsers.openIdOf(ret.getTokenByType(5).value));

        // A second guest login must give the same open id, both in its answer and in the stored
        // record.
        UserLoginRet again = login(ePlatform.Guest);
        assertEquals(ret.open_id, again.open_id);
        assertEquals(ret.open_id, YSDKApi.getLoginRecord().open_id);
    }

    @Test
    public void logoutClearsRecordAndSwitchUserLogsInFromLocalRecord() throws Exception {
        String openId = login(ePlatform.QQ).open_id;

        // switchUser(false) returns true and logs in again from the local record, with login type
        // 1.
        assertTrue(YSDKApi.switchUser(false));
        UserLoginRet relogin = nextNotAuto();
        assertEquals(0, relogin.ret);
        assertEquals(openId, relogin.open_id);
        assertEquals(1, relogin.getLoginType());

        YSDKApi.logout();
        UserLoginRet record = new UserLoginRet();
        // Fills the given object; after logout that means ret 1 and an empty access token.
        YSDKApi.getLoginRecord(record);
        assertEquals(1, record.ret);
        assertEquals("", record.getAccessToken());
        assertEquals("", YSDKApi.getPf());
    }

    @Test
    public void autoLoginUsesStoredQqRecordAndTimedReloginChecksItAgain() throws Exception {
        String openId = login(ePlatform.QQ).open_id;
        // With a stored QQ record, autoLogin answers with the same user and login type 1.
        YSDKApi.autoLogin();
        UserLoginRet ret = nextNotAuto();
        assertEquals(0, ret.ret);
        assertEquals(openId, ret.open_id);
        assertEquals(1, ret.getLoginType());

        // Clearing first means only requests sent from now on count. The loop then waits up to 500
        // rounds for a QQ verify request with login type 2 and this user's token.
        UserPaths.received.clear();
        boolean timedCheck = false;
        for (int i = 0; i < 500 && !timedCheck; i++) {
            idle();
            Thread.sleep(20);
            timedCheck = UserPaths.received.stream().anyMatch(r -> r.path.equals("/auth/qq_verify_login")
                    && r.param("loginType").equals("2") && TestUsers.openIdOf(r.param("atk")).equals(openId));
        }
        assertTrue("no timed re-login", timedCheck);
    }

    @Test
    public void queryUserInfoGivesProfileToListenerOrGameListener() throws Exception {
        String openId = login(ePlatform.QQ).open_id;
        final BlockingQueue<UserRelationRet> own = new LinkedBlockingQueue<>();
        // A listener passed to queryUserInfo gets the answer; the call without a listener below
        // goes to the game's listener, the relations queue.
        YSDKApi.queryUserInfo(ePlatform.QQ, new UserRelationListener() {
            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                own.add(ret);
            }
        });
        UserRelationRet ret = next(own);
        assertEquals(0, ret.ret);
        assertEquals(openId, ret.persons.firstElement().openId);
        assertFalse(ret.persons.firstElement().nickName.isEmpty());

        YSDKApi.queryUserInfo(ePlatform.QQ);
        UserRelationRet notified = next(relations);
        assertEquals(0, notified.ret);
        assertEquals(openId, notified.persons.firstElement().openId);
    }

    @Test
    public void weChatLaunchOfGameGivesWakeupNotify() throws Exception {
        login(ePlatform.QQ);
        // The extras of a WeChat launch; the wakeup must carry them through and have flag 3303.
        Intent launch = new Intent().putExtra("wx_callback", "onReq").putExtra("wx_errCode", 0)
                .putExtra("wx_openId", "LAUNCHUSER").putExtra("wx_mediaTagName", "tag")
                .putExtra("messageExt", "ext");
        Robolectric.buildActivity(YSDKWXEntryActivity.class, launch).create();
        WakeupRet ret = next(wakeups);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertEquals("LAUNCHUSER", ret.open_id);
        assertEquals(0, ret.ret);
        assertEquals("tag", ret.media_tag_name);
        assertEquals("ext", ret.message_ext);
        assertEquals(3303, ret.flag);
    }

    @Test
    public void qqLaunchOfGameGivesWakeupNotify() throws Exception {
        login(ePlatform.QQ);
        // the SDK hooks the lifecycle once per process; Robolectric gives each test a new Application
        Application app = RuntimeEnvironment.getApplication();
        // Reads Application's callback list by reflection and registers the handler only if none
        // is present, so it is never hooked twice.
        List<?> hooks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        if (hooks.stream().noneMatch(hook -> hook instanceof AppLifecycleHandler)) {
            app.registerActivityLifecycleCallbacks(new AppLifecycleHandler());
        }
        Intent launch = new Intent().putExtra("platformId", "qq_m").putExtra("openid", "LAUNCHQQ")
                .putExtra("atoken", "atk").putExtra("ptoken", "ptk").putExtra("pfKey", "key");
        Robolectric.buildActivity(GameActivity.class, launch).create();
        YSDKApi.setUserListener(LISTENER); // the game's onCreate set its own; the notify is still queued
        WakeupRet ret = next(wakeups);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertEquals("LAUNCHQQ", ret.open_id);
        assertEquals(0, ret.ret);
        assertEquals(3303, ret.flag);
    }

    /** The cloud client's CG_YSDK_FREE_LOGIN_EVENT with the game info of a launch account. */
    static void raiseFreeLogin(int loginMode, String openId) throws Exception {
        // The game info is JSON hex-encoded from UTF-8 into data; traceId differs per mode and
        // user.
        JSONObject gameInfo = new JSONObject().put("hostAppid", "1000001").put("hostUserID", "host")
                .put("cloudUserID", openId).put("cloudToken", TestUsers.grant("qq_atk", openId))
                .put("cloudPayToken", TestUsers.grant("qq_ptk", openId))
                .put("loginChannel", ePlatform.QQ.val()).put("loginMode", loginMode);
        JSONObject event = new JSONObject().put("eventType", "CG_YSDK_FREE_LOGIN_EVENT")
                .put("data", HexUtils.utf8ToHex(gameInfo.toString())).put("traceId", "trace-" + loginMode + openId);
        CgSdk.getInstance().raiseClientEvent(event.toString());
    }

    @Test
    public void cloudFreeLoginChecksLaunchAccountAndRefusesUnsupportedMode() throws Exception {
        String openId = TestUsers.openId("qq", "cloud-user");
        // Mode 5 is accepted and mode 4 is refused with flag 3104; Math.abs accepts ret of either
        // sign.
        raiseFreeLogin(5, openId);
        UserLoginRet ret = nextNotAuto();
        assertEquals(ret.msg, 0, ret.ret);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertEquals(openId, ret.open_id);

        raiseFreeLogin(4, openId);
        UserLoginRet refused = nextNotAuto();
        assertEquals(1, Math.abs(refused.ret));
        assertEquals(3104, refused.flag);
    }

    /**
     * Polls for up to 300 rounds for a showing dialog of the given type; the latest dialog alone
     * is checked.
     */
    static <D extends Dialog> D dialog(Class<D> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (type.isInstance(latest) && latest.isShowing()) {
                return type.cast(latest);
            }
            idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns smsSeq from the first SMS code request the server received, polling up to 300
     * rounds.
     */
    static String smsSeqSent() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (StubServer.Request request : UserPaths.received) {
                if (request.path.equals("/sms/get_sms_code")) {
                    return request.param("smsSeq");
                }
            }
            idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no SMS code requested");
    }

    @Test
    public void phoneSmsLoginRefusesBadNumberThenSendsCodeAndVerifiesIt() throws Exception {
        UserPaths.received.clear();
        YSDKApi.login(ePlatform.Phone);
        SendPhoneSmsDialog send = dialog(SendPhoneSmsDialog.class);
        TextView sendButton = send.findViewById(ResUtil.getId("com_tencent_ysdk_send_sms_code"));
        AutoSeparateEditText input = send.findViewById(ResUtil.getId("com_tencent_ysdk_phone_input_box"));
        // A click with no number, then "23800138000", must leave the button disabled and show the
        // error tip.
        sendButton.performClick();
        input.setText("23800138000");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(sendButton.isEnabled());
        assertEquals(View.VISIBLE, send.findViewById(ResUtil.getId("com_tencent_ysdk_phone_num_err_tips")).getVisibility());

        // The spaced number is accepted; the request below shows the spaces are gone.
        input.setText("138 0013 8000");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(sendButton.isEnabled());
        sendButton.performClick();
        SmsVerifyDialog verify = dialog(SmsVerifyDialog.class);
        String smsSeq = smsSeqSent();
        // the code is asked for the number typed in
        assertTrue(UserPaths.received.stream().anyMatch(request -> request.path.equals("/sms/get_sms_code")
                && request.param("mobile").equals("13800138000")));
        // Lets the verify dialog finish its setup before the code is typed.
        settle();
        EditText code = verify.findViewById(ResUtil.getId("com_tencent_ysdk_sms_verify_code"));
        // Entering the code the server issued for this sequence is enough to submit it; no button
        // is pressed.
        code.setText(UserPaths.smsCode(smsSeq));

        UserLoginRet ret = nextNotAuto();
        assertEquals(ret.msg, 0, ret.ret);
        assertEquals(ePlatform.Phone.val(), ret.platform);
        // The open id is derived from the phone number the code was sent to.
        assertEquals(UserPaths.phoneOpenId("13800138000"), ret.open_id);
        assertEquals(ret.open_id, YSDKApi.getLoginRecord().open_id);
    }
}
