// Stand-in for the SDK server's user paths: the login checks (/auth/qq_verify_login,
// /auth/wx_verify_code, /auth/wx_verify_login, /auth/wx_scan_code_login, /auth/guest_verify_login,
// /auth/phone_verify_login), the profiles (/relation/qq_userinfo, /relation/wx_userinfo), the SMS
// and one-click phone paths (/sms/captcha_verify, /sms/get_sms_code, /sms/get_phone_gw_urls,
// /sms/phone_auth) and the carrier gateway the gateway URLs point back at (/gw/token). Answers
// come from the request: a token or code names its user (TestUsers.openIdOf), the server hands
// out fresh tokens naming the same user, a phone user's openid is made from the number, an SMS
// code is made from the SMS sequence it was sent for, the time comes from the clock.
package com.tencent.ysdk.stub.server;

import com.tencent.ysdk.stub.TestUsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserPaths {
    /** The phone number the carrier gateway says the device has. */
    public static volatile String gatewayPhone = "13800138000";
    /** Each request received, for tests. */
    public static final List<StubServer.Request> received = new CopyOnWriteArrayList<StubServer.Request>();
    private static final Set<String> knownUsers = ConcurrentHashMap.newKeySet();
    /** Masked-phone tokens handed out, to the phone number they stand for. */
    private static final Map<String, String> maskTokens = new ConcurrentHashMap<String, String>();

    public static void register() {
        StubServer.handle("/auth/qq_verify_login", UserPaths::qqVerifyLogin);
        StubServer.handle("/auth/wx_verify_code", UserPaths::wxVerifyCode);
        StubServer.handle("/auth/wx_verify_login", UserPaths::wxVerifyLogin);
        StubServer.handle("/auth/wx_scan_code_login", UserPaths::wxScanCodeLogin);
        StubServer.handle("/auth/guest_verify_login", UserPaths::guestVerifyLogin);
        StubServer.handle("/auth/phone_verify_login", UserPaths::phoneVerifyLogin);
        StubServer.handle("/relation/qq_userinfo", UserPaths::qqUserInfo);
        StubServer.handle("/relation/wx_userinfo", UserPaths::wxUserInfo);
        StubServer.handle("/sms/captcha_verify", UserPaths::captchaVerify);
        StubServer.handle("/sms/get_sms_code", UserPaths::getSmsCode);
        StubServer.handle("/sms/get_phone_gw_urls", UserPaths::getPhoneGwUrls);
        StubServer.handle("/sms/phone_auth", UserPaths::phoneAuth);
        StubServer.handle("/gw/token", UserPaths::gatewayToken);
    }

    /** The code the stand-in "texts" for an SMS sequence: six digits made from it. */
    public static String smsCode(String smsSeq) {
        return String.valueOf(100000 + Math.abs(TestUsers.id("sms", smsSeq).hashCode()) % 900000);
    }

    /** The openid of the phone user with this number. */
    public static String phoneOpenId(String mobile) {
        return TestUsers.id("phone", mobile);
    }

    private static JSONObject fail(int flag, String msg) throws Exception {
        return new JSONObject().put("ret", 1).put("flag", flag).put("errcode", flag).put("msg", msg);
    }

    /** The login fields every platform's check answers with, for openId. */
    private static JSONObject loginFields(String openId, String platform, String regChannel) throws Exception {
        boolean first = knownUsers.add(platform + ":" + openId);
        String pf = platform + "_m-" + (regChannel.isEmpty() ? "00000000" : regChannel) + "-android";
        return new JSONObject().put("ret", 0).put("flag", 0).put("msg", "success")
                .put("first", first ? 1 : 0)
                .put("regChannel", regChannel.isEmpty() ? "00000000" : regChannel)
                .put("pf", pf)
                .put("pfKey", TestUsers.id("pfkey", openId, pf).toLowerCase())
                .put("nick_name", platform + "_" + openId.substring(0, 6));
    }

    /** atk and ptk must both name the openid the request is for. */
    static JSONObject qqVerifyLogin(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = TestUsers.openIdOf(request.param("atk"));
        if (openId.isEmpty() || !openId.equals(TestUsers.openIdOf(request.param("ptk")))
                || !openId.equals(request.param("openid"))) {
            return fail(100105, "qq token invalid");
        }
        return loginFields(openId, "qq", request.param("regChannel"));
    }

    /** Seconds the WeChat access tokens it hands out last; a test may shorten it. */
    public static volatile int wxAtkLifetime = 7200;

    private static JSONObject wxTokens(String openId, String regChannel) throws Exception {
        return loginFields(openId, "wx", regChannel)
                .put("openid", openId)
                .put("atk", TestUsers.grant("wx_atk", openId))
                .put("atk_expire", wxAtkLifetime)
                .put("rtk", TestUsers.grant("wx_rtk", openId));
    }

    /** The code WeChat gave names the user; the reply carries the user's new tokens. */
    static JSONObject wxVerifyCode(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = TestUsers.openIdOf(request.param("code"));
        if (openId.isEmpty()) {
            return fail(100105, "wx code invalid");
        }
        return wxTokens(openId, request.param("regChannel"));
    }

    /** isCheckATK=1 checks the access token, 0 refreshes with the refresh token. */
    static JSONObject wxVerifyLogin(StubServer.Request request) throws Exception {
        received.add(request);
        boolean check = "1".equals(request.param("isCheckATK"));
        String openId = TestUsers.openIdOf(request.param(check ? "atk" : "rtk"));
        if (openId.isEmpty()) {
            return fail(100105, "wx token invalid");
        }
        JSONObject reply = wxTokens(openId, request.param("regChannel"));
        if (check) {
            reply.put("atk", request.param("atk")).put("rtk", request.param("rtk"));
        }
        return reply;
    }

    /** The signed parameters of a QR sign-in of the app named. */
    static JSONObject wxScanCodeLogin(StubServer.Request request) throws Exception {
        received.add(request);
        String appId = request.param("openappid");
        if (appId.isEmpty()) {
            return fail(100105, "no openappid");
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = request.param("noncestr");
        return new JSONObject().put("appid", appId).put("openappid", appId)
                .put("scope", request.param("scope")).put("noncestr", nonce).put("timestamp", timestamp)
                .put("signature", TestUsers.id("sign", appId, nonce, timestamp).toLowerCase());
    }

    /** A returning guest keeps the openid it sends; a new one gets one made from its device id. */
    static JSONObject guestVerifyLogin(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = request.param("openid");
        if (openId.isEmpty()) {
            if (request.param("deviceid").isEmpty()) {
                return fail(100105, "no device id");
            }
            openId = TestUsers.id("guest", request.param("deviceid"));
        }
        return loginFields(openId, "guest", request.param("regChannel")).put("openid", openId)
                .put("extraData", TestUsers.grant("guest", openId));
    }

    /** A stored login (atk, rtk), an SMS code for its sequence, or a one-click auth code. */
    static JSONObject phoneVerifyLogin(StubServer.Request request) throws Exception {
        received.add(request);
        String openId;
        if (!request.param("smsCode").isEmpty()) {
            if (!request.param("smsCode").equals(smsCode(request.param("smsSeq")))) {
                return fail(104012, "sms code wrong");
            }
            openId = phoneOpenId(request.param("mobile"));
        } else if (!request.param("authCode").isEmpty()) {
            openId = TestUsers.openIdOf(request.param("authCode"));
        } else {
            openId = TestUsers.openIdOf(request.param("atk"));
            if (openId.isEmpty() || !openId.equals(TestUsers.openIdOf(request.param("rtk")))) {
                openId = "";
            }
        }
        if (openId.isEmpty()) {
            return fail(104009, "phone login invalid");
        }
        return loginFields(openId, "phone", request.param("regChannel")).put("openid", openId)
                .put("atk", TestUsers.grant("phone_atk", openId))
                .put("rtk", TestUsers.grant("phone_rtk", openId))
                .put("rtk_expire", 2592000);
    }

    private static JSONObject profile(String atk, String platform) throws Exception {
        String openId = TestUsers.openIdOf(atk);
        if (openId.isEmpty()) {
            return null;
        }
        return new JSONObject().put("ret", 0).put("flag", 0).put("openid", openId)
                .put("nickname", platform + "_" + openId.substring(0, 6))
                .put("province", "Guangdong").put("city", "Shenzhen").put("country", "CN");
    }

    static JSONObject qqUserInfo(StubServer.Request request) throws Exception {
        received.add(request);
        JSONObject reply = profile(request.param("atk"), "qq");
        if (reply == null) {
            return fail(100105, "qq token invalid");
        }
        return reply.put("gender", "男").put("picture", UiPaths.picHost() + "qq/" + reply.getString("openid") + "/100");
    }

    static JSONObject wxUserInfo(StubServer.Request request) throws Exception {
        received.add(request);
        JSONObject reply = profile(request.param("atk"), "wx");
        if (reply == null) {
            return fail(100105, "wx token invalid");
        }
        String openId = reply.getString("openid");
        return reply.put("sex", "1").put("picture", UiPaths.picHost() + "wx/" + openId + "/0")
                .put("unionid", TestUsers.id("union", openId));
    }

    /** The captcha stand-in's tickets start with "t-"; a passed check opens an SMS sequence. */
    static JSONObject captchaVerify(StubServer.Request request) throws Exception {
        received.add(request);
        boolean passed = request.param("ticket").startsWith("t-") && !request.param("randStr").isEmpty();
        return new JSONObject().put("ret", 0).put("response", passed ? 1 : 0).put("evilLevel", passed ? 0 : 100)
                .put("errMsg", passed ? "" : "captcha failed")
                .put("smsSeq", passed ? UUID.randomUUID().toString() : "");
    }

    /** "Texts" the code of the sequence (smsCode) and answers with its message id. */
    static JSONObject getSmsCode(StubServer.Request request) throws Exception {
        received.add(request);
        String smsSeq = request.param("smsSeq");
        if (smsSeq.isEmpty()) {
            return new JSONObject().put("ret", 0).put("smsSeq", "")
                    .put("data", new JSONObject().put("code", -14).put("msg", "no sms sequence"));
        }
        return new JSONObject().put("ret", 0).put("smsSeq", smsSeq)
                .put("data", new JSONObject().put("code", 0).put("messageid", TestUsers.id("msg", smsSeq))
                        .put("msg", "sent").put("session", UUID.randomUUID().toString()).put("fee_num", 1));
    }

    /** One carrier gateway, on this server, for a new one-click request. */
    static JSONObject getPhoneGwUrls(StubServer.Request request) throws Exception {
        received.add(request);
        String requestId = UUID.randomUUID().toString();
        JSONArray urls = new JSONArray().put(new JSONObject().put("channel", 1).put("channelCarrierType", 1)
                .put("URL", StubServer.url() + "/gw/token?requestId=" + requestId));
        return new JSONObject().put("ret", 0).put("smsSeq", "")
                .put("data", new JSONObject().put("code", 0).put("status", "ok").put("msgId", requestId)
                        .put("token", requestId).put("requestId", requestId).put("urlList", urls));
    }

    /** The carrier gateway: the device's number, for the request it was asked for. */
    static JSONObject gatewayToken(StubServer.Request request) throws Exception {
        received.add(request);
        return new JSONObject().put("ret", 0).put("phone", gatewayPhone).put("requestId", request.param("requestId"));
    }

    /**
     * type 1: the carrier tokens ([{data: base64 of the gateway's answer}]) give the masked number
     * and a token for it; type 2: that token gives the one-click auth code of the number's user.
     */
    static JSONObject phoneAuth(StubServer.Request request) throws Exception {
        received.add(request);
        if ("1".equals(request.param("type"))) {
            JSONArray tokens = new JSONArray(request.param("token"));
            JSONObject gateway = new JSONObject(new String(Base64.getDecoder().decode(
                    tokens.getJSONObject(0).getString("data")), "GBK"));
            String phone = gateway.getString("phone");
            String maskToken = UUID.randomUUID().toString();
            maskTokens.put(maskToken, phone);
            return new JSONObject().put("ret", 0).put("maskData", new JSONObject().put("code", 0)
                    .put("status", "ok").put("channel", 1).put("channelCarrierType", 1).put("carrierType", 1)
                    .put("maskMobile", phone.substring(0, 3) + "****" + phone.substring(7))
                    .put("token", maskToken));
        }
        String phone = maskTokens.get(request.param("requestId"));
        if (phone == null) {
            return fail(104002, "mask token unknown");
        }
        return new JSONObject().put("ret", 0).put("mobileData", new JSONObject()
                .put("token", request.param("requestId")).put("operator", "CM")
                .put("authCode", TestUsers.grant("phone_auth", phoneOpenId(phone))));
    }
}
