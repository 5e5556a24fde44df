/*
 * Tests the payment calls of YSDKApi under Robolectric with a paused main looper. Each test logs
 * in, or deliberately does not, then calls buyGoods or recharge with a listener that appends to a
 * shared list. It then drives the looper until a PayRet arrives. The request the SDK handed to
 * billing is read back through APMidasPayAPI.getLastRequest and checked field by field. setUp
 * brings up StubServer, the SDK's init provider and GameActivity before every test. tearDown logs
 * out and clears the H5 pay switch property, so no test inherits a session or the H5 route.
 */
package com.tencent.ysdk.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.BroadcastManagerProxy;
import com.tencent.ysdk.shell.H5PayDialog;
import com.tencent.ysdk.shell.MsgBoxModule2;
import com.tencent.ysdk.shell.MsgPresenter;
import com.tencent.ysdk.stub.server.StubServer;
import com.tencent.ysdk.stub.server.UiPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * In PAUSED mode, posted main-thread work runs only when the test idles the looper, which is why
 * every wait below calls idleFor.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayTest {
    /**
     * A thread-safe list, so results added on any thread are seen by the polling in waitUntil and
     * removed safely in awaitResult.
     */
    private final CopyOnWriteArrayList<PayRet> results = new CopyOnWriteArrayList<>();
    /**
     * Each pay callback is simply appended; awaitResult consumes them one at a time.
     */
    private final PayListener listener = results::add;

    @Before
    public void setUp() {
        // The SDK is initialised through its content provider, as at app start, before
        // GameActivity goes through its full lifecycle.
        StubServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class);
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Undoes what a test may have changed: the login it made and the H5 switch set by the H5
        // dialog test.
        YSDKApi.logout();
        System.clearProperty("ysdk.YSDK_MIDAS_H5_PAY_SWITCH");
    }

    /**
     * Polls at most 100 rounds; each advances the paused looper 50 ms of simulated time and sleeps
     * 20 ms so other threads progress, about 5 s of looper time in all. On timeout it returns
     * quietly, leaving the caller's own asserts to fail.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static UserLoginRet loginQq() throws InterruptedException {
        return login(ePlatform.QQ);
    }

    /**
     * Installs a listener that collects login notifies, lets pending work run out, discards what
     * was notified so far, then logs in and expects ret 0 from the first answer.
     */
    public static UserLoginRet login(ePlatform platform) throws InterruptedException {
        List<UserLoginRet> logins = new CopyOnWriteArrayList<>();
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                logins.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
        // Fifteen rounds of 10 ms looper time and 20 ms sleep let work started by setting the
        // listener finish; whatever it notified is dropped by the clear below.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        logins.clear();
        YSDKApi.login(platform);
        // If no notify comes within waitUntil's budget, logins.get(0) throws instead of returning
        // a stale value.
        waitUntil(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0).ret);
        return logins.get(0);
    }

    /**
     * Demands exactly one callback per pay, so a duplicate notify fails the size check; remove(0)
     * empties the list for the next pay.
     */
    private PayRet awaitResult() throws InterruptedException {
        waitUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void buyGoodsReachesBillingWithTheLoginAndGetsUnpaid() throws Exception {
        UserLoginRet login = loginQq();
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "2";
        para.goodsTokenUrl = "/v1/token/abc";
        para.ysdkExt = "ext";
        YSDKApi.buyGoods(para, listener);
        PayRet ret = awaitResult();
        // The cast fails if the last billing request was not a goods request.
        APMidasGoodsRequest request = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        assertEquals("1000001", request.offerId);
        assertEquals("2", request.zoneId);
        assertEquals("/v1/token/abc", request.goodsTokenUrl);
        assertEquals(login.open_id, request.openId);
        assertEquals(login.getPayToken(), request.openKey);
        // A QQ login gives session type kp_actoken, while the guest login below gives st_dummy.
        assertEquals("kp_actoken", request.sessionType);
        // ret 1, flag -1 and payState 2 are what this billing path returns for an unpaid request;
        // the ysdkExt value comes back unchanged.
        assertEquals(1, ret.ret);
        assertEquals(-1, ret.flag);
        assertEquals(2, ret.payState);
        assertEquals("ext", ret.ysdkExtInfo);

        // a guest pays with its own session
        YSDKApi.logout();
        // The same para is reused, so only the login differs between the two requests.
        UserLoginRet guest = login(ePlatform.Guest);
        YSDKApi.buyGoods(para, listener);
        assertEquals(2, awaitResult().payState);
        APMidasGoodsRequest guestRequest = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        assertEquals(guest.open_id, guestRequest.openId);
        assertEquals("st_dummy", guestRequest.sessionType);
    }

    @Test
    public void otherBuyFormsAndRechargeReachBillingWithTheirRequests() throws Exception {
        loginQq();
        PayItem item = new PayItem();
        item.id = "gem";
        item.name = "gems";
        item.desc = "60 gems";
        item.price = 6;
        item.num = 1;
        // The item form yields token type 3 and a product id whose payitem is id*price*num, here
        // gem*6*1.
        YSDKApi.buyGoods(false, "3", item, "appKey", null, "meta", "ext", listener);
        assertEquals(-1, awaitResult().flag);
        APMidasGoodsRequest byItem = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        assertEquals(3, byItem.tokenType);
        assertTrue(byItem.prodcutId.contains("payitem=gem*6*1"));

        // The token URL form yields token type 1 and passes the URL through unchanged.
        YSDKApi.buyGoods("4", "/v1/token/def", null, "ext", listener);
        assertEquals(-1, awaitResult().flag);
        APMidasGoodsRequest byToken = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        assertEquals(1, byToken.tokenType);
        assertEquals("/v1/token/def", byToken.goodsTokenUrl);

        // recharge produces a game request rather than a goods request, carrying the zone and save
        // value.
        YSDKApi.recharge("5", "60", false, null, "ext", listener);
        PayRet recharged = awaitResult();
        APMidasGameRequest recharge = (APMidasGameRequest) APMidasPayAPI.getLastRequest();
        assertEquals("5", recharge.zoneId);
        assertEquals("60", recharge.saveValue);
        assertEquals(2, recharged.payState);
    }

    @Test
    public void payProductIdIsTheSignedItemString() throws Exception {
        PayItem item = new PayItem();
        item.id = "g1";
        item.name = "n";
        item.desc = "d";
        item.price = 10;
        item.num = 2;
        // The product id is a query string of payitem, appmode, goodsmeta, app_metadata and sig.
        String productId = YSDKApi.getPayProductId(false, item, "s", "m");
        Map<String, String> parts = new HashMap<>();
        // Splits on & and then at the first =, so a value containing = stays whole.
        for (String pair : productId.split("&")) {
            parts.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("g1*10*2", parts.get("payitem"));
        // With false as the first argument, appmode is expected to be "1".
        assertEquals("1", parts.get("appmode"));
        assertEquals("n*d", parts.get("goodsmeta"));
        assertEquals("m", parts.get("app_metadata"));
        // The signature covers the four values plus the key "s", sorted and joined: "1",
        // "g1*10*2", "m", "n*d", "s" become "1g1*10*2mn*ds".
        String[] signed = {"g1*10*2", "1", "n*d", "m", "s"};
        Arrays.sort(signed);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", signed).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02X writes two uppercase hex digits per byte, so the 20-byte SHA-1 digest becomes
            // 40 characters.
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), parts.get("sig"));
    }

    @Test
    public void payWithoutLoginTellsTheListenerAndSkipsBilling() throws Exception {
        APMidasBaseRequest before = APMidasPayAPI.getLastRequest();
        YSDKApi.recharge("1", "60", false, null, "ext", listener);
        PayRet ret = awaitResult();
        assertEquals(1, ret.ret);
        // Both calls without a login are answered with ret 1, flag 103119 and payState -1.
        assertEquals(103119, ret.flag);
        assertEquals(-1, ret.payState);
        YSDKApi.buyGoods(new PayBuyGoodsPara(), listener);
        assertEquals(103119, awaitResult().flag);
        // assertSame on the last request shows that neither call reached billing.
        assertSame(before, APMidasPayAPI.getLastRequest());
    }

    /**
     * Builds a broadcast on the H5 pay receiver action, with the given message type and a fixed
     * "ret=0" payload.
     */
    static Intent h5Message(String type) {
        return new Intent("com.tencent.ysdk.YSDK_H5_PAY_ACTION_RECEIVER").putExtra("YSDK_H5_PAY_JSB_TYPE", type)
                .putExtra("YSDK_H5_PAY_JSB_DATA", "ret=0");
    }

    @Test
    public void h5PayDialogReportsThePageTheBackKeyAndALoadFailure() throws Exception {
        loginQq();
        // With the switch on and both packages installed, buyGoods opens an H5PayDialog in this
        // test.
        System.setProperty("ysdk.YSDK_MIDAS_H5_PAY_SWITCH", "1");
        for (String pkg : new String[] {"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.goodsTokenUrl = "/v1/token/h5";
        YSDKApi.buyGoods(para, listener);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof H5PayDialog);
        H5PayDialog dialog = (H5PayDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The status message comes first and the success message second; together they give ret 0
        // and payState 0.
        BroadcastManagerProxy.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(h5Message(
                "com.tencent.ysdk.YSDK_H5_PAY_STATUS_TYPE"));
        BroadcastManagerProxy.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(h5Message(
                "com.tencent.ysdk.YSDK_H5_PAY_SUCC_TYPE"));
        PayRet paid = awaitResult();
        assertEquals(0, paid.ret);
        assertEquals(0, paid.payState);

        YSDKApi.buyGoods(para, listener);
        // Waits for a dialog other than the first; the back key then cancels with ret 1 and
        // payState 1.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PayRet cancelled = awaitResult();
        assertEquals(1, cancelled.ret);
        assertEquals(1, cancelled.payState);

        // a page that never reports ready: after 5 s the load failure is paid back and it closes
        Object cancelledDialog = ShadowDialog.getLatestDialog();
        // No broadcast is sent to this third dialog; awaitResult's 50 ms looper steps are what let
        // its load timeout fire.
        YSDKApi.buyGoods(para, listener);
        waitUntil(() -> ShadowDialog.getLatestDialog() != cancelledDialog);
        PayRet failed = awaitResult();
        assertEquals(2, failed.payState);
        assertEquals(1, failed.flag);
        // The timed-out dialog must be closed, not just reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unpaidResultBringsTheAfterPayFailedMessages() throws Exception {
        loginQq();
        List<MsgItem> shown = new CopyOnWriteArrayList<>();
        // The module records each message it is shown and ignores the presenter it is attached to.
        new MsgPresenter(new MsgBoxModule2() {
            @Override
            public void showMessage(MsgItem msg) {
                shown.add(msg);
            }

            @Override
            public void attachPresenter(Object presenter) {
            }
        }).start();
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "1";
        para.goodsTokenUrl = "/v1/token/after";
        YSDKApi.buyGoods(para, listener);
        awaitResult();
        // waitUntil does not fail by itself, so the same condition is asserted again.
        waitUntil(() -> shown.stream().anyMatch(m -> m.getMessageId().startsWith("afterpayFailed")));
        assertTrue(shown.stream().anyMatch(m -> m.getMessageId().startsWith("afterpayFailed")));
        // The server must also have received the afterpayFailed scene with pay_errcode -1,
        // matching the flag of the unpaid result.
        assertTrue(UiPaths.received.stream().anyMatch(r -> "afterpayFailed".equals(r.param("scene"))
                && "-1".equals(r.param("pay_errcode"))));
    }
}
