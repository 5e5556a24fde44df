/*
 * Requests ad info from the /ad/getadinfo path and passes every outcome to the listener as a
 * PopupResponse, whether parsed JSON or an error. The URL is the base URL plus a query built from
 * the app id and the common parameters.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;

public class AdInfoRequest extends RequestBase
{
    private ResultCallback2 listener;

    public AdInfoRequest(ResultCallback2 listener)
    {
        super("/ad/getadinfo");
        this.listener = listener;
        this.mImeiEnabled = true;
    }

    @Override
    protected void onJsonResult(int retCode, JsonResponse respData)
    {
        BaseResponse response = new PopupResponse();
        response.parseResponse(retCode, respData);

        if (listener != null)
        {
            listener.onResponse(response);
        }
    }

    @Override
    protected void onErrorResult(int retCode, String retMsg)
    {
        BaseResponse response = new PopupResponse();
        response.setError(retCode, retMsg);

        if (listener != null)
        {
            listener.onResponse(response);
        }
    }

    @Override
    protected String getApiName()
    {
        // The query is openappid=<app id> followed by whatever buildParams returns; if buildParams
        // throws, an empty string is returned instead of a URL with a partial query.
        StringBuilder sb = new StringBuilder();

        sb.append("openappid").append("=").append(YsdkCore.getInstance().getQqAppId());
        try
        {
            sb.append(buildParams(ePlatform.None, "Null"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + "?" + sb.toString();
    }
}
