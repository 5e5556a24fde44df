package com.tencent.ysdk.shell;

/**
 * Base of the parsed server replies: ret, flag, msg and the error code every reply carries.
 *
 * The requests fill a response through one of the entry points below: with the reply's "ret" and
 * its JSON (parse, parseJson, parseResponse, parseResult, fillResult, setResult, onJsonResult,
 * initFromResponse, or onResponse with the JSON alone), or with an error code and message
 * (parseError, setError, setResult, onErrorResult, initFromError). A subclass reads its fields by
 * overriding one of the hooks onResponse, handleResponse, onJsonResponse, parse, onJsonParsed,
 * parseResponse or parseJson; each hook hands on to the next in that order, and the last one
 * reads the base fields (parseBase, also called parseBaseResponse, parseCommon, parseBaseInfo).
 */
public class BaseResponse {
    public int ret = 0;
    // ret under the name some callers read
    public int retCode = 0;
    public int flag = 0;
    public String msg = "";
    // "errcode" of the reply when it has one, else ret
    public int errorCode = 0;
    public String errorMsg = "";
    protected int mRet = 0;
    protected String mMsg = "";
    // "status" of the reply
    protected int mStatus = 0;

    // ---- entry points: a reply that parsed as JSON ----

    public void parse(int code, JsonResponse json) {
        // The request code is set before the JSON is read. parseBase then falls back to it when
        // the reply has no "ret".
        setRet(code);
        onResponse(json);
    }

    public void parseJson(int code, JsonResponse json) {
        parse(code, json);
    }

    public void parseResponse(int code, JsonResponse json) {
        parse(code, json);
    }

    public void parseResult(int code, JsonResponse json) {
        parse(code, json);
    }

    public void fillResult(int code, JsonResponse json) {
        parse(code, json);
    }

    public void setResult(int code, JsonResponse json) {
        parse(code, json);
    }

    public void onJsonResult(int code, JsonResponse json) {
        parse(code, json);
    }

    public void initFromResponse(int code, JsonResponse json) {
        parse(code, json);
    }

    // ---- entry points: a failed request ----

    public void setError(int code, String message) {
        // Sets all three ret copies, errorCode and the message copies. flag and mStatus keep their
        // old values.
        setRet(code);
        errorCode = code;
        msg = message;
        errorMsg = message;
        mMsg = message;
    }

    public void parseError(int code, String message) {
        setError(code, message);
    }

    /**
     * Overload of setResult(int, JsonResponse), chosen by argument type. A literal null as the
     * second argument will not compile because it is ambiguous.
     */
    public void setResult(int code, String message) {
        setError(code, message);
    }

    public void onErrorResult(int code, String message) {
        setError(code, message);
    }

    public void initFromError(int code, String message) {
        setError(code, message);
    }

    // ---- hooks, in the order they hand on ----

    public void onResponse(JsonResponse json) {
        handleResponse(json);
    }

    public void handleResponse(JsonResponse json) {
        onJsonResponse(json);
    }

    public void onJsonResponse(JsonResponse json) {
        // The one-argument parse, not parse(int, JsonResponse), so the chain goes on without
        // resetting ret.
        parse(json);
    }

    public void parse(JsonResponse json) {
        onJsonParsed(json);
    }

    public void onJsonParsed(JsonResponse json) {
        parseResponse(json);
    }

    public void parseResponse(JsonResponse json) {
        parseJson(json);
    }

    public void parseJson(JsonResponse json) {
        parseBase(json);
    }

    // ---- the base fields ----

    public void parseBase(JsonResponse json) {
        // With no JSON, the values from setRet stand.
        if (json == null) {
            return;
        }
        // Example: code 0 with {"ret":1001,"msg":"x"} gives ret, retCode and mRet 1001, errorCode
        // 1001 and msg "x".
        setRet(json.optInt("ret", ret));
        // flag, msg and status reset to 0 or "" when missing, whatever they held before.
        flag = json.optInt("flag", 0);
        msg = json.optString("msg", "");
        // Uses the ret just read. {"ret":1,"errcode":2} gives errorCode 2, while {"ret":1} gives
        // 1.
        errorCode = json.has("errcode") ? json.optInt("errcode", ret) : ret;
        errorMsg = msg;
        mMsg = msg;
        mStatus = json.optInt("status", 0);
    }

    public void parseBaseResponse(JsonResponse json) {
        parseBase(json);
    }

    public void parseCommon(JsonResponse json) {
        parseBase(json);
    }

    public void parseBaseInfo(JsonResponse json) {
        parseBase(json);
    }

    /**
     * Keeps ret, retCode and mRet equal. The public fields stay in step only when written through
     * here.
     */
    private void setRet(int code) {
        ret = code;
        retCode = code;
        mRet = code;
    }

    @Override
    public String toString() {
        // Leaves out errorMsg, status and the m-prefixed copies.
        return "ret=" + ret + "&flag=" + flag + "&msg=" + msg + "&errorCode=" + errorCode;
    }
}
