/*
 * Every public overload ends in send, which checks the callback name, builds the reply object, and
 * posts a javascript: URL that calls that function to the WebView.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.Logger2;
import com.tencent.ysdk.shell.TaskExecutor;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Answers a page's jsb:// call: runs the page's callback function with one JSON object,
 * {"result": 0 or an error code, "data": the method's result, "method", "seqid"} (a map's entries
 * are added beside them). Nothing is sent without a callback name.
 */
public class JsResponder {
    private final WebView webView;

    public JsResponder(WebView webView, Context context) {
        this.webView = webView;
    }

    public void response(String callback, int seqid, String method, String result) {
        response(callback, seqid, method, result, null);
    }

    public void response(String callback, int seqid, String method, String result, Map<String, String> extra) {
        send(callback, seqid, method, 0, result, extra);
    }

    public void responseFail(String callback, int seqid, String method, int code) {
        send(callback, seqid, method, code, "", null);
    }

    /**
     * The respond overloads are other names for the same calls: a String argument is a success
     * reply and an int is a failure code.
     */
    public void respond(String callback, int seqid, String method, String result) {
        response(callback, seqid, method, result);
    }

    public void respond(String callback, int seqid, String method, int code) {
        responseFail(callback, seqid, method, code);
    }

    private void send(String callback, int seqid, String method, int code, String data, Map<String, String> extra) {
        // The name must be a dotted chain of JavaScript identifiers such as "app.cb" or "$x_1"; a
        // name like "cb()" or "a..b" fails the pattern and, like an empty name or a missing
        // WebView, gets no reply at all.
        if (TextUtils.isEmpty(callback) || webView == null
                || !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", code);
            // Null data or method becomes an empty string, so all four keys are present.
            json.put("data", data == null ? "" : data);
            json.put("method", method == null ? "" : method);
            json.put("seqid", seqid);
            // Extras are put after the fixed keys, so an extra named result, data, method or seqid
            // replaces that value.
            if (extra != null) {
                for (Iterator<Map.Entry<String, String>> it = extra.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> e = it.next();
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            // A JSON error is only logged; the script is still sent with whatever keys were put
            // before the error.
            Logger2.error("JsResponder", e.toString());
        }
        // The typeof guard turns the call into a no-op when the page has not defined the function.
        final String script = "javascript:if(typeof " + callback + "==='function'){" + callback + "(" + json + ");}";
        // Android WebView methods belong on the main thread, so loading the script is posted
        // there.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
