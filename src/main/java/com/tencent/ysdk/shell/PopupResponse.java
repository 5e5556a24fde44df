/*
 * Parses a popup reply. parseResponse reads the base fields first, and only when retCode is 0
 * fills a PopupInfo from the data object's pic_url, action, start_time and end_time keys.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONObject;

public class PopupResponse extends BaseResponse {

    public PopupInfo data;

    private void parseData(JsonResponse rsp) {
        try {
            if (rsp.has("data")) {
                // data is created as soon as the key exists, so a null or empty data object leaves
                // an empty PopupInfo rather than null.
                data = new PopupInfo();
                JSONObject dataJson = rsp.optJSONObject("data");
                String dataStr = dataJson == null ? "" : dataJson.toString();
                if (TextUtils.isEmpty(dataStr) || "null".equals(dataStr)) {
                    Logger2.debug("YSDK_RSP", rsp.toString());
                    return;
                }

                // Re-parsed as a JsonResponse so its has and get methods are used. A present key
                // of the wrong type throws and is caught below, which leaves the fields set before
                // it in place.
                dataJson = new JsonResponse(dataStr);
                if (dataJson.has("pic_url")) {
                    data.setPicUrl(dataJson.getString("pic_url"));
                }
                if (dataJson.has("action")) {
                    data.setAction(dataJson.getString("action"));
                }
                if (dataJson.has("start_time")) {
                    data.setStartTime(dataJson.getLong("start_time"));
                }
                if (dataJson.has("end_time")) {
                    data.setEndTime(dataJson.getLong("end_time"));
                }
            } else {
                Logger2.debug("YSDK_RSP", rsp.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseResponse(JsonResponse rsp) {
        super.parseBaseInfo(rsp);
        if (retCode == 0) {
            parseData(rsp);
        } else {
            Logger2.debug("YSDK_RSP", rsp.toString());
        }

    }
}
