// Stand-in for the SDK server's pay and anti-addiction paths (/hope/..., the sandbox pay info
// encode path). Answers come from the request: play time is added up per openid and a play-time
// instruction comes once the total passes the limit the server runs with (system property
// ysdk.stub.playLimitSeconds, default 5400); the certification is that of the user the token
// names. Pay paths answer unpaid: they hand out no payment, only the data asked for.
package com.tencent.ysdk.stub.server;

import com.tencent.ysdk.stub.TestUsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayPaths {
    /** Seconds played per openid, as reported to /hope/judgeTiming. */
    public static final Map<String, Integer> played = new ConcurrentHashMap<String, Integer>();
    /** Users whose certification differs from "real-named adult": openid -> {isRealName, adultType}, {} = none. */
    public static final Map<String, int[]> certifications = new ConcurrentHashMap<String, int[]>();
    /** Each request received, for tests: path plus its parameters. */
    public static final List<StubServer.Request> received = new CopyOnWriteArrayList<StubServer.Request>();

    public static void register() {
        StubServer.handle("/hope/judgeTiming", PayPaths::judgeTiming);
        StubServer.handle("/hope/queryCertification", PayPaths::queryCertification);
        StubServer.handle("/hope/reportExecute", PayPaths::reportExecute);
        StubServer.handle("/cmd/PayInfoEncode", PayPaths::payInfoEncode);
    }

    static int playLimit() {
        return Integer.getInteger("ysdk.stub.playLimitSeconds", 5400);
    }

    /** factType 11 start, 12 periodic, 13 end; duration is the seconds since the last report. */
    static JSONObject judgeTiming(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = request.param("openid");
        JSONObject reply = new JSONObject();
        if (openId.isEmpty()) {
            return reply.put("ret", 1).put("msg", "no openid");
        }
        int duration = parseInt(request.param("duration"));
        int total = played.merge(openId, Math.max(duration, 0), Integer::sum);
        int remain = Math.max(playLimit() - total, 0);
        JSONArray instructions = new JSONArray();
        if (remain == 0 && !"13".equals(request.param("factType"))) {
            instructions.put(new JSONObject()
                    .put("type", 2)
                    .put("ruleFamily", "time_limit")
                    .put("ruleName", "play_time_" + playLimit())
                    .put("title", "健康游戏提示")
                    .put("content", "你今日已游戏" + total / 60 + "分钟，请下线休息。")
                    .put("url", ""));
        }
        return reply.put("ret", 0).put("traceId", UUID.randomUUID().toString())
                .put("context", request.param("context")).put("remainTime", remain)
                .put("instructions", instructions);
    }

    static JSONObject queryCertification(StubServer.Request request) throws Exception {
        received.add(request);
        String openId = TestUsers.openIdOf(request.param("atk"));
        JSONObject reply = new JSONObject().put("traceId", UUID.randomUUID().toString());
        if (openId.isEmpty()) {
            return reply.put("ret", 3100).put("msg", "token names no user");
        }
        if (!certifications.containsKey(openId)) {
            return reply.put("ret", 0).put("certInfo", new JSONObject().put("isRealName", 1).put("adultType", 1));
        }
        int[] cert = certifications.get(openId);
        if (cert.length == 2) {
            reply.put("certInfo", new JSONObject().put("isRealName", cert[0]).put("adultType", cert[1]));
        }
        return reply.put("ret", 0);
    }

    static JSONObject reportExecute(StubServer.Request request) throws Exception {
        received.add(request);
        if (request.param("traceId").isEmpty()) {
            return new JSONObject().put("ret", 1).put("msg", "no traceId");
        }
        return new JSONObject().put("ret", 0);
    }

    /** Sandbox pay: the offer and a Midas key made from the pay info it was sent. */
    static JSONObject payInfoEncode(StubServer.Request request) throws Exception {
        received.add(request);
        String payInfo = request.param("payInfo");
        if (payInfo.isEmpty()) {
            return new JSONObject().put("ret", 1).put("msg", "no payInfo");
        }
        return new JSONObject().put("ret", 0).put("offerId", request.param("appid"))
                .put("midasKey", TestUsers.id("midas", request.param("appid"), payInfo));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
