/*
 * Drives the SDK's UI login twice in one test. First the dialog's QQ icon is clicked and a
 * successful QQ result is expected. Then the dialog is reopened and its close button must give a
 * close result with flag 10002. The shared callback adds each result to results and then a
 * matching tag to events, so the test reads a tag first and then takes the result that came with
 * it.
 */
package com.tencent.ysdk.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.shell.LoginDialog;
import com.tencent.ysdk.shell.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * loginWithUi: the SDK's login dialog, its buttons and its close button, through YSDKApi. In its
 * own sandbox, because the UI's callback takes over every later login result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ysdk.test.sandbox.ui")
public class UserLoginUiTest {
    /**
     * Tags of callback calls, one per call, in arrival order; the test reads them through
     * UserLoginTest.next.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Results in the same order as events; each callback adds its result before its tag, so once a
     * tag is read, take() finds that call's result already queued.
     */
    final BlockingQueue<UserLoginRet> results = new LinkedBlockingQueue<>();

    /**
     * One callback instance serves both openings of the dialog, so both results arrive on the same
     * two queues.
     */
    final IYsdkLoginCallback callback = new IYsdkLoginCallback() {
        @Override
        public void onYsdkLoginSuccess(UserLoginRet ret, IYsdkInnerLoginController controller) {
            results.add(ret);
            events.add("success");
            // Reports the game-side login as done to the SDK's controller; only after that does
            // the test check that the dialog is no longer showing.
            controller.onGameLoginSuccess();
        }

        @Override
        public boolean onYsdkLoginFail(UserLoginRet ret) {
            results.add(ret);
            events.add("fail");
            return true;
        }

        @Override
        public void onYsdkLoginKickOut(UserLoginRet ret) {
            results.add(ret);
            events.add("kickout");
        }

        @Override
        public void onYsdkLoginUiClose(UserLoginRet ret) {
            results.add(ret);
            events.add("close");
        }
    };

    /**
     * Calls loginWithUi with auto-login switched off, then polls up to 100 rounds, 20 ms apart,
     * running UserLoginTest.idle each round, until the newest dialog is a LoginDialog that is
     * showing.
     */
    LoginDialog showLoginUi(Activity activity) throws InterruptedException {
        YsdkLoginConfig config = new YsdkLoginConfig();
        config.setAutoLogin(false);
        YSDKApi.loginWithUi(config, activity, callback);
        for (int i = 0; i < 100; i++) {
            UserLoginTest.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof LoginDialog && dialog.isShowing()) {
                return (LoginDialog) dialog;
            }
            Thread.sleep(20);
        }
        // Reached only when all 100 rounds pass without a showing LoginDialog.
        throw new AssertionError("no login dialog");
    }

    @Test
    public void loginUiButtonsLogInAndCloseGivesCloseFlag() throws Exception {
        // The host is started and the game activity set up and settled before loginWithUi, which
        // is given that Activity.
        UserLoginTest.startHost();
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UserLoginTest.settle();

        LoginDialog dialog = showLoginUi(activity);
        // Icon ids are looked up by resource name through ResUtil, so these names must match the
        // SDK layout.
        View wechat = dialog.findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_others_login_icon_wechat"));
        View qq = dialog.findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_others_login_icon_qq"));
        assertEquals(View.VISIBLE, wechat.getVisibility());
        assertEquals(View.VISIBLE, qq.getVisibility());
        // Clicking the QQ icon must end in the success callback, not in fail.
        qq.performClick();
        assertEquals("success", UserLoginTest.next(events));
        UserLoginRet ret = results.take();
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        // The dialog must be gone after success, so the second showLoginUi waits for a newly shown
        // one.
        assertTrue(!dialog.isShowing());

        dialog = showLoginUi(activity);
        dialog.findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_close")).performClick();
        assertEquals("close", UserLoginTest.next(events));
        // The close button reports through onYsdkLoginUiClose, and the result it carries has flag
        // 10002.
        assertEquals(10002, results.take().flag);
    }
}
