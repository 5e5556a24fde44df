// Stand-in for the SDK's server (the paths under YsdkCore.getServerUrl(): /auth, /relation, /sms,
// /hope, /msg, /ad, /config, /icon ...): a small HTTP server on 127.0.0.1 that answers each path
// from the request it is sent (the openid from the token, the time from the clock).
//
// Adding paths: in your own file in this package, write a class whose name ends in "Paths" with
// a method `public static void register()` that calls StubServer.handle("/area/path", handler)
// for each path. start() finds and registers every such class. A handler gets the Request
// (query and body parameters in one map) and returns the reply's JSON; "ret" is set to 0 when
// the handler leaves it out. A path nobody registered gets 404 and a plain-text body.
//
// Use: StubServer.start() (once; later calls give the same server), then url() is the base URL.
// start() sets the system property ysdk.YSDK_URL, which SwitchConfig reads before the host's
// ysdkconf.ini, so the SDK sends its requests here; start the server before the SDK first
// reads its server URL (YsdkCore keeps it).
package com.tencent.ysdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

public class StubServer {

    /** One received request. */
    public static class Request {
        public String method;
        public String path;
        /** Query and body parameters (form-encoded or a JSON object's top-level values). */
        public final Map<String, String> params = new HashMap<String, String>();
        public Map<String, String> headers = new HashMap<String, String>();
        public String body = "";

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public interface PathHandler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A stand-in's files: the bytes under a name, or null when there is no such file. */
    public interface FileSource {
        byte[] get(String name);
    }

    private static final Map<String, PathHandler> handlers = new ConcurrentHashMap<String, PathHandler>();
    private static final Map<String, FileSource> folders = new ConcurrentHashMap<String, FileSource>();
    private static final Map<String, String> folderTypes = new ConcurrentHashMap<String, String>();
    private static HttpServer server;

    public static void handle(String path, PathHandler handler) {
        handlers.put(path, handler);
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                registerAreaPaths();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StubServer::serve);
                // requests are answered side by side, as a real server does
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server not started", e);
            }
            System.setProperty("ysdk.YSDK_URL", url());
        }
        return url();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("ysdk.YSDK_URL");
        }
    }

    /** Serves a stand-in's files under folder (such as "/apk/") as contentType; returns the folder's URL. */
    public static String serveFiles(String folder, String contentType, FileSource files) {
        folders.put(folder, files);
        folderTypes.put(folder, contentType);
        return start() + folder;
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) {
        int status = 200;
        byte[] reply;
        try {
            Request request = readRequest(exchange);
            PathHandler handler = handlers.get(request.path);
            String folder = request.path.substring(0, request.path.indexOf('/', 1) + 1);
            if (handler == null && folders.containsKey(folder)) {
                reply = folders.get(folder).get(request.path.substring(folder.length()));
                if (reply == null) {
                    status = 404;
                    reply = new byte[0];
                } else {
                    exchange.getResponseHeaders().set("Content-Type", folderTypes.get(folder));
                }
            } else if (handler == null) {
                status = 404;
                reply = ("no handler for " + request.path).getBytes("UTF-8");
            } else {
                JSONObject json = handler.handle(request);
                if (!json.has("ret")) {
                    json.put("ret", 0);
                }
                reply = json.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes();
        }
        try {
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    private static Request readRequest(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name, exchange.getRequestHeaders().getFirst(name));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        request.body = buffer.toString("UTF-8");
        String body = request.body.trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.params.put(key, json.optString(key));
            }
        } else {
            parseForm(body, request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    /** Calls register() of every class in this package whose name ends in "Paths". */
    private static void registerAreaPaths() throws Exception {
        String pkg = StubServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        Enumeration<URL> roots = StubServer.class.getClassLoader().getResources(dir);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(dir + "/") && name.indexOf('/', dir.length() + 1) < 0) {
                        registerIfPaths(pkg, name.substring(dir.length() + 1));
                    }
                }
            } else if ("file".equals(root.getProtocol())) {
                String[] names = new File(root.toURI()).list();
                for (int i = 0; names != null && i < names.length; i++) {
                    registerIfPaths(pkg, names[i]);
                }
            }
        }
    }

    private static void registerIfPaths(String pkg, String fileName) throws Exception {
        if (fileName.endsWith("Paths.class")) {
            String className = pkg + "." + fileName.substring(0, fileName.length() - ".class".length());
            Class.forName(className, true, StubServer.class.getClassLoader()).getMethod("register").invoke(null);
        }
    }
}
