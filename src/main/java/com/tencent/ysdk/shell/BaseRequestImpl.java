/*
 * Specializes the base request to yield GetMaskPhoneResponse results: a parsed response stamped
 * with this request's trace id, an empty one, and request type 1.
 */
package com.tencent.ysdk.shell;

public class BaseRequestImpl extends BaseRequest {
    public BaseRequestImpl(String uri, String traceId, ResultCallback2 callback) {
        super(uri, traceId, callback);
    }

    @Override
    protected GetMaskPhoneResponse buildResult(int httpRet, JsonResponse hresp) {
        GetMaskPhoneResponse resp = new GetMaskPhoneResponse();
        resp.parseResult(httpRet, hresp);
        // Set after parseResult, so the result always carries this request's trace id.
        resp.traceId = traceId;
        return resp;
    }

    @Override
    protected int getRequestType() {
        return 1;
    }

    @Override
    protected GetMaskPhoneResponse createEmptyResult() {
        return new GetMaskPhoneResponse();
    }
}
