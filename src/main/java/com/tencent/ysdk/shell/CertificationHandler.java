/*
 * Turns a certification response into a CertificationRect: a failure or a missing certInfo object
 * becomes an error result with a code and message, while success yields the real-name status and
 * adult type. getCertRect falls back to code -1 with the message when no result was built.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

import org.json.JSONObject;

public class CertificationHandler extends BaseResponse {
    // 认证结果
    private CertificationRect mCertRect;

    public CertificationRect getCertRect() {
        if(null == mCertRect) {
            mCertRect = new CertificationRect(-1, mMsg);
        }
        return mCertRect;
    }
    
    @Override
    public void onJsonParsed(JsonResponse json) {

        AddictionTimeTracker.getInstance().log("返回数据: " + json.toString());
        super.parseResponse(json);

        // A status of 1 or a nonzero ret stops here, and the result carries ret and the message
        // instead of certification data.
        if (mStatus == 1 || mRet != 0) {
            mCertRect = new CertificationRect(mRet, mMsg);
            return;
        }

        String traceId;

        // 取出参数字段
        if (json.has("traceId")) {
            traceId = json.optString("traceId");
        }

        JSONObject certInfo = json.optJSONObject("certInfo");
        if (null == certInfo) {
            mCertRect = new CertificationRect(6001, "certification no found");

            return;
        }

        int certificationStatus = certInfo.optInt("isRealName");
        int adultType = certInfo.optInt("adultType");
        mCertRect = new CertificationRect(certificationStatus, adultType);

    }
}
