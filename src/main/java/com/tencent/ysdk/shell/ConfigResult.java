/*
 * Parses a config response. When the base ret code is 0 it stores the sdk_conf string and the raw
 * dex_info JSON, and starts a dex update when that JSON names a main path, an md5 and a url.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class ConfigResult extends BaseResponse
{
    public String sdkConf = "";
    public String dexInfo = "";

    private void parseConfig(JsonResponse response)
    {
        try
        {
            response.getString("time");
            if (!response.has("data"))
            {
                Logger2.warn("AntiAddiction", response.toString());
                return;
            }
            JsonResponse data = new JsonResponse(response.getJSONObject("data"));
            data.optString("patch_info", "");
            sdkConf = data.optString("sdk_conf", "");
            DexUpdater.init();
            if (!data.has("dex_info"))
            {
                return;
            }
            dexInfo = data.optString("dex_info", "");

            JsonResponse dexInfo = new JsonResponse(this.dexInfo);
            String dexPath = dexInfo.optString("main", "");
            String md5 = dexInfo.optString("md5", "");
            String dexUrl = dexInfo.optString("url", "");
            // All three values must be non-empty; otherwise the dex_info text stays stored but no
            // update is started.
            if (!TextUtils.isEmpty(dexPath) && !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(dexUrl))
            {
                DexUpdater.update(dexUrl, md5, dexPath);
            }
        }
        catch (Exception e)
        {
            Logger2.error("AntiAddiction", "error=" + e.getMessage());
        }
    }

    @Override
    public void handleResponse(JsonResponse respJson)
    {
        // parseBase must run first because it sets ret, which decides whether the body is parsed
        // or only logged.
        super.parseBase(respJson);
        if (ret == 0)
        {
            parseConfig(respJson);
        }
        else
        {
            Logger2.warn("AntiAddiction", respJson.toString());
        }
    }
}
