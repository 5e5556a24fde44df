package com.tencent.ysdk.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.stub.TestUsers;
import com.tencent.ysdk.stub.server.StubServer;
import com.tencent.ysdk.stub.server.UserPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A WeChat record whose access token is near its end (every token the stand-in hands out here is):
 * the record is refused and refreshed in the background with the refresh token. Its own sandbox,
 * as UserWxLoginTest (the SDK starts once per sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ysdk.test.sandbox.wxtoken")
public class UserWxTokenTest {

    @Test
    public void expiredWxAccessTokenIsRefusedAndRefreshedInBackground() throws Exception {
        // The refresh is only forced when the token's remaining lifetime falls inside the margin,
        // so this must be set before logging in.
        UserPaths.wxAtkLifetime = 600; // inside the SDK's 30-minute margin
        UserWxLoginTest.startAndLoginByQr();

        // WxUserModule marks it 3102 (checking token), which UserModule.mapWxLoginFlag gives as 2004
        UserLoginRet record = YSDKApi.getLoginRecord();
        // The record is refused (ret 1) before the refresh has happened, so it cannot wait for the
        // background call.
        assertEquals(1, record.ret);
        assertEquals(2004, record.flag);
        StubServer.Request refresh = null;
        // The refresh runs in the background, so this polls up to 300 times with 20 ms sleeps
        // (over 6 s) plus idle time before giving up.
        for (int i = 0; i < 300 && refresh == null; i++) {
            UserLoginTest.idle();
            Thread.sleep(20);
            // Only a wx_verify_login call with isCheckATK "0" counts as the refresh. Other calls
            // to the same path are passed over.
            refresh = UserPaths.received.stream().filter(r -> r.path.equals("/auth/wx_verify_login")
                    && r.param("isCheckATK").equals("0")).findFirst().orElse(null);
        }
        assertNotNull("no token refresh", refresh);
        assertEquals("3", refresh.param("loginType"));
        // The refresh token sent must map back to the open id of the user who logged in by QR.
        assertEquals(UserWxLoginTest.OPEN_ID, TestUsers.openIdOf(refresh.param("rtk")));
    }
}
