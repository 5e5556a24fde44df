// Stand-in for the SDK server's share picture upload (/share/upload_pic): it keeps the PNG it is
// sent (Base64 in the "pic" field) and answers the URL the stand-in server then serves the picture
// at (under /share/), named by the picture's MD5 and the user the token names. A request without a picture gets ret 1 and its error.
package com.tencent.ysdk.stub.server;

import com.tencent.ysdk.stub.TestUsers;

import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharePaths {
    /** Each upload received, for tests. */
    public static final List<StubServer.Request> received = new CopyOnWriteArrayList<StubServer.Request>();
    private static final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

    public static void register() {
        StubServer.handle("/share/upload_pic", SharePaths::upload);
    }

    private static JSONObject upload(StubServer.Request request) throws Exception {
        received.add(request);
        JSONObject reply = new JSONObject();
        byte[] png = request.param("pic").isEmpty() ? new byte[0] : Base64.getDecoder().decode(request.param("pic"));
        if (png.length == 0) {
            reply.put("ret", 1);
            reply.put("errorCode", 1001);
            reply.put("msg", "no picture");
            return reply;
        }
        String user = TestUsers.openIdOf(request.param("access_token"));
        String name = (user.isEmpty() ? request.param("openid") : user) + "_" + TestUsers.id(new String(png, "ISO-8859-1")) + ".png";
        pictures.put(name, png);
        reply.put("ret", 0);
        reply.put("url", hostUrl() + name);
        reply.put("msg", "");
        return reply;
    }

    private static String hostUrl() {
        return StubServer.serveFiles("/share/", "image/png", pictures::get);
    }
}
