/*
 * Tests WeChat login end to end. startAndLoginByQr starts the host and game, then calls login(WX)
 * while no WeChat package is installed. It expects QRActivity to be started and, after running it
 * and pausing and resuming the game, a successful WX result for OPEN_ID. The test then installs a
 * package named com.tencent.mm and logs in again. It expects YSDKWXEntryActivity to be started,
 * creates it from that intent, and checks that the access token and the stored refresh token both
 * name the same user. UserWxTokenTest reuses startAndLoginByQr and OPEN_ID.
 */
package com.tencent.ysdk.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.stub.TestUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * WeChat login through YSDKApi: by QR code while WeChat is missing, then through WeChat's answer
 * to the SDK's entry activity. Its own sandbox (the SDK keeps the first Application it is started
 * with, and the activities it starts are seen only there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ysdk.test.sandbox.wx")
public class UserWxLoginTest {

    /**
     * Takes the next started-activity intent from the application's shadow, polling up to 300
     * rounds 20 ms apart with idle between; getNextStartedActivity removes what it returns, so
     * each intent is seen once.
     */
    static Intent started(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            UserLoginTest.idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Open id of the WX test user, shared with UserWxTokenTest.
     */
    static final String OPEN_ID = TestUsers.openId("wx", "wx0000000000000001");

    /** The game started, then a WX login by QR code while WeChat is missing. */
    static ActivityController<GameActivity> startAndLoginByQr() throws Exception {
        // Same startup order as the other login tests: host, game activity, listener, settle, then
        // earlier results dropped.
        UserLoginTest.startHost();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        YSDKApi.setUserListener(UserLoginTest.LISTENER);
        UserLoginTest.settle();
        UserLoginTest.logins.clear();

        YSDKApi.login(ePlatform.WX);
        // With no WeChat package installed, the first activity started must be QRActivity.
        Intent qr = started(game.get());
        assertEquals(QRActivity.class.getName(), qr.getComponent().getClassName());
        // QRActivity is built from the intent the SDK itself started, so it sees that intent's
        // extras.
        Robolectric.buildActivity(QRActivity.class, qr).setup();
        UserLoginTest.settle();
        // The result is read only after the game activity has been paused and resumed.
        game.pause().resume();
        UserLoginRet byQr = UserLoginTest.nextNotAuto();
        assertEquals(byQr.msg, 0, byQr.ret);
        assertEquals(ePlatform.WX.val(), byQr.platform);
        assertEquals(OPEN_ID, byQr.open_id);
        return game;
    }

    @Test
    public void wxLoginByQrCodeThenThroughWeChat() throws Exception {
        ActivityController<GameActivity> game = startAndLoginByQr();
        Activity activity = game.get();
        String openId = OPEN_ID;

        // A package named com.tencent.mm makes WeChat present, so the second login must go to
        // YSDKWXEntryActivity instead of the QR code.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        YSDKApi.login(ePlatform.WX);
        Intent reply = started(activity);
        assertEquals(YSDKWXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // The entry activity is only created, with the intent the SDK started, not fully set up.
        Robolectric.buildActivity(YSDKWXEntryActivity.class, reply).create();
        game.pause().resume();
        UserLoginRet ret = UserLoginTest.nextNotAuto();
        assertEquals(ret.msg, 0, ret.ret);
        assertEquals(openId, ret.open_id);
        // TestUsers.openIdOf reads the user back out of a token, so the returned access token must
        // belong to OPEN_ID.
        assertEquals(openId, TestUsers.openIdOf(ret.getAccessToken()));
        // The refresh token is read from the SDK's login record, not from the returned result.
        assertNotNull(YSDKApi.getLoginRecord().getRefreshToken());
        assertEquals(openId, TestUsers.openIdOf(YSDKApi.getLoginRecord().getRefreshToken()));
    }
}
