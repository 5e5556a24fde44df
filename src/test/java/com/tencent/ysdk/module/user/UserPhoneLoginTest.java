/*
 * Runs phone one-click login as the cloud-game host sees it. login(ePlatform.Phone) makes the SDK
 * send a hex-encoded event listing carrier gateway URLs; the test fetches the first URL as the
 * client would and raises a reply event with the tokens and the same msgId. The SDK must then show
 * PhoneAuthLoginDialog with the masked number. Ticking the agreement box and pressing login must
 * yield a successful Phone login whose open id is the one UserPaths gives for the gateway number.
 * sentEvent serves the request side and carrierTokens the reply side.
 */
package com.tencent.ysdk.module.user;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import android.widget.TextView;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.example.GameActivity;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.HexUtils;
import com.tencent.ysdk.shell.PhoneAuthLoginDialog;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.stub.server.UserPaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Phone one-click login in a cloud game, through YSDKApi: the client fetches the carrier tokens
 * from the gateway URLs the server gave, the masked number is shown, and agreeing logs in the
 * number's user. Its own sandbox, because the game runs on a cloud device here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ysdk.test.sandbox.phone")
public class UserPhoneLoginTest {

    /**
     * Scans every event the cloud SDK has sent for one whose text contains name, for up to 300
     * rounds 20 ms apart with idle between; it returns the whole event string, and any substring
     * match counts.
     */
    static String sentEvent(String name) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String event : CgSdk.getInstance().getSentEvents()) {
                if (event.contains(name)) {
                    return event;
                }
            }
            UserLoginTest.idle();
            Thread.sleep(20);
        }
        // Reached only after all 300 rounds pass without a matching event.
        throw new AssertionError("no " + name);
    }

    /** What the client does on the player's phone: a GET of the gateway over the cellular network. */
    static String carrierTokens(String url) throws Exception {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            // n is the count actually read, so only that many bytes are copied; read gives -1 at
            // the end of the body.
            for (int n; (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            // NO_WRAP keeps the Base64 text on one line; a 3-byte body, for example, becomes 4
            // characters. The result is a one-element JSON array of {data, channel: 1}, returned
            // as text for tokenList.
            String data = Base64.encodeToString(body.toByteArray(), Base64.NO_WRAP);
            return new JSONArray().put(new JSONObject().put("data", data).put("channel", 1)).toString();
        }
    }

    @Test
    public void cloudPhoneOneClickLoginShowsMaskedNumberAndLogsItsUserIn() throws Exception {
        // Cloud-game mode is switched on before the host is started.
        CgSdk.getInstance().setCloudGameEnv(true);
        UserLoginTest.startHost();
        Robolectric.buildActivity(GameActivity.class).setup();
        YSDKApi.setUserListener(UserLoginTest.LISTENER);
        UserLoginTest.settle();
        // Results from startup are dropped here, so nextNotAuto later reads the Phone login's own
        // result.
        UserLoginTest.logins.clear();

        YSDKApi.login(ePlatform.Phone);
        // The request event is JSON whose data field holds hex-encoded UTF-8 JSON; that inner JSON
        // carries urlList and msgId.
        JSONObject asked = new JSONObject(sentEvent("YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_EVENT"));
        JSONObject payload = new JSONObject(HexUtils.hexToUtf8(asked.getString("data")));
        String url = payload.getJSONArray("urlList").getJSONObject(0).getString("URL");
        // The reply echoes the request's msgId and sets supportPhoneOauthLogin to 1; tokenList is
        // a string holding the JSON array, not a nested array.
        JSONObject answer = new JSONObject().put("supportPhoneOauthLogin", 1)
                .put("tokenList", carrierTokens(url)).put("msgId", payload.getString("msgId"));
        // The reply is hex-encoded the same way as the request and raised as a client event of
        // type CG_YSDK_PHONE_OAUTH_LOGIN_EVENT.
        CgSdk.getInstance().raiseClientEvent(new JSONObject().put("eventType", "CG_YSDK_PHONE_OAUTH_LOGIN_EVENT")
                .put("data", HexUtils.utf8ToHex(answer.toString())).put("traceId", "phone-oauth").toString());

        PhoneAuthLoginDialog dialog = UserLoginTest.dialog(PhoneAuthLoginDialog.class);
        String phone = UserPaths.gatewayPhone;
        TextView masked = dialog.findViewById(ResUtil.getId("com_tencent_ysdk_mask_phone"));
        // The mask keeps the first three characters and everything from index 7 on; for example,
        // 12345678901 gives 123****8901.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), masked.getText().toString());
        // The agreement checkbox is ticked before the login button is pressed.
        dialog.findViewById(ResUtil.getId("com_tencent_ysdk_phone_login_checkbox")).performClick();
        dialog.findViewById(ResUtil.getId("com_tencent_ysdk_phone_auth_login")).performClick();

        UserLoginRet ret = UserLoginTest.nextNotAuto();
        // ret.msg is the assertion message, so a failed login shows the SDK's own text.
        assertEquals(ret.msg, 0, ret.ret);
        assertEquals(ePlatform.Phone.val(), ret.platform);
        // The open id must be the one UserPaths derives from this number.
        assertEquals(UserPaths.phoneOpenId(phone), ret.open_id);
    }
}
