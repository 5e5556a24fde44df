/*
 * Sends RequestBase subclasses through HttpRequestDispatcher to a local StubServer started before
 * each test. The /test/whoami handler echoes the atk query parameter back inside openid, so a
 * round trip shows that the token in the URL reached the server. Each request counts down its
 * latch from either the JSON callback or the error callback, and send waits on that latch before
 * the test reads the parsed BaseResponse.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /** A request for one path of the stand-in server; the reply or error is parsed into response. */
    static class TokenRequest extends RequestBase {
        /**
         * Released once by whichever callback fires, so the test thread can wait for a result that
         * is delivered elsewhere.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final BaseResponse response = new BaseResponse();
        final String url;
        String openId = "";

        TokenRequest(String path, String url) {
            super(path);
            this.url = url;
        }

        @Override
        protected String getApiName() {
            // With no explicit url the request targets getUrl() plus a fixed atk token that the
            // server echoes back. A given url is used as it stands, which the closed-port case
            // relies on.
            return url != null ? url : getUrl() + "?atk=token-42";
        }

        @Override
        protected void onJsonResult(int ret, JsonResponse json) {
            response.parse(ret, json);
            openId = json.optString("openid");
            done.countDown();
        }

        @Override
        protected void onErrorResult(int code, String message) {
            response.setError(code, message);
            done.countDown();
        }
    }

    @Before
    public void startServer() {
        YsdkCore.getInstance().setApplication(RuntimeEnvironment.getApplication());
        StubServer.start();
        StubServer.handle("/test/whoami", request -> new JSONObject()
                .put("flag", 7).put("msg", "ok").put("openid", "user-of-" + request.param("atk")));
    }

    private TokenRequest send(String path, String url) throws Exception {
        TokenRequest request = new TokenRequest(path, url);
        HttpRequestDispatcher.getInstance().enqueue(request);
        // If the latch is not released within 20 seconds, the assertion fails instead of leaving
        // the test hanging.
        assertTrue(request.done.await(20, TimeUnit.SECONDS));
        return request;
    }

    @Test
    public void requestRoundTripsToTheServerAndParsesTheReply() throws Exception {
        TokenRequest request = send("/test/whoami", null);
        // A ret of 0 marks success, and flag and msg come straight from the handler's JSON.
        assertEquals(0, request.response.ret);
        assertEquals(7, request.response.flag);
        assertEquals("ok", request.response.msg);
        assertEquals("user-of-token-42", request.openId);
    }

    @Test
    public void replyWithoutRetAndUnreachableServerGiveTheirCodes() throws Exception {
        // an unknown path is answered 404 with a plain-text body, which has no "ret"
        assertEquals(100104, send("/test/nothing-here", null).response.ret);

        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        assertEquals(100000, send("/x", "http://127.0.0.1:" + closedPort + "/x").response.ret);
    }

    @Test
    public void httpDnsKeepsThePortOfTheBaseUrl() {
        // Resolving localhost may change only the host part, and the :8123 port must stay on the
        // result.
        assertEquals("http://127.0.0.1:8123", HttpDnsManager.getInstance().resolveUrl("http://localhost:8123"));
    }
}
