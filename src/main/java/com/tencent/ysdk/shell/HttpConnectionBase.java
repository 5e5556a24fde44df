/*
 * Runs one HTTP exchange for a RequestBase over the connection a subclass supplies through
 * getConnection. It sets 15-second connect and read timeouts and switches to POST with output when
 * the request has a body. It then lets the request add its headers, writes the body, and reads the
 * status, message and reply text. statusCode and responseMessage are instance fields that each
 * send overwrites, so the getters report what the latest send left there.
 */
package com.tencent.ysdk.shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends one request over the connection a subclass opens: a POST of the request's body when it
 * has one, else a GET, and reads the reply. The status stays 0 when no reply came.
 */
public abstract class HttpConnectionBase {
    private static final int TIMEOUT_MS = 15000;

    private int statusCode = 0;
    private String responseMessage = "";

    protected abstract HttpURLConnection getConnection();

    public String send(RequestBase request) {
        HttpURLConnection conn = getConnection();
        if (conn == null) {
            responseMessage = "connection not opened";
            return "";
        }
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            // A body switches the method to POST and enables output before onConnected runs, so
            // the request adds its headers to a connection already in POST mode; without a body
            // the HttpURLConnection default of GET stays.
            if (request.mBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            }
            // the request sets its own headers last
            request.onConnected(conn);
            // The body is written only after onConnected, because HttpURLConnection rejects header
            // changes once the output stream has been opened.
            if (request.mBody != null) {
                OutputStream out = conn.getOutputStream();
                out.write(request.mBody);
                out.close();
            }
            statusCode = conn.getResponseCode();
            String message = conn.getResponseMessage();
            responseMessage = message == null ? "" : message;
            // Statuses of 400 and above carry their body on the error stream and getInputStream
            // would throw for them, so a 404 page, for example, is still returned as text.
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return readAll(in);
        } catch (IOException e) {
            Logger2.warn("YSDK_SERVER", "request failed: " + e);
            // On failure statusCode keeps its previous value (0 on a fresh object) and the message
            // becomes the exception text, or "null" when the exception has none.
            responseMessage = String.valueOf(e.getMessage());
            return "";
        } finally {
            // Disconnect runs on every path once a connection was obtained, failures included.
            conn.disconnect();
        }
    }

    /**
     * Reads to the end in 4096-byte chunks and decodes the bytes as UTF-8; a null stream, which
     * getErrorStream can return, gives an empty string, and the stream is closed even when a read
     * fails.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
