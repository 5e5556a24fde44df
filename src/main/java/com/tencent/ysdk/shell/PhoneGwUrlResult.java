package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /sms/get_phone_gw_urls: the carrier gateway URLs to ask for a phone token, the request
 * id the masked-phone query needs, and the token that names this one-click login.
 */
public class PhoneGwUrlResult extends GwResponse {
    private String token = "";
    private String requestId = "";
    /**
     * parseData only appends, so parsing twice into one result would repeat the URLs.
     */
    private final List<GwUrl> urls = new ArrayList<>();

    @Override
    protected void parseData(JSONObject data) {
        // optString without a default gives an empty string for a missing key.
        token = data.optString("token");
        requestId = data.optString("requestId");
        // An absent urlList leaves the list empty; entries that fail GwUrl.isValid are dropped.
        JSONArray list = data.optJSONArray("urlList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                GwUrl url = GwUrl.parse(list.optJSONObject(i));
                if (GwUrl.isValid(url)) {
                    urls.add(url);
                }
            }
        }
    }

    public String getToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<GwUrl> getUrls() {
        return urls;
    }

    /**
     * Returns the same list as getUrls, not a copy, so a change through either is seen by both.
     */
    public List<GwUrl> getGwUrlList() {
        return urls;
    }

    @Override
    public String toString() {
        return super.toString() + "&token=" + token + "&requestId=" + requestId + "&urls=" + urls;
    }
}
